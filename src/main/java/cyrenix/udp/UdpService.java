/*
 * Static helpers for UDP: resolving an address, opening a broadcast-enabled socket bound to a
 * local port with a receive timeout, and building datagram packets, either addressed for sending
 * or bare for receiving. CreateInetAddress and CreateBroadUdpSocket log failures instead of
 * throwing, returning null when resolution or binding fails.
 */
package cyrenix.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import dorviro.log.Logger;

/**
 * 提供创建基本的类和对,DatagramPacket的赋值
 */
public class UdpService {
	private static final String TAG = "UdpService";
	private static final Logger logger = Logger.getLogger();

	/**
	 * 生成UDP通信用的地址结构
	 * 
	 * @param address
	 *            给出的IP地址
	 * @return 生成的地址结构
	 */
	public static InetAddress CreateInetAddress(String address) {
		// Stays null when the name cannot be resolved, so callers must check before use.
		InetAddress add = null;
		try {
			add = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			logger.debug(TAG, e.getMessage());
			e.printStackTrace();
		}
		return add;
	}

	/**
	 * 生成广播通信的udp socket
	 * 
	 * @return 生成的广播socket
	 */
	public static DatagramSocket CreateBroadUdpSocket(int udp_svr_port,
			int timeout) {
		DatagramSocket socket = null;
		try {
			// If binding the port fails, the IOException is caught and null is returned.
			socket = new DatagramSocket(udp_svr_port);
			if (socket == null) {
				logger.error(TAG, "CreateUdpSocket: socket == null");
			}

			// Timeout is in milliseconds; a receive waiting longer throws SocketTimeoutException.
			socket.setSoTimeout(timeout);
			
			socket.setBroadcast(true);
		} catch (IOException e) {
			logger.debug(TAG, e.getMessage());
		}
		return socket;
	}

	/**
	 * 生成UDP通信用的DatagramPacket的对象
	 * 
	 * @param buffer
	 *            数据buffer
	 * @param len
	 *            DatagramPacket的数据长度
	 * @param address
	 *            DatagramPacket传送到的地址结构
	 * @param udp_port
	 *            DatagramPacket传送到的端口
	 * @return 生成的DatagramPacket对象
	 * @throws IOException
	 *             IO操作异常
	 */
	public static DatagramPacket CreateDatagramPacket(byte[] buffer, int len,
			InetAddress address, int udp_port) throws IOException {
		// Addressed form for sending; a len larger than buffer.length makes the constructor throw
		// IllegalArgumentException.
		DatagramPacket packet = new DatagramPacket(buffer, len, address, udp_port);
		if (packet == null) {
			logger.error(TAG, "CreateDatagramPacket: packet == null");
		}

		return packet;
	}

	/**
	 * 生成UDP通信用的DatagramPacket的对象
	 * 
	 * @param buffer
	 *            数据buffer
	 * @param len
	 *            DatagramPacket的数据长度
	 * @return 生成的DatagramPacket对象
	 * @throws IOException
	 *             IO操作异常
	 */
	public static DatagramPacket CreateDatagramPacket(byte[] buffer, int len)
			throws IOException {
		// Unaddressed form, used as a receive target of up to len bytes.
		DatagramPacket packet = new DatagramPacket(buffer, len);
		if (packet == null) {
			logger.error(TAG, "CreateDatagramPacket: packet == null");
		}

		return packet;
	}
}
