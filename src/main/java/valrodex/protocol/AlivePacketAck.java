/*
 * Header-only message with code 0x4001, plus a static check on a run of received bytes.
 */
package valrodex.protocol;

/*
 * 心跳检测包
 */
public class AlivePacketAck {
	
	public NetHeader head= new NetHeader((short)0,(short)0x4001);
	
	
	public void Format(byte[] buffer) {
		head.Format(buffer, 0);
		
	}
	public static int SizeOf() {
		return (NetHeader.SizeOf() );
	}
	
	/**
	 * Returns false when the length is not a multiple of the header size. It also returns false
	 * when any chunk's 2-byte field at offset 2 decodes as negative and is not 16385 (0x4001). A
	 * length of 0 skips the loop and returns true.
	 */
	public static boolean IsAckPacket(byte[] buffer,int buffer_data_len){
		int num=buffer_data_len%SizeOf();
		if(num!=0)
			return false;
		else{
		BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
		for(int i=1;i<=buffer_data_len/SizeOf();i++){
			byte[] t1=new byte[3];
			System.arraycopy(buffer, SizeOf()*(i-1)+2, t1, 0, 2);
			t1[2]=0;
			short temp=protocol.byteToShort(t1);
			if(temp<0&&temp!=16385)
				return false;
		}
		
		}
		return true;
	}
	
	public String Printf(byte[] src) {
		String s0=head.Printf(src);
		return s0;	
	}

}
