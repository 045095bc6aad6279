/*
 * Carries one byte array that TcpService.sendData writes whole to the socket.
 */
package cyrenix.tcp;

/**
 * TCP传输中的数据结构
 */
public class TransportData {

	public byte[] buf;

}
