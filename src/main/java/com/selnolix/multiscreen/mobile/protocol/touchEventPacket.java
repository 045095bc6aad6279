/*
 * Serializes touch input as a header with data length 14 followed by seven shorts: the point count
 * and three x,y pairs, 18 bytes in all. The one-point constructor uses type 0x1005 and takes the
 * count from its first argument. The two- and three-point constructors use type 0x1006 and set the
 * count themselves. Unused pairs stay 0, so every packet has the same size, and printf reads the
 * seven values back in order.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class touchEventPacket  extends BaseProtocol {
	
	public	NetHeader 	head ;	
	
	public  short	event_size;
	public  short	x1;
	public  short	y1;
	public  short	x2;
	public  short	y2;
	public  short	x3;
	public  short	y3;
	
	public touchEventPacket(short atype, short ax1,short ay1){
		head = new NetHeader((short)14 , (short)0x1005);
		this.x1 = ax1 ;
		this.y1 = ay1 ;
		this.event_size = atype; 
		
	}
	//two finger
	public touchEventPacket(short ax1,short ay1,short ax2,short ay2){
		head = new NetHeader((short)14 , (short)0x1006);
		this.x1 = ax1;
		this.y1 = ay1;
		this.x2 = ax2;
		this.y2 = ay2;
		this.event_size = 2;
	}
	// three finger
	public touchEventPacket(short ax1,short ay1,short ax2,short ay2,
							short ax3,short ay3){
		head = new NetHeader((short)14 , (short)0x1006);
		this.x1 = ax1;
		this.y1 = ay1;
		this.x2 = ax2;
		this.y2 = ay2;
		this.x3 = ax3;
		this.y3 = ay3;
		this.event_size = 3;
		
	}
	
	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
		// Offsets step by 2 from the end of the header: the count at 4, x1 at 6, and so on up to
		// y3 at 16. The buffer must therefore hold at least 18 bytes.
		shortToByte(this.event_size, buffer, head.sizeOf());
		shortToByte(this.x1, buffer, head.sizeOf()+2);
		shortToByte(this.y1, buffer, head.sizeOf()+4);
		shortToByte(this.x2, buffer, head.sizeOf()+6);
		shortToByte(this.y2, buffer, head.sizeOf()+8);
		shortToByte(this.x3, buffer, head.sizeOf()+10);
		shortToByte(this.y3, buffer, head.sizeOf()+12);
		
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + 14;
	}
	public String printf (byte cmsg[])
	{
		String str;
		str = head.printf(cmsg);
		//event_size
		byte [] t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf(), t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");	
		//x1
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+2, t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");
		//y1
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+4, t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");
		//x2
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+6, t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");
		//y2
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+8, t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");
		//x3
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+10, t, 0, 2);
		t [2] =0 ;
		str += new String((int)byteToShort(t)+",");
		//y3
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+12, t, 0, 2);
		t [2] =0 ;
		// The last value gets no trailing comma, unlike the others.
		str += new String(""+(int)byteToShort(t));
		return str;
	}
}
