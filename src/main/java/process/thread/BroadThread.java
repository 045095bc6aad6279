/*
 * Runs LAN discovery over UDP and keeps the replies in connMap, keyed by the sender's IPv4 address
 * as a long. run starts a Handler thread that reads answers on the sending socket and a
 * UdpSearchThread that listens on port 8000, then sends the current packet on a schedule until
 * runFlag goes false. Other code steers it only through fields: g_buffer swaps the packet,
 * clearFlag empties the map and runFlag stops it. ByteToString turns a received header and name
 * into an "&"-joined record, which both readers store.
 */
package process.thread;

import android.os.SystemClock;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.protocol.BaseProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.altevel.UdpService;

import util.comm.ToolClass;

public class BroadThread extends Thread {
    private static final String TAG = "BroadThread";
    
    // Synchronized: the search threads fill and clear it while IGetIp reads it.
    public static Map<Long, String> connMap = Collections.synchronizedMap(new HashMap<Long, String>());

	private static final int UDP_SESSION_PORT = 8009;
	/**
	 * The destination defaults to 8000 unless the system property overrides it, while the source
	 * socket binds 8009.
	 */
	private static final int UDP_DEST_PORT = Integer.getInteger("multiscreen.broadcast.port", 8000);
	// Discovery address: the broadcast address unless the setting points it elsewhere.
	private static final String BROAD_HOST = System.getProperty("multiscreen.broadcast.host", "255.255.255.255");
	
    private static final int UDP_BUFF_SIZE = 128;
    private static final int SO_TIME_OUT = 500;
    
    private DatagramSocket datagramSocket;
    private DatagramPacket datagramPacket;
    private byte[] s_buffer = null;
    public byte[] g_buffer = null;
    /**
     * With TIMESCOUNT 3, the map is cleared on every third scheduled send after the startup phase.
     */
    private static int TIMESCOUNT = 3;
	private static int timeClear = TIMESCOUNT;
    private boolean bFristOpt = true;
    public boolean runFlag = true;
    private boolean clearFlag = false;
    
    public BroadThread(byte[] broad_packet) throws IOException {
        InetAddress address = UdpService.CreateInetAddress(BROAD_HOST);
        datagramSocket = UdpService.CreateBroadUdpSocket(UDP_SESSION_PORT, SO_TIME_OUT);
        s_buffer = broad_packet;
        datagramPacket = UdpService.CreateDatagramPacket(s_buffer, s_buffer.length, address, UDP_DEST_PORT);
    }

    public void clearDataSet() {
    	this.clearFlag = true;
    }
    
    @Override
    public void run() {
        int icount = 0;
        Thread thread = new Thread(new Handler());
        thread.start();
        UdpSearchThread ut = new UdpSearchThread();
        ut.listen();
        while(runFlag) {
            try {
            	if (this.clearFlag) {
            		connMap.clear();
            		this.clearFlag = false;
            	}
                if (g_buffer != null) {
                    s_buffer = g_buffer;
                    InetAddress address = UdpService.CreateInetAddress(BROAD_HOST);
                    datagramPacket = UdpService.CreateDatagramPacket(s_buffer, s_buffer.length, address, UDP_DEST_PORT);
                    g_buffer = null;
                }
                // Startup phase: 20 passes, each sleeping 500 ms and then sending, for about ten
                // seconds of sends.
                if (bFristOpt) {
                    if (++icount >= 20) {
                        bFristOpt = false;
                    }
                    Thread.sleep(500);
                } else if (icount-- >= 0) {
                    // 计数期间只等待，不发送广播
                    Thread.sleep(500);
                    continue;
                } else {
                    // Reached once icount falls below zero. After startup, icount counts 20 down
                    // to 0, giving 21 silent half-second passes. Each later cycle counts 10 down
                    // to 0, so a send follows every 11 silent passes, about 5.5 s.
                    icount = 10;
					// timeClear is static, so all BroadThread instances share the count. Entries
					// survive only while their devices keep answering between clears.
					timeClear--;
					if ( timeClear == 0 ) {
						connMap.clear();
						timeClear = TIMESCOUNT;
					}                            
                }
                // A null socket ends the loop.
                if(datagramSocket != null){
                    datagramSocket.send(datagramPacket);
                }else{
                    break;
                }
            } catch (InterruptedException e) {
				// An exception only skips the rest of this pass, and the loop goes on while
				// runFlag holds.
				Log.d(TAG, "e " + e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, "e " + e.getMessage());
			}
        }
        if(datagramSocket != null){
        	datagramSocket.close();
        }
        // Closing the socket makes the Handler's pending receive fail. The Handler leaves only
        // when datagramSocket becomes null, after the one-second sleep below.
        this.interrupt();
        thread.interrupt();
        ut.unListen();
        SystemClock.sleep(1000);
        datagramSocket = null;
    }

	/**
	 * Parses a reply laid out as a two-byte size, two-byte type, four-byte id, two-byte version,
	 * two-byte device type and a name from byte 12 on. Each field is copied into a zero-padded
	 * array for the BaseProtocol converters. Fewer than 12 bytes gives "", a name part of one byte
	 * or less gives null, and otherwise the result is "size&type&id&version&devtype&name". trim
	 * also strips the zero bytes filling the rest of a 128-byte receive buffer.
	 */
	static String ByteToString(byte[] byt) {
		if (byt.length < 12) {
			return "";
		}
		
		String strInfo = "";

		byte[] temp = new byte[3];
		System.arraycopy(byt, 0, temp, 0, 2);
		temp[2] = 0x00;
		short protocol_size = BaseProtocol.byteToShort(temp);
		
		temp = new byte[3];
		System.arraycopy(byt, 2, temp, 0, 2);
		temp[2] = 0x00;
		short protocol_type = BaseProtocol.byteToShort(temp);
		
		temp = new byte[5];
		System.arraycopy(byt, 4, temp, 0, 4);
		temp[4] = 0x00;
		int id = BaseProtocol.byteToInt(temp);
		
		temp = new byte[3];
		System.arraycopy(byt, 8, temp, 0, 2);
		temp[2] = 0x00;
		short dev_version = BaseProtocol.byteToShort(temp);
		
		temp = new byte[3];
		System.arraycopy(byt, 10, temp, 0, 2);
		temp[2] = 0x00;
		short dev_type = BaseProtocol.byteToShort(temp);
		
		temp = new byte[byt.length - 12];
		System.arraycopy(byt, 12, temp, 0, byt.length
				- 12);
		if ( temp.length <= 1 ) {
			return null;
		}
		String dev_name = null;
		try {
			dev_name = new String(temp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strInfo = (protocol_size) + "&" + (protocol_type) + "&" + id
				+ "&" + dev_version + "&" + dev_type + "&" + dev_name.trim();
		return strInfo;
	}
	
    /**
     * Reads replies on the sending socket. The first reply from each address is stored, and later
     * ones leave the entry unchanged.
     */
    protected class Handler implements Runnable {
    	public void run() {
            while(true) {
		            try {
		            	byte[] buffer = new byte[UDP_BUFF_SIZE];
		                DatagramPacket r_packet = UdpService.CreateDatagramPacket(buffer, buffer.length);
		                if (datagramSocket == null) {
							break;
						}
		                    datagramSocket.receive(r_packet);
		                if (buffer.length < 1) {
							Log.e(TAG, "recv packet buffer.length: "+ buffer.length);
						}
		                if (buffer.length > 0) {
		                    // InetAddress.toString gives "host/addr" or "/addr", so the part after
		                    // the slash is the literal address; indexOf(".") > 0 keeps only IPv4.
		                    String ip = r_packet.getAddress().toString().split("/")[1];
		                    if (ip.indexOf(".") > 0) {
		                    	String strInfo = ByteToString(buffer);
								Log.d(TAG, ">>>devdebug ip.indexOf(\".\") > 0 " + ip + " sendingBroad buffer: " + strInfo);
		                        if (connMap.get(ToolClass.getStringIpToLong(ip)) == null) {
		                        	connMap.put(ToolClass.getStringIpToLong(ip), ip + "&" + strInfo);
		                        }
		                    }
		                }
		            } catch(java.io.IOException e) {
		            }
	        	}
    	}
    }
}
