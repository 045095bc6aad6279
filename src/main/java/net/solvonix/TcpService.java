/*
 * Keeps one TCP connection to a server and moves framed messages over it for the TcpSndThread that
 * owns it. createConnect or reConnect opens the socket and wraps its streams; sendData writes raw
 * buffers. ReadData splits incoming bytes into 4-byte-header frames and queues every frame except
 * heartbeat replies on the owner's receive queue. isConnect sends a heartbeat and reads the
 * answer, counting 1-second read timeouts in icount_timeout and reporting the link down after 15
 * of them. A static table shared by all instances records which server IPs have open connections.
 */
package net.solvonix;

import android.util.Log;

import com.selnolix.MultiScreenAbroad.protocol.BaseProtocol;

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

import cyrenix.tcp.TransportData;

import process.thread.TcpSndThread;

public class TcpService {
	private static final String TAG = "TcpService";

	/** tcp socket */
	private Socket sock;
	/** input stream of socket */
	private InputStream ips;
	/** output stream of socket */
	private OutputStream ops;
	/** write data to the server */
	private DataOutputStream writer;
	/** read data from server */
	private DataInputStream reader;
	public String svr_ip;
	private int svr_port;

	/**
	 * Must be set before isConnect or ReadData runs, since both go through it for the heartbeat
	 * packet and the receive queues.
	 */
	private TcpSndThread belongThread = null;

	public void setTcpServiceThread(TcpSndThread bt) {
		this.belongThread = bt;
	}

	/**
	 * 被占用ip
	 */
	private static String thread_ip_used_que[] = new String[24];
	/**
	 * ip被占用队列的最大值
	 */
	private static final int cacheSize = 24;

	/**
	 * 关闭连接
	 * 
	 * @return -1失败；0成功；1已经关闭不需要再关了
	 */
	public int closeConnect() {
		Log.i(TAG, "closeConnect");
		try {
			// After a successful close, sock stays non-null but closed, so a second call takes the
			// else branch and returns 1. When no connection was ever made, sock is null and the
			// call ends in the catch, returning -1.
			if (!sock.isClosed()) {
				// Buffered output is flushed before the streams and socket are shut, so pending
				// bytes are not lost.
				writer.flush();
				reader.close();
				writer.close();
				if (!sock.isClosed() && !sock.isInputShutdown()) {
					sock.shutdownInput();
				}
				if (!sock.isClosed() && !sock.isOutputShutdown()) {
					sock.shutdownOutput();
				}
				sock.close();
				for (int i = 0; i < cacheSize; i++) {
					if (thread_ip_used_que[i] != null && thread_ip_used_que[i].contains(svr_ip)) {
						thread_ip_used_que[i] = null;
						break;
					}
				}
				Log.i(TAG, "socket closed success!");
				// Resets the timeout counter so the next connection starts from zero.
				icount_timeout = 0;
				return 0;
			} else {
				Log.i(TAG, "socket has closed,no need to close!" + svr_ip);
				return 1;
			}

		} catch (Exception e) {
			Log.i(TAG, "close socket, Exception\t" + e.getMessage());
		}
		return -1;
	}

	/**
	 * 发送数据
	 * 
	 * @param td
	 *            传输buffer
	 * @return 写入成功返回true，有异常返回false
	 */
	public boolean sendData(TransportData td) {
		boolean isSucc = false;
		try {
			// Writes the whole td.buf. The flush then pushes it out at once, with Nagle already
			// turned off.
			writer.write(td.buf, 0, td.buf.length);
			writer.flush();

			Log.w(TAG, "socket has sent");
			isSucc = true;
		} catch (Exception e) {
			Log.e(TAG, "send socket, Exception\t" + e.getMessage());
		}
		return isSucc;
	}

	/**
	 * With sotimeout at 1000 ms, this many consecutive read timeouts, about 15 seconds of silence,
	 * marks the link as lost.
	 */
	private final int sockettimeoutcount = 15;
	public int icount_timeout = 0;
	private final int sotimeout = 1000; // 1s

	/**
	 * 创建连接，先执行一次closeConnect关闭旧连接
	 */
	public boolean createConnect(String ip, int port) {
		Log.i(TAG, "createConnect");
		boolean isSucc = true;

		svr_ip = ip;
		svr_port = port;
		try {
			/*************************************************************************/
			closeConnect();
			/*************************************************************************/
			InetAddress ipAddress = InetAddress.getByName(svr_ip);
			sock = null;
			sock = new Socket(ipAddress, svr_port);
			Log.i(TAG, "socket has created: " + svr_ip);
			/*************************************************************************/
			ips = sock.getInputStream(); // for read data from server
			ops = sock.getOutputStream(); // for write data to server
			writer = new DataOutputStream(ops);
			reader = new DataInputStream(ips);
			/*************************************************************************/
			// don't take Nagle's algorithm
			sock.setTcpNoDelay(true);
			// take Keep_Alive algorithm
			sock.setKeepAlive(true);
			// Reads block for at most 1 second. ReadData turns each SocketTimeoutException into a
			// timeout count instead of an error.
			sock.setSoTimeout(sotimeout);
			sock.setReceiveBufferSize(32768);
			sock.setSendBufferSize(32768);
			/*************************************************************************/
			Log.i(TAG, "socket has created (" + ip + ", " + port + ")");

			// The IP is recorded only after the socket and streams are fully set up. A failure
			// above skips this step.
			for (int i = 0; i < cacheSize; i++) {
				if (thread_ip_used_que[i] == null) {
					thread_ip_used_que[i] = svr_ip;
					break;
				}
			}

			icount_timeout = 0;
		} catch (UnknownHostException e) {
			Log.i(TAG, "create socket, UnknownHostException\t" + e.getMessage());
			isSucc = false;
		} catch (IOException e) {
			Log.i(TAG, "create socket, Exception\t" + e.getMessage());
			isSucc = false;
		}

		return isSucc;
	}

	/**
	 * 再连接
	 */
	public boolean reConnect() {
		Log.i(TAG, "to reConnect ");
		boolean isSucc = true;
		try {
			// Reuses svr_ip and svr_port saved by the last createConnect, so that method must have
			// run first.
			InetAddress ipAddress = InetAddress.getByName(svr_ip);
			sock = new Socket(); // 先不连接 设置超时
			final SocketAddress remoteaddr = new InetSocketAddress(ipAddress, svr_port);
			// Unlike createConnect, which connects in the constructor with no limit, this waits at
			// most 3 seconds for the connection.
			sock.connect(remoteaddr, 3000);
			Log.i(TAG, "sock to reConnect......");
			sock.setTcpNoDelay(true);
			sock.setKeepAlive(true);
			sock.setSoTimeout(sotimeout);
			sock.setReceiveBufferSize(32768);
			sock.setSendBufferSize(32768);
			ips = sock.getInputStream(); // for read data from server
			ops = sock.getOutputStream(); // for write data to server

			writer = null;
			writer = new DataOutputStream(ops);
			reader = null;
			reader = new DataInputStream(ips);
			try {
				if (sock.isConnected()) {
					Log.i(TAG, "reConnect success");
					icount_timeout = 0;
				} else {
					isSucc = false;
					Log.i(TAG, "reConnect failed");
				}
			} catch (Exception e) {
				Log.i(TAG, "reConnect failed");
				isSucc = false;
			}
		} catch (Exception e) {
			Log.i(TAG, "create SOCKET failed:" + svr_ip + ":" + svr_port + e.getMessage());
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * r_buffer holds one raw read of up to 10 KB. zerobuf is kept all zero and is copied over
	 * r_buffer before each read.
	 */
	private byte r_buffer[] = new byte[1024 * 10]; // 10K byte
	private byte zerobuf[] = new byte[1024 * 10];
	/**
	 * Set only while isConnect waits for the heartbeat reply, so ReadData counts timeouts only
	 * during that wait.
	 */
	private boolean isConnect = false;

	/**
	 * 是否连接
	 */
	public boolean isConnect() {
		Log.i(TAG, "isConnect");
		boolean isSucc = true;
		try {
			int result1 = -1;
			// Sending urgent data fails with an IOException once the peer has gone, which catches
			// a dead link before the heartbeat is written.
			sock.sendUrgentData(0xFF);
			// send heart beat
			writer.write(belongThread.mLivePacket, 0, belongThread.mLivePacket.length);
			writer.flush();

			isConnect = true;
			// Reading 1 resets the counter. A result of -1 means a hard error or too many
			// timeouts. A result of 0 or 2 leaves the link marked alive.
			result1 = this.ReadData();
			isConnect = false;

			if (result1 > 0) {
				icount_timeout = 0;
			} else if (result1 < 0) { // error
				isSucc = false;
			}
		} catch (IOException ioe) {
			// A read timeout surfaces here with a null message and only adds to the count. An
			// exception that carries a message fails the check at once.
			if (ioe.getMessage() == null) {
				icount_timeout++;
				if (icount_timeout >= sockettimeoutcount) {
					isSucc = false;
				}
			} else {
				Log.i(TAG, "IOException beat has sent failed or read data failed " + ioe.getMessage());
				isSucc = false;
			}
		} catch (Exception e) {
			if (e.getMessage() == null) {
				icount_timeout++;
				if (icount_timeout >= sockettimeoutcount) {
					isSucc = false;
				}
			} else {
				if (e.getMessage() != null) {
					Log.i(TAG, "Exception beat has sent failed or read data failed " + e.getMessage());
				}
			}
		}
		return isSucc;
	}

	public TcpService() {
	}

	/**
	 * Returns 1 after parsing at least one frame, 0 on an empty read or a timeout below the limit,
	 * 2 on an out-of-range length, and -1 on any other error or once 15 timeouts have piled up.
	 */
	public int ReadData() {
		int result = 0;
		try {
			System.arraycopy(zerobuf, 0, r_buffer, 0, r_buffer.length);
			final int ret = reader.read(r_buffer);
			if (ret <= 0) {
				Log.i(TAG, "reader.read() <= 0 " + ret);
			} else {
				icount_timeout = 0;
				Log.i(TAG, "reader recv data len :" + ret);
				int i_off = 0;
				int avail = ret;

				byte t_buffer[] = new byte[3];
				while (avail > i_off) {
					// A header split across reads is moved to the front and completed. For
					// example, with avail 13 and i_off 10, 3 bytes move to index 0, avail becomes
					// 3, 1 more byte is read, and avail is set to 4.
					if (avail - i_off < 4) { // 头部不完整，补读剩余头部
						System.arraycopy(r_buffer, i_off, r_buffer, 0, avail - i_off);
						avail -= i_off;
						i_off = 0;
						reader.readFully(r_buffer, avail, 4 - avail);
						avail = 4;
					}
					// Bytes 2 and 3 of the header hold the frame type, and bytes 0 and 1 below
					// hold the payload length.
					System.arraycopy(r_buffer, i_off + 2, t_buffer, 0, 2);

					// protocl type
					t_buffer[2] = 0;
					short temp0 = BaseProtocol.byteToShort(t_buffer);
					int itype = -1;
					if (temp0 < 0) {
						// A negative short is widened back to its unsigned value, so temp0 -1
						// gives type 65535.
						itype = (int) (0xffff & temp0);
					} else {
						itype = (int) (temp0);
					}
					final int ll = r_buffer.length;
					System.arraycopy(r_buffer, i_off, t_buffer, 0, 2);

					// protocl len
					t_buffer[2] = 0;
					short temp = BaseProtocol.byteToShort(t_buffer);
					int length = temp;

					i_off += 4;// type + len
					// inbuf counts the payload bytes of this frame already sitting in r_buffer.
					final int inbuf = avail - i_off;
					if (itype != 0x4001) { // 不为心跳回调
						if ((length > ll) || (length < 0)) { // ll 处理buffer 实际最大长度１０　Ｋ
							Log.e(TAG, "ReadData is error: len is " + length + " > r_buffer.length ");
							return 2;
						}
						byte[] rdata = new byte[length + 4];
						// Example: ret 10 with a header giving length 20. Then i_off is 4, inbuf
						// is 6, and n = min(24, 10) = 10. The other 14 bytes are read straight
						// into rdata, and i_off then becomes 24, which ends the loop.
						final int n = Math.min(length + 4, inbuf + 4);
						System.arraycopy(r_buffer, i_off - 4, rdata, 0, n);
						if (n < length + 4) {
							reader.readFully(rdata, n, length + 4 - n);
						}

						if (this.belongThread.recv_que[this.belongThread.getCanWriteQueueId()] != null) {
							this.belongThread.recv_que[this.belongThread.getCanWriteQueueId()].enqueue(rdata);
						}
					} else if (length > inbuf) {
						// Heartbeat replies are not queued, but any part of their payload still on
						// the socket is read and thrown away to keep the stream aligned.
						reader.readFully(new byte[length - inbuf]);
					}
					i_off += length;
				}
				result = 1;
			}
		} catch (Exception e) {
			if (e instanceof java.net.SocketTimeoutException) {
				if (isConnect) {
					icount_timeout++;
				}
				if (icount_timeout >= sockettimeoutcount) {
					result = -1;
				}
			} else {
				Log.i(TAG, "try to ReadData socket, Exception\t" + e.getMessage());
				result = -1;
			}
		}
		return result;
	}
}
