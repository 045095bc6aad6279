/*
 * Serializes a type 0x2003 message whose payload is the integer set through SetData, written right
 * after the header for 8 bytes in all. printf renders the header and that value as text.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class Seek extends BaseProtocol{
	
	public	NetHeader 	head ;
	public	int			keycode;
	
	public Seek(){
		head = new NetHeader((short)4 , (short)0X2003);
		keycode = 0; 
	}	
	
	public void SetData(int _key)
	{
		keycode = _key ;
	}
	
	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
		intToByte(keycode,buffer, head.sizeOf());
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + 4;
	}

	@Override
	public String printf (byte cmsg[])
	{
		String str ;
		str  = head.printf(cmsg);
		byte [] t = new byte[5] ;
		System.arraycopy(cmsg, head.sizeOf(), t, 0, 4);
		t [2] =0 ;
		str += new String(Integer.toString(byteToInt(t))+",");	

		return str ;
	}
}
