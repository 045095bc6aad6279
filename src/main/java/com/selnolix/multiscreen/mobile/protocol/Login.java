/*
 * Serializes a bare type 0x3000 message. It is just the header with zero data length, so its size
 * is always 4 bytes.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class Login extends BaseProtocol{
	
	public	NetHeader 	head;
		
	public Login(){
		head = new NetHeader( (short)0 , (short)0x3000);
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
