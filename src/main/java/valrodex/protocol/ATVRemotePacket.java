/*
 * Uses the same code 0x1003 and 2-byte layout as ARCChar, with the key right after the header. Its
 * static SizeOf lets callers size a buffer without an instance.
 */
package valrodex.protocol;

public class ATVRemotePacket {
	public NetHeader head=new NetHeader((short)2,(short)0x1003);
	public short key=0;

	public void SetData(short _key) {
		this.key=_key;
	}

	public void Format(byte[] buffer) {
		this.head.Format(buffer, 0);
		Protocol.shortToByte(this.key,buffer,this.head.SizeOf()+0);
	}
	public static int SizeOf(){
		return (NetHeader.SizeOf()+2);		
	}
	
	public String Printf(byte[] src){
		String s0=head.Printf(src);
		String s1;	
		
		byte[] t=new byte[5];
		System.arraycopy(src,NetHeader.SizeOf(),t,0,2);
		t[2]=(byte)0;
		short temp=Protocol.byteToShort(t);
		s1=new String(Short.toString(temp)+" ");
		return s0+s1;
	}
}
