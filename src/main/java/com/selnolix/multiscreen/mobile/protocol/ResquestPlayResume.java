/*
 * Serializes a bare type 0x2006 message carrying only the 4-byte header with zero data length.
 * printf echoes the header.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ResquestPlayResume extends BaseProtocol{

	public	NetHeader 	head ;	
	
	public ResquestPlayResume(){
		head = new NetHeader((short)0 , (short)0x2006);
	}
	
	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
		
	}

	@Override
	public String printf(byte[] buffer)
	{
		return head.printf(buffer);
	}

	@Override
	public int sizeOf() {
		return head.sizeOf();
	}

}
