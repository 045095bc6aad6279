/*
 * Serializes a bare type 0x3002 request that carries only the 4-byte header with zero data length.
 * printf echoes the header fields.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class RequestBusiness extends BaseProtocol{
	public NetHeader head;
	
	public RequestBusiness()
	{
		head = new NetHeader( (short)0 , (short)0x3002);
	}
	
	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
	}

	@Override
	public String printf(byte[] buffer) {
		return head.printf(buffer);
	}

	@Override
	public int sizeOf() {
		return head.sizeOf();
	}	
}
