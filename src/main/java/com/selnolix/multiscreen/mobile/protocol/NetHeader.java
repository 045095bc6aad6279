/*
 * The 4-byte header every message starts with. Format writes data_len and then data_type as shorts
 * at an offset, and ReadIn reads them back from an offset. printf renders both from the start of a
 * buffer. Each message class holds one of these and places its payload sizeOf() bytes in.
 */
package com.selnolix.multiscreen.mobile.protocol;

/**
 * 消息头：两个字节的数据长度，两个字节的消息类型
 */

public class NetHeader extends BaseProtocol{
	public short data_len; // 消息头之后的数据长度
	public short data_type;// 消息类型

	public NetHeader(short len, short type) {
		data_len = len;
		data_type = type;
	}

	public void Format(byte[] buf, int offset) {
		shortToByte(data_len, buf, offset + 0);
		shortToByte(data_type, buf, offset + 2);
	}

	/**
	 * The second argument is a byte offset into msg, not a length.
	 */
	public void ReadIn(byte[] msg, int size) {
		byte[] t = new byte[5];
		System.arraycopy(msg, size + 0, t, 0, 2);
		t[2] = 0;
		data_len = byteToShort(t);
		System.arraycopy(msg, size + 2, t, 0, 2);
		t[2] = 0;
		data_type = byteToShort(t);
	}

	@Override
	public void format(byte[] buf) {

	}

	@Override
	public int sizeOf() {
		return 4;
	}

	@Override
	public String printf(byte[] msg) {
		String s;
		byte[] t = new byte[5];
		System.arraycopy(msg, 0, t, 0, 2);
		t[2] = 0;
		s = new String(Short.toString(byteToShort(t)) + ",");
		System.arraycopy(msg, 2, t, 0, 2);
		t[2] = 0;
		s += new String(Short.toString(byteToShort(t)) + ",");
		return s;
	}

}
