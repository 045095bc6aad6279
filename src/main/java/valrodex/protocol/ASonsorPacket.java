/*
 * Packs a sensor reading, a type plus x, y and z, as four 2-byte values after a header with code
 * 0x100B. The constructor stores the fields, and Format writes them at payload offsets 0, 2, 4 and
 * 6. Printf decodes the same offsets into comma-terminated text.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

public class ASonsorPacket {
	
	public short type=0;
	public short x=0;
	public short y=0;
	public short z=0;
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public NetHeader head=new NetHeader((short)(8),(short)0x100B);
	public ASonsorPacket(short cmd,short x1, short y1, short z1){
		type=cmd;
		x=x1;
		y=y1;
		z=z1;
	}


	public void Format(byte[] buffer) throws UnsupportedEncodingException{
		head.Format(buffer, 0);
		this.protocol.shortToByte(type,buffer,head.SizeOf());	
		this.protocol.shortToByte(this.x,buffer,this.head.SizeOf()+2);
		this.protocol.shortToByte(this.y,buffer,this.head.SizeOf()+4);
		this.protocol.shortToByte(this.z,buffer,this.head.SizeOf()+6);
	}

	public int SizeOf() {
		// The size is fixed: the header plus four 2-byte values, matching the 8 passed when the
		// header is built.
		return (head.SizeOf()+8);
	}
	
	public String Printf(byte[] src) {
		String s0=this.head.Printf(src);
		String s1,s2,s3,s4;
		byte[] t1=new byte[3];
		int temp=0;
		// NetHeader.SizeOf() is static, so it gives the same offset as the head.SizeOf() calls
		// used for the other three values.
		System.arraycopy(src,NetHeader.SizeOf(),t1,0,2);
		t1[2]=(byte)0;
		temp=this.protocol.byteToShort(t1);
		s1=new String(temp+",");
		
		byte[] t2=new byte[3];
		System.arraycopy(src,this.head.SizeOf()+2,t2,0,2);
		t2[2]=(byte)0;
		temp=this.protocol.byteToShort(t2);
		s2=new String(temp+",");
		
		byte[] t3=new byte[3];
		System.arraycopy(src,this.head.SizeOf()+4,t3,0,2);
		t3[2]=(byte)0;
		temp=this.protocol.byteToShort(t3);
		s3=new String(temp+",");
		
		byte[] t4=new byte[3];
		System.arraycopy(src,this.head.SizeOf()+6,t4,0,2);
		t4[2]=(byte)0;
		temp=protocol.byteToShort(t4);
		s4=new String(temp+",");
		
		return s0+s1+s2+s3+s4;		
	}
}
