/*
 * Sends one 4-byte key code after a header with code 0x1001. SetData stores the value, and Format
 * writes the header at offset 0 with the code right after it, so SizeOf() is the header size plus
 * 4.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class AKeyPacket {
	private static final Logger logger = Logger.getLogger();
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public NetHeader head=new NetHeader((short)4,(short)0x1001);
	public int keycode=0;
	
	public void SetData(int _key) {
		this.keycode=_key;
	}
	
	public void Format(byte[] buffer) {
		this.head.Format(buffer, 0);
		this.protocol.intToByte(this.keycode,buffer,this.head.SizeOf());
	}
	public int SizeOf(){
		return (this.head.SizeOf()+4);		
	}
	
	public String Printf(byte[] src){
		String s0=this.head.Printf(src);
		String s1;		
		byte[] t=new byte[5];
		System.arraycopy(src,this.head.SizeOf(),t,0,4); 
		t[2]=(byte)0;
		int temp=protocol.byteToInt(t);
		s1=new String(Integer.toString(temp)+",");	
		return s0+s1;
	}
}
