/*
 * Thin static helpers around java.net for UDP work: resolving a host, opening a broadcast-enabled
 * socket bound to a port, and building datagram packets for sending or receiving. None keeps
 * state, and errors from resolving or binding come back as null instead of exceptions.
 */
package net.altevel;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpService {
	private static final String TAG = "UdpService";

	/**
	 * 创建UDP地址
	 * @param address 字符串地址
	 * @return 地址Address
	 */
	public static InetAddress CreateInetAddress(String address) {
		// Stays null when the name can't be resolved, so callers get null rather than an exception
		// and must check for it.
		InetAddress add = null;
		try {
			add = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return add;
	}

	/**
	 * 创建广播UDP socket　udp_svr_port 端口 time_out 超时时间 
	 */
	public static DatagramSocket CreateBroadUdpSocket(int udp_svr_port, int time_out) {
		// Returned as null when binding the port fails, for example when another socket already
		// holds it.
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(udp_svr_port);
			/** 设置超时 0无穷 */
			socket.setSoTimeout(time_out);
			// Broadcast must be enabled before the socket can send to a broadcast address.
			socket.setBroadcast(true);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
		return socket;
	}

	/** UDP 发送 */
	public static DatagramPacket CreateDatagramPacket(byte[] buffer, int len, InetAddress address, int udp_port)
			throws IOException {
		DatagramPacket packet = null;

		// The packet uses the caller's buffer directly, so the buffer must not be reused until the
		// send is done.
		packet = new DatagramPacket(buffer, len, address, udp_port);

		return packet;

	}

	/** UDP 接收 */
	public static DatagramPacket CreateDatagramPacket(byte[] buffer, int len) throws IOException{
		DatagramPacket packet = null;

		// The packet receives into the caller's buffer; len caps how much of one datagram is kept.
		packet = new DatagramPacket(buffer, len);

		return packet;
	}
}
