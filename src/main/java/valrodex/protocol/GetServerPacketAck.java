/*
 * Holds the fields of a reply of type 0x4001 with length 4. The constructor sets the header and
 * service_id, and the three shorts start at zero.
 */
package valrodex.protocol;

public class GetServerPacketAck {

	public NetHeader head;
	public int service_id; 
	public short server_name;
	public short hd_type;
	public short os_type;
	BaseProtocol protocol = null;
	
	public GetServerPacketAck(int type){
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short)0x0004, (short)0x4001);
		service_id = type;
	}

}
