/*
 * Builds an eight-byte request of type 0x0070 whose four-byte payload is the service id given to
 * the constructor, written at offset 4 in the shared byte order.
 */
package valrodex.protocol;

public class GetServerPacket {
	
	public NetHeader head;
	public int service_id; 
	BaseProtocol protocol = null;
	
	public GetServerPacket(int type){
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short)0x0004, (short)0x0070);
		service_id = type;
	}
	
	public void Format(byte[] buffer){
			head.Format(buffer, 0);
			protocol.intToByte(this.service_id, buffer, NetHeader.SizeOf());
		
	}
	
	
  public int SizeOf(){
	  return (NetHeader.SizeOf() + 4);
  }
}
