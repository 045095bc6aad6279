/*
 * Serializes a bare type 0x2000 message, only the 4-byte header with zero data length. printf
 * echoes the two header fields.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class MediaShare extends BaseProtocol{
	
	public	NetHeader 	head;
	
	public MediaShare(){
		head = new NetHeader( (short)0 , (short)0x2000);
	}

	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
	}

	@Override
	public int sizeOf() {
		return head.sizeOf();
	}

	@Override
	public String printf(byte []src) {
		return head.printf(src);
	}
	
}
