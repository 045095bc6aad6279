/*
 * Produces the outgoing type 112 message that carries a service id, a software version, a device
 * type and a UTF-8 device name, and turns such a message back into text for logging. SetDeviceInfo
 * must run before format or sizeOf, because both read the name. format lays the fields after the
 * 4-byte header at offsets 0, 4 and 6, and puts the name at 8.
 */
package com.selnolix.multiscreen.mobile.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class GetServerPacket extends BaseProtocol{
	
	public	NetHeader 	head ;		// data_type = 112 
									// data_len 为名称长度加上另外 8byte 的长度
																						
	private short		soft_version	;
	private	short		dev_type;
	public int			service_id;
	private  String		dev_name = null;
											
	
	public GetServerPacket (int msg, int size ){
		
		//size 为name_len
		head = new NetHeader ( (short)(size + 8) , (short)112);
		service_id = msg;
	}
	
	public void	SetDeviceInfo(short _soft_version, short _dev_type, String _dev_name){
		soft_version = _soft_version;
		dev_type = _dev_type;
		dev_name = _dev_name;
	}

	public void format (byte [] buffer)
	{  
		// Zeroing first leaves any buffer space past the name as zero bytes.
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		intToByte(service_id, buffer, head.sizeOf() );
		shortToByte(soft_version, buffer, head.sizeOf()+4);
		shortToByte(dev_type, buffer, head.sizeOf()+6);
		
	    byte[] dst ;
		try {
			dst = dev_name.getBytes("UTF-8");
	        System.arraycopy(dst, 0, buffer, head.sizeOf()+8, dst.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int sizeOf() {
		// Wire size including the header is 4 + 8 + name bytes, for example 22 for a 10-byte name.
		// It throws if SetDeviceInfo was never called, since dev_name is then null.
		return head.sizeOf() + 4+2+2+dev_name.getBytes(Charset.forName("UTF-8")).length;
	} 
	public String printf (byte cmsg[])
	{
		String str ;
		str  = head.printf(cmsg);
		byte [] t = new byte[5] ;
		System.arraycopy(cmsg, head.sizeOf(), t, 0, 4);
		t [2] =0 ;
		str += new String(Integer.toString(byteToInt(t))+",");	
		
		t = new byte[3];
		System.arraycopy(cmsg, 0, t, 0, 2);
		t[2] = 0;
		// l is the header's data_len, taken from the first two bytes; the name is read as its last
		// l-8 bytes.
		short l = byteToShort(t);
		
		t = new byte[3];
		System.arraycopy(cmsg, head.sizeOf()+4, t, 0, 2);
		t[2] = 0;
		str += new String(Integer.toString(byteToShort(t))+",");
		
		t = new byte[3];
		System.arraycopy(cmsg, head.sizeOf()+6, t, 0, 2);
		t[2] = 0;
		str += new String(Integer.toString(byteToShort(t))+",");
		
		byte [] l1 = new byte[l];
		System.arraycopy(cmsg, head.sizeOf()+8, l1, 0, l-8);
		str += new String (l1);
		return str ;
	}
}
