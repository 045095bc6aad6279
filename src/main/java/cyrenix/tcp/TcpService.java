/*
 * Manages one client socket to a server: createConnect connects through a blocking constructor and
 * reConnect with a 50 ms connect timeout. Both set a 50 ms read timeout, TCP_NODELAY and
 * keep-alive. The static thread_ip_used_que records connected server IPs in 24 slots shared by all
 * instances; createConnect fills them and closeConnect clears them. isConnect sends an urgent byte
 * plus the owning thread's live packet, then reads a reply through ReadData, which counts
 * consecutive read timeouts in icount_timeout and reports failure once they reach 300.
 * setTcpServiceThread must be called before isConnect, which reads belongThread.
 */
package cyrenix.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import valrodex.protocol.BaseProtocol;

import alvadex.thread.TcpSndThread;

import dorviro.log.Logger;

/**
 * 处理TCP相关业务，提供与服务器交互的相关方法，创建连接的时候使用阻塞方法，长连接的时候使用非阻塞方法
 */
public class TcpService {
    private static final String TAG = "TcpService";

    public static final int cacheSize = 24;
    public static String[] thread_ip_used_que = new String[cacheSize];

    static BaseProtocol protocol = BaseProtocol.getBaseProtocolHandle();
    private static final Logger logger = Logger.getLogger();

    /**
     * Failure threshold for consecutive read timeouts: 300 × 50 ms is about 15 seconds without
     * data.
     */
    private final int sockettimeoutcount = 300;
    /**
     * 长连接的socket超时判断阀值 sock.setSoTimeout(sotimeout);
     */
    private final int sotimeout = 50;// 50ms
    /**
     * 长连接的socket超时累计次数
     */
    public int icount_timeout;
    public TcpSndThread belongThread;
    /**
     * Each ReadData reads at most 1024 bytes here; only a status code leaves the method.
     */
    private byte[] r_buffer = new byte[1024];
    private byte[] w_buffer = new byte[1024];
    /**
     * All-zero source used to wipe r_buffer before each read.
     */
    private byte[] zerobuf = new byte[1024];
    /**
     * TCP通道的服务器端IP地址
     */
    public String svr_ip;
    /**
     * TCP通道的服务器端端口
     */
    public int svr_port;
    /**
     * TCP通道的输入流
     */
    private InputStream ips;
    /**
     * TCP通道的输出流
     */
    private OutputStream ops;
    /**
     * TCP通道的socket连接
     */
    private Socket sock;
    private DataOutputStream writer;
    private DataInputStream reader;

    public TcpService() {
        icount_timeout = 0;
    }

    /**
     * 设置通讯线程
     *
     * @param bt TCP发送线程
     */
    public void setTcpServiceThread(TcpSndThread bt) {
        belongThread = bt;
    }

    /**
     * Returns 0 when it closed the socket, 1 when it was already closed, and -1 on any exception,
     * including sock still being null before the first connection.
     */
    public int closeConnect() {
        logger.info(TAG, "closeConnect");
        int ret = -1;
        try {
            if (!sock.isClosed()) {
                writer.flush();
                reader.close();
                writer.close();
                sock.close();

                for (int i = 0; i < cacheSize; i++) {
                    if (thread_ip_used_que[i] != null && thread_ip_used_que[i].indexOf(svr_ip) >= 0) {
                        thread_ip_used_que[i] = null;
                        break;
                    }
                }

                ret = 0;
                logger.info(TAG, "socket closed success!");
                icount_timeout = 0;
            } else {
                logger.info(TAG, "socket has closed,no need to close!" + svr_ip);
                ret = 1;
            }
        } catch (Exception e) {
            logger.info(TAG, "close socket, Exception\t" + e.getMessage());
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * Stores ip and port before trying, so reConnect can reuse them even after a failure. Closes
     * any previous socket first, and returns false on an unknown host or any IOException,
     * including failures setting socket options.
     */
    public boolean createConnect(String ip, int port) {
        logger.info(TAG, "createConnect");
        boolean ret = true;
        svr_ip = ip;
        svr_port = port;

        try {
            closeConnect();
            InetAddress ad = InetAddress.getByName(svr_ip);
            logger.info(TAG, "socket has created: " + svr_ip);

            // The constructor blocks until connected, with no connect timeout of its own.
            sock = new Socket(ad, svr_port);
            logger.info(TAG, "socket has created: " + svr_ip);

            ips = sock.getInputStream();
            ops = sock.getOutputStream();
            writer = new DataOutputStream(ops);
            reader = new DataInputStream(ips);

            sock.setTcpNoDelay(true);
            sock.setKeepAlive(true);
            // 设置心跳超时时间
            sock.setSoTimeout(sotimeout);
            logger.info(TAG, "socket has created (" + ip + ", " + port + ")");

            // 记录已使用的服务器IP
            for (int i = 0; i < cacheSize; i++) {

                // Takes the first free slot; with all 24 full, the IP is not recorded but the
                // connection still counts as made.
                if (thread_ip_used_que[i] == null) {
                    thread_ip_used_que[i] = new String(svr_ip);
                    break;
                }

            }
            icount_timeout = 0;

        } catch (UnknownHostException e) {
            ret = false;
            logger.info(TAG, "create socket, UnknownHostException\t" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            ret = false;
            logger.info(TAG, "create socket, Exception\t" + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reuses svr_ip and svr_port from createConnect; the previous socket is not closed here, and
     * any exception, including a connect taking over 50 ms, returns false.
     */
    public boolean reConnect() {
        logger.info(TAG, "to reConnect ");
        boolean ret = true;

        try {

            InetAddress ad = InetAddress.getByName(svr_ip);

            sock = new Socket();
            sock.setSoTimeout(sotimeout);
            SocketAddress remoteaddr = new InetSocketAddress(ad, svr_port);
            sock.connect(remoteaddr, 50); // connect timeout:50ms

            logger.info(TAG, "sock to reConnect......");

            sock.setTcpNoDelay(true);
            sock.setKeepAlive(true);
            sock.setSoTimeout(sotimeout);
            ips = sock.getInputStream();
            ops = sock.getOutputStream();
            writer = new DataOutputStream(ops);
            reader = new DataInputStream(ips);

            try {
                if (sock.isConnected()) {
                    logger.info(TAG, "reConnect success");
                    icount_timeout = 0;
                } else {
                    logger.info(TAG, "reConnect failed");
                    ret = false;
                }
            } catch (Exception e) {
                logger.info(TAG, "reConnect failed");
                ret = false;
            }

        } catch (Exception e) {
            logger.info(TAG, "create SOCKET failed:" + svr_ip + ":" + svr_port);
            ret = false;
        }

        return ret;

    }

    /**
     * 通过心跳包查询socket是否已经连接
     *
     * @return socket状态
     */
    public boolean isConnect() {
        // Returns false only when ReadData reports -1, when an IOException carries a message, or
        // when message-less timeouts reach 300. A reply resets the count, and no data leaves the
        // result true.
        logger.info(TAG, "isConnect");
        boolean ret = false;

        try {
            ret = true;
            sock.sendUrgentData(0xFF);
            writer.write(belongThread.mLivePacket, 0, belongThread.mLivePacket.length);
            writer.flush();
            logger.info(TAG, "beat has sent:" + belongThread.Printf(belongThread.mLivePacket));
            {
                {
                    int iret = 0;
                    // ReadData's 0, meaning no data or a timeout below the threshold, leaves ret
                    // true.
                    iret = ReadData();
                    if (iret > 0) {
                        ret = true;
                        icount_timeout = 0;
                    } else if (iret < 0) {
                        ret = false;
                    }
                }
            }
        } catch (IOException e) {
            if (e.getMessage() == null) {
                icount_timeout++;
                ret = (icount_timeout < sockettimeoutcount);
            } else {
                ret = false;
                logger.info(TAG, "IOException beat has sent failed or read data failed " + e.getMessage());
            }
        } catch (Exception e) {
            // Other exceptions that carry a message still leave the result true.
            if (e.getMessage() == null) {
                icount_timeout++;
                ret = (icount_timeout < sockettimeoutcount);
            } else {
                ret = true;
                if (e.getMessage() != null) {
                    logger.info(TAG, "Exception beat has sent failed or read data failed " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 发送数据
     *
     * @param td 传输数据
     * @return 是否成功发送，成功true,失败false
     */
    public boolean sendData(TransportData td) {
        // Writes the whole td.buf and flushes; any exception, including a null buffer, yields
        // false.
        boolean ret = false;
        try {

            writer.write(td.buf, 0, td.buf.length);
            writer.flush();
            logger.error(TAG, "socket has sent");
            ret = true;
        } catch (Exception e) {
            ret = false;
            logger.info(TAG, "send socket, Exception\t  " + e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 读取返回数据
     *
     * @return 0，都不正确 1.成功接收 -1.发生异常
     */

    public int ReadData() {
        // Returns 1 when bytes arrive, 0 on end of stream or a timeout below the threshold, and -1
        // on any other exception or once timeouts reach 300. For example, the 299th consecutive
        // timeout gives 0 and the 300th gives -1. The count keeps rising, so each later timeout
        // also gives -1 until data arrives or a connect resets it.
        int ret = 0;

        int icount = 0;
        try {
            System.arraycopy(zerobuf, 0, r_buffer, 0, r_buffer.length);
            icount = reader.read(r_buffer);

            if (icount <= 0) {
                logger.info(TAG, "reader.read() <= 0 " + icount);
                ret = 0;
            } else {
                icount_timeout = 0;
                logger.error(TAG, "reader recv data len :" + icount);
                ret = 1;
            }

        } catch (Exception e) {
            if (e instanceof java.net.SocketTimeoutException) {
                icount_timeout++;
                if (icount_timeout >= sockettimeoutcount) {
                    ret = -1;
                }
            } else {
                logger.info(TAG, "try to ReadData socket, Exception\t" + e.getMessage());
                e.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

}
