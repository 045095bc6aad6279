/*
 * Describes a one- or two-point touch as a header with code 0x401 and a fixed 10-byte payload:
 * action, x1, y1, x2 and y2, each a 2-byte value. The constructor chosen sets event_size to 1 or
 * 2. SizeOf and Printf treat the payload as all five values in either case.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

public class ATouchPacket {

	public short event_size=0;
	public short x1=0;
	public short y1=0;
	public short x2=0;
	public short y2=0;
	public short action=0;
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public NetHeader head;
	
	public ATouchPacket(short cmd,short ax1, short ay1){
		head=new  NetHeader((short)(10),(short)0x401);
		action=cmd;
		x1=ax1;
		y1=ay1;
		event_size=1;
	}
	
	public ATouchPacket(short cmd,short ax1, short ay1, short bx2, short by2){
		head=new  NetHeader((short)(10),(short)0x401);
		action=cmd;
		x1=ax1;
		y1=ay1;
		x2=bx2;
		y2=by2;
		event_size=2;
	}

	public void Format(byte[] buffer) throws UnsupportedEncodingException{
		head.Format(buffer, 0);
		this.protocol.shortToByte(this.action,buffer,head.SizeOf());	
		this.protocol.shortToByte(this.x1,buffer,this.head.SizeOf()+2);
		this.protocol.shortToByte(this.y1,buffer,this.head.SizeOf()+4);
		// In a one-point packet, payload bytes 6 to 9 are not written and keep whatever the
		// caller's buffer held, though SizeOf still counts them.
		if(this.event_size>1){
			this.protocol.shortToByte(this.x2,buffer,this.head.SizeOf()+6);
			this.protocol.shortToByte(this.y2,buffer,this.head.SizeOf()+8);
		}
	}

	public int SizeOf() {
		return (head.SizeOf()+10);
	}
	
	public String Printf(byte[] src) {
		String s0=this.head.Printf(src);
		String s1,s2,s3,s4,s5;
		byte[] t1=new byte[3];
		int temp=0;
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
		
		byte[] t5=new byte[3];
		System.arraycopy(src,this.head.SizeOf()+8,t5,0,2);
		t5[2]=(byte)0;
		temp=protocol.byteToShort(t5);
		// The last value has no trailing comma, so the payload prints as, for example,
		// "2,100,200,0,0" after the header text.
		s5=new String(temp+"");
		
		return s0+s1+s2+s3+s4+s5;		
	}


}
