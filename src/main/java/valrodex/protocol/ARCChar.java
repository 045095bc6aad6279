/*
 * Sends one 2-byte key value after a header with code 0x1003. It encodes and decodes the value
 * with the static Protocol helpers instead of the protocol field, and SizeOf is the header size
 * plus 2.
 */
package valrodex.protocol;

public class ARCChar {
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public NetHeader head=new NetHeader((short)2,(short)0x1003);
	public short keycode=0;
	
	public void SetData(short _key) {
		this.keycode=_key;
	}
	
	public void Format(byte[] buffer) {
		this.head.Format(buffer, 0);
		Protocol.shortToByte(this.keycode, buffer, this.head.SizeOf()+0);
	}
	public int SizeOf(){
		return (this.head.SizeOf()+2);		
	}
	
	public String Printf(byte[] src){
		String s0=this.head.Printf(src);
		String s1;		
		byte[] t=new byte[5];
		System.arraycopy(src,this.head.SizeOf(),t,0,2); 
		t[2]=(byte)0;
		short temp=Protocol.byteToShort(t);
		s1=new String(Short.toString(temp)+" ");
		return s0+s1;
	}
}
