/*
 * Encodes a mouse action as a header with code 0x1004 followed by a 7-byte payload: the action
 * byte, then x, y and w as 2-byte values. SetData only stores the fields. Format writes them into
 * a caller buffer at fixed offsets, and Printf reads the same offsets back as comma-terminated
 * text.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class AMouseEvent {
	private static final Logger logger = Logger.getLogger();
	private BaseProtocol Protocol=BaseProtocol.getBaseProtocolHandle();
	public NetHeader head;
	public byte mouse_act=0;
	public short x=0,y=0,w=0;
	public AMouseEvent(){
		head=new  NetHeader((short)7,(short)0x1004);
	}

	
	public void SetData(byte act, short _x, short _y, short _w) {
		this.mouse_act=act;
		this.x=_x;
		this.y=_y;
		this.w=_w;
		
		
	}

	
	public void Format(byte[] buffer) {
		this.head.Format(buffer, 0);
		
		buffer[this.head.SizeOf()+0]=(byte)this.mouse_act;
	
		this.Protocol.shortToByte(this.x,buffer,this.head.SizeOf()+1);
		
		this.Protocol.shortToByte(this.y,buffer,this.head.SizeOf()+3);
		
		this.Protocol.shortToByte(this.w,buffer,this.head.SizeOf()+5);
		
	}
	/**
	 * Static, so callers can size a buffer without an instance: the header plus 1 + 2 + 2 + 2 = 7
	 * bytes.
	 */
	static public int SizeOf(){
		return (NetHeader.SizeOf()+1+2+2+2);
	}
	
	public String Printf(byte[] src){
		
		String s0=this.head.Printf(src);
		String s1,s2,s3,s4;
		byte[] t=new byte[5];
		
		System.arraycopy(src,NetHeader.SizeOf(),t,0,1);
		t[1]=(byte)0;
		// The byte is widened with its sign, so an action byte of 0xFF prints as -1.
		short temp=(short)t[0];
		s1=new String(temp+",");
		System.arraycopy(src,NetHeader.SizeOf()+1,t,0,2);
		t[2]=(byte)0;
		temp=Protocol.byteToShort(t);
		s2=new String(Short.toString(temp)+",");
		System.arraycopy(src,NetHeader.SizeOf()+3,t,0,2);
		t[2]=(byte)0;
		temp=Protocol.byteToShort(t);
		s3=new String(Short.toString(temp)+",");
		System.arraycopy(src,NetHeader.SizeOf()+5,t,0,2);
		t[2]=(byte)0;
		temp=Protocol.byteToShort(t);
		s4=new String(Short.toString(temp)+",");
		return s0+s1+s2+s3+s4;		
	}
}
