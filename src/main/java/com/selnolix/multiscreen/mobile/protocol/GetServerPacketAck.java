/*
 * Holds the fields of a type 0x4001 reply with a 4-byte data length. sizeOf, format and printf do
 * nothing, so this class fills only the header and the service id.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class GetServerPacketAck  extends BaseProtocol{
	
	public	NetHeader 	head ;
	public int			service_id;
	public short		os_type;		
	public short		server_name;	
	public short		hd_type;		
	public GetServerPacketAck(int msg) {
		head = new NetHeader((short)4 , (short)0x4001);
		service_id = msg;
	}

	@Override
	public int sizeOf() {
		return 0;
	}

	@Override
	public void format(byte[] buffer) {
		
	}

	@Override
	public String printf(byte[] buffer) {
		return null;
	}

}
