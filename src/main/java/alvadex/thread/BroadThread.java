/*
 * Runs a UDP discovery loop. Each sending pass broadcasts an announcement packet, waits for one
 * reply, and records the replying IPv4 host in the shared connMap. The map key is the numeric form
 * of the host's address, and the value is the address joined by "&" to the reply fields decoded by
 * ByteToString. A host is recorded only if an entry of TcpService.thread_ip_used_que already
 * contains its address, or if a TCP connection to its port 8001 opens. Other threads can replace
 * the announcement through g_buffer, request a clear through ClearDataSet, and end the loop
 * through run_flag; run picks each of these up at the top of a pass.
 */
package alvadex.thread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import valrodex.protocol.BaseProtocol;

import cyrenix.tcp.TcpService;
import cyrenix.udp.UdpService;

import util.comm.ToolClass;
import dorviro.log.Logger;

public class BroadThread extends Thread
{
    /***************UDP 广播相关变量**************************/
    private static final int    UDP_BUFF_SIZE = 128;                //udp包中   字节数组的长度
    private static final int    UDP_SESSION_PORT  = 8009;
    private static final int    UDP_DEST_PORT  = Integer.getInteger("multiscreen.broadcast.port", 8000); // udp包中  目标端口号码
    // Discovery address: the broadcast address unless the setting points it elsewhere.
    private static final String BROAD_HOST = System.getProperty("multiscreen.broadcast.host", "255.255.255.255");
    private static final int    SO_TIME_OUT    = 500;               //udp包中  SO_TIMEOUT设置
    private static final   Logger  logger   = Logger.getLogger();
    private static final String TAG = "BroadThread";

    private static int TIMESCOUNT    = 10;                      //清空map的计数周期
    /**
     * timeClear is static, so every BroadThread instance counts down the same value.
     */
    private static int timeClear    = TIMESCOUNT;

    private byte[] s_buffer = null;         //udp广播包   字节数组
    /**
     * Another thread sets this to replace the announcement; run rebuilds s_packet from it on its
     * next pass and then sets it back to null.
     */
    public byte[] g_buffer = null;          //广播包中  可能发生变化的字节数组
    private byte[] r_buffer = null;         //接收udp包  字节数组

    /**
     * Stays true for the first 20 passes of run, and during that time every pass broadcasts.
     */
    private boolean bFristOpt = true;       //启动阶段  快速连续广播
    /**
     * Clearing this ends the loop after the current pass, and run then closes the socket.
     */
    public boolean run_flag = true;         //BroadcastThread线程的循环控制

    //置位后 在下一次循环中清空connMap
    public boolean clear_flag = false;

    private DatagramSocket s_socket;
    private DatagramPacket s_packet;        //发送广播包的 包
    private DatagramPacket  r_packet;       //接收包的     包

    // Synchronized: this thread fills and clears it while IGetIp reads it.
    public   static Map<Long,String>    connMap = Collections.synchronizedMap(new HashMap<Long,String>());

    /**
     * s_buffer keeps the caller's array as the initial announcement, and the receive packet is
     * fixed at 128 bytes, so longer replies cannot be read in full.
     */
    public BroadThread(byte[] broad_packet) throws IOException
    {
        logger.debug(TAG,"BroadThread: " + broad_packet.length);
        InetAddress group = UdpService.CreateInetAddress(BROAD_HOST);//广播地址
        s_socket          = UdpService.CreateBroadUdpSocket(UDP_SESSION_PORT,50);
        s_buffer          = broad_packet;

        s_packet          = UdpService.CreateDatagramPacket(s_buffer, s_buffer.length, group, UDP_DEST_PORT);
        r_buffer          = new byte[UDP_BUFF_SIZE];
        r_packet          = UdpService.CreateDatagramPacket(r_buffer, r_buffer.length);
    }

    /**
     * This only sets a flag; run empties the map at the top of its next pass, on its own thread
     * rather than the caller's.
     */
    public void ClearDataSet()
    {
        clear_flag = true;
    }

    public void run()
    {
        logger.debug(TAG, "BroadThread running ......" + Thread.currentThread().getName());

        int iCount = 0;

        while(run_flag)//循环发送
        {
            // A requested clear is applied before anything else in the pass, so a reply received
            // in this pass lands in the emptied map.
            if(clear_flag)
            {
                connMap.clear();
                clear_flag = false;
            }

            try
            {
                // Nulling g_buffer afterwards makes the rebuild happen once for each replacement.
                if(g_buffer != null)
                {
                    s_buffer = g_buffer;

                    InetAddress group = UdpService.CreateInetAddress(BROAD_HOST);//广播地址
                    s_packet          = UdpService.CreateDatagramPacket(s_buffer, s_buffer.length, group, UDP_DEST_PORT);

                    logger.info(TAG,"new create a broadcast packet!");
                    g_buffer = null;
                }

                // In the startup phase iCount counts from 1 to 20 and every pass broadcasts after
                // a 500 ms sleep; after the 20th pass bFristOpt turns false with iCount left at
                // 20.
                if(bFristOpt)
                {
                    iCount++;

                    if(iCount >= 20)
                    {
                        bFristOpt = false;
                    }
                    BroadThread.sleep(500);
                }
                else
                {
                    // The post-decrement tests the old value. Starting from 20, the 21 passes that
                    // see 20 down to 0 only sleep and skip. The pass that sees -1 resets iCount to
                    // 10 and sends, and after that every 12th pass sends.
                    if(iCount-- < 0)
                    {
                        iCount = 10;
                        // Counts steady-phase broadcasts; every 10th one empties connMap, so hosts
                        // must reply again to stay listed.
                        if(--timeClear == 0)
                        {
                            connMap.clear();//清空存储的内容
                            timeClear = TIMESCOUNT;
                        }
                    }
                    else
                    {
                        //计数未到 本次不发送广播
                        BroadThread.sleep(500);
                        continue;
                    }
                }
                if(s_socket != null)
                {
                    // Sends once per pass, then pauses 500 ms before listening.
                    for(int j = 0;j < 1;j++)
                    {
                        s_socket.send(s_packet);//发送udp包     send
                        BroadThread.sleep(500);//每次发送后休眠500毫秒
                    }
                }
                else
                {
                    // Without a socket nothing can be sent or received, so the loop ends and run
                    // goes on to its cleanup.
                    break;
                }

                logger.info(TAG,"sensor_back already send a broadcast packet,go to recv packet ......");
                //接收回来的udp包
                r_packet.setLength(r_buffer.length);
                // An IOException thrown while waiting here is caught below, and the loop goes on
                // to the next pass.
                s_socket.receive(r_packet);//接收udp包

                // Only the bytes actually received are taken from the receive buffer.
                byte[] buffer = Arrays.copyOfRange(r_packet.getData(), r_packet.getOffset(), r_packet.getOffset() + r_packet.getLength());
                if(buffer.length < 1){
                    logger.error(TAG,"recv packet buffer.length: " + buffer.length);
                }

                if(buffer.length > 0)
                {
                    // InetAddress.toString gives the host name, a slash, then the literal address;
                    // the host name may be empty. Taking the text after the slash leaves just the
                    // literal address.
                    String ip = r_packet.getAddress().toString().split("/")[1];

                    // A dot after the first character is taken as the IPv4 form, and other
                    // addresses are ignored.
                    if(ip.indexOf(".") > 0)
                    {
                        logger.debug(TAG, "ip.indexOf(\".\") > 0 " + ip);
                        // Hosts already in the map are not checked again until the map is cleared.
                        if(connMap.get(ToolClass.getStringIpToLong(ip)) == null)
                        {
                            int i;
                            // A non-null entry that contains the address as a substring records
                            // the host without any probe and stops the scan.
                            for(i = 0;i < TcpService.thread_ip_used_que.length;i++)
                            {
                                if(TcpService.thread_ip_used_que[i] != null)
                                {
                                    logger.debug(TAG,"ip: " + ip + " thread_ip_used_que: " + TcpService.thread_ip_used_que[i]);
                                    if(TcpService.thread_ip_used_que[i].indexOf(ip) >= 0)
                                    {
                                        connMap.put(ToolClass.getStringIpToLong(ip),ip + "&" + ByteToString(buffer));
                                        break;
                                    }
                                }
                            }

                            // The index reaches the array length only when no entry matched. In
                            // that case a TCP connection to port 8001 is tried and closed at once,
                            // and the host is recorded only if it opened.
                            if(i >= TcpService.thread_ip_used_que.length){
                                TcpService testTcp = new TcpService();
                                boolean isConn = testTcp.createConnect(ip,8001);
                                if(isConn){
                                    testTcp.closeConnect();
                                    connMap.put(ToolClass.getStringIpToLong(ip),ip + "&" + ByteToString(buffer));
                                }
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Both exception kinds are only logged, and the loop continues, so a failed send,
                // receive or sleep does not end the thread.
                e.printStackTrace();
                logger.debug(TAG,"e " +  e.getMessage());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                logger.debug(TAG,"e " +  e.getMessage());
            }
        }

        if(s_socket != null)
        {
            s_socket.close();
        }
        s_socket = null;

        interrupt();
    }

    /**
     * Builds "header&cmd&length&type&encodetype&tail". BaseProtocol decodes the fixed fields at
     * byte offsets 0, 2, 4, 8 and 10, and the bytes from offset 12 onward are read as UTF-8. A
     * reply shorter than 12 bytes gives an empty string.
     */
    public String ByteToString(byte[] byt)
    {
        logger.debug(TAG,"udp packet len: " + byt.length);

        if(byt.length < 12)
        {
            return "";
        }

        BaseProtocol protocol = BaseProtocol.getBaseProtocolHandle();

        // Each field is copied into an array one byte longer than the field, whose last byte is
        // zero, before BaseProtocol decodes it.
        byte[] header = new byte[3];
        System.arraycopy(byt,0, header, 0, 2);
        header[2] = 0;
        byte[] cmd = new byte[3];
        System.arraycopy(byt,2, cmd, 0, 2);
        cmd[2] = 0;
        short byteToShort = protocol.byteToShort(cmd);
        //只有负值时才取无符号值 其余为0
        int cmdValue = 0;
        // The command is kept only when the decoded short is negative, and then as its unsigned
        // value. For example, -1 & 0xffff gives 65535, while zero or a positive value leaves
        // cmdValue at 0.
        if(byteToShort < 0)
        {
            cmdValue = byteToShort & 0x0000ffff;
            if(cmdValue != 32880){
                logger.debug(TAG,"protocol.byteToShort(t1) != 8070 " + cmdValue);
            }
        }

        byte[] length = new byte[5];
        System.arraycopy(byt,4,length,0,4);
        length[4] = 0;
        byte[] type = new byte[3];
        System.arraycopy(byt,8,type,0,2);
        type[2] = 0;
        byte[] encodetype = new byte[3];
        System.arraycopy(byt,10,encodetype,0,2);
        encodetype[2] = 0;

        // The tail takes every byte from offset 12 to the end of the array.
        byte[] sign = new byte[(byt.length-12)];
        // For a 20-byte reply the tail is its last 8 bytes; a 12-byte reply gives an empty tail,
        // so the result ends with "&".
        System.arraycopy(byt,12,sign,0,(byt.length-12));

        String s_sign = null;
        try
        {
            s_sign = new String(sign,"UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        String s_header = new String(protocol.byteToShort(header) +"&");
        String s_cmd = new String(cmdValue +"&");
        String s_length = new String(protocol.byteToInt(length) + "&");
        String s_type = new String(protocol.byteToShort(type) + "&");
        String s_encodetype = new String(protocol.byteToShort(encodetype) + "&" + s_sign);

        return s_header + s_cmd + s_length + s_type + s_encodetype ;
    }
}
