/*
 * Serializes a type 0x3001 message that has two shorts after the header, 8 bytes in all.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class Statistics extends BaseProtocol{
	public	NetHeader 	head ;	
	public	short		typecode;
	public  short		mflag;
	
	public Statistics(){
		head = new NetHeader((short)4 , (short)0x3001);
		typecode = 0;	
		mflag=0;
	}	
	
	public void SetData(short _key , short _flag){
		typecode = _key ;
		mflag = _flag ;
	}

	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
		// The flag is written before the type code, the reverse of SetData's argument order.
		// printf reads them back in this same wire order.
		shortToByte(mflag, buffer, head.sizeOf());
		shortToByte(typecode,buffer, head.sizeOf()+2);
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + 4;
	}
	public String printf (byte cmsg[])
	{
		String str ;
		str  = head.printf(cmsg);
		byte [] t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf(), t, 0, 2);
		t [2] =0 ;
		str += new String(Short.toString(byteToShort(t))+",");	
		t = new byte[3] ;
		System.arraycopy(cmsg, head.sizeOf()+2, t, 0, 2);
		t [2] =0 ;
		str += new String(Short.toString(byteToShort(t))+" ");
		return str ;
	}
}
