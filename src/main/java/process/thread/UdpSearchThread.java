/*
 * Listens on UDP port 8000 for discovery packets. A Listener thread started by listen stores each
 * readable packet from another address into BroadThread.connMap, in the same format BroadThread's
 * own reader uses. The constructor also formats a device-info packet from the device model into
 * buff. unListen interrupts the listener thread.
 */
package process.thread;

import android.os.Build;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.protocol.SendUdpInfoPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import util.comm.ToolClass;

class UdpSearchThread
{
	private static final String TAG = "UdpSearchThread";
	
	private static final short UDP_SEND_PORT = 8009;
	private static final short UDP_REV_PORT  = 8000;
	
	/**
	 * receive times out after 5000 ms, so the loop wakes at least every five seconds.
	 */
	private static final short SET_TIMEOUT   = 5000;
	
	private DatagramSocket socket;
	private static final String DEF_NAME = "mobile device";
	
	private String devName = null;
	private SendUdpInfoPacket devPacket = null;
	private Thread thread = null;
	private byte[] buff = null;
	
	UdpSearchThread()
	{
		try
		{
			// If binding fails, the exception is only printed and socket stays null, so the
			// Listener exits at once.
			socket = new DatagramSocket(UDP_REV_PORT);
			socket.setSoTimeout(SET_TIMEOUT);
		}
		catch (SocketException e) 
		{
			e.printStackTrace();
		}			
		
		GetDeviceName();
		this.devPacket = new SendUdpInfoPacket(this.devName.length());
		this.devPacket.SetDeviceInfo(0, (short)3, (short)256, this.devName);
		this.buff = new byte[this.devPacket.sizeOf()];
		this.devPacket.format(this.buff);
	}
	
	void listen()
	{
		thread = new Thread(new Listener());
		thread.start();
	}
	
	void unListen()
	{
		thread.interrupt();
	}
	
	private void GetDeviceName()
	{
		new Build();
		this.devName = Build.MODEL;
	}
	
	/**
	 * Joins every non-loopback IPv4 address of all interfaces with no separator, so the Listener's
	 * comparison matches a single sender address only when the device has exactly one such
	 * address. Any error gives null.
	 */
	private String getLocalIpAddress()   
	{   
		StringBuffer sb = new StringBuffer("");
		try 
		{   
			Enumeration<NetworkInterface> Interfaces = NetworkInterface.getNetworkInterfaces();   
			while (Interfaces.hasMoreElements()) 
			{   
				NetworkInterface inf = Interfaces.nextElement();   
				Enumeration<InetAddress> intfAddresses = inf.getInetAddresses();   
				while (intfAddresses.hasMoreElements()) 
				{   
					InetAddress inetAddress = intfAddresses.nextElement();   
					if ((inetAddress.getHostAddress().indexOf(".")>0) && (!inetAddress.getHostAddress().equals("127.0.0.1"))) 
					{   
						sb.append(inetAddress.getHostAddress());
					}   
				}   
			}   
		} 
		catch (Exception e) 
		{   
			e.printStackTrace();
			return null;
		}
		
		return sb.toString();
	}
	
	protected class Listener implements Runnable
	{
		public void run() 
		{
			// Timeouts and other IO errors are swallowed, and the loop reads again.
			while(socket != null)
			{
				try
				{
					byte[] buffer = new byte[128];
					DatagramPacket r_packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(r_packet);
					if (buffer.length < 1) {
						Log.e(TAG, "recv packet buffer.length: "+ buffer.length);
					}
					if (buffer.length > 0) {
						String ip = r_packet.getAddress().toString().split("/")[1];
						// Skips packets from this device itself.
						if (!getLocalIpAddress().equals(ip)) {
							// The buffer is always 128 bytes, so ByteToString reads the
							// zero-padded tail as the name. As in BroadThread, the first entry
							// stored for each address is kept.
							if (buffer.length > 12) {
						    	String strInfo = BroadThread.ByteToString(buffer);
								if (strInfo != null) {
									Log.d(TAG, "ip: " + ip+" receive broad buffer: " + strInfo);
									if (BroadThread.connMap.get(ToolClass.getStringIpToLong(ip)) == null) {
										BroadThread.connMap.put(ToolClass.getStringIpToLong(ip), ip + "&" + strInfo);
									}
								}
							}
						}
					}
				}
				catch (IOException e) 
				{
					
				}
			}
		}
	}
}
