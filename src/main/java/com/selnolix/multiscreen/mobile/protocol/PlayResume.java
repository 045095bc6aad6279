/*
 * Produces a type 0x2005 resume request laid out like a play request. A 4-byte resume position
 * after the next flag moves the 32-byte IP slot to offset 12 and the UTF-8 URL to offset 44 past
 * the header. The constructor fixes data_len from the URL length, SetData must run before format,
 * and printf reads a formatted buffer back as comma-separated text.
 */
package com.selnolix.multiscreen.mobile.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PlayResume extends BaseProtocol{
	public	NetHeader 	head ;	
	public	int			file_size;
	public	int			have_next_flag;
	public	int			resume_pos;
	public byte[]		local_ip;
	public byte[]		file_url;	
	private	String		t;
	
	public PlayResume(int size){//size 为url_len
		// data_len is 44 fixed bytes plus the URL, for example 64 for a 20-byte URL.
		head = new NetHeader( (short)(size+4+4+4+32),(short)0x2005);
		local_ip = new byte[32];
		file_url = new byte[size];
		file_size = 0;
		have_next_flag = 0;
		resume_pos = 0;
		t = null;
	}
	
	public void SetData(int _file_size, int _have_next_flag, int _resume_pos, String _file_url, String _my_ip)
	{
		file_size = _file_size;
		have_next_flag = _have_next_flag;
		resume_pos = _resume_pos;
		t = _file_url;
		try {
			local_ip = _my_ip.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void format(byte[] buffer) {
		// Clearing first zero-pads whatever part of the IP slot the IP does not fill.
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		intToByte(file_size, buffer, head.sizeOf() );
		intToByte(have_next_flag,buffer, head.sizeOf()+4);
		intToByte(resume_pos,buffer, head.sizeOf()+8);
		byte[] dst;
		try {
			dst = t.getBytes("UTF-8");
			System.arraycopy(local_ip, 0, buffer, head.sizeOf()+12, local_ip.length);
			System.arraycopy(dst, 0, buffer, head.sizeOf()+44, dst.length);
			Log.i("PlayResume","arr.length " + dst.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String printf(byte[] buffer)
	{
		String str;
		str = head.printf(buffer);
		byte [] t = new byte[5] ;
		System.arraycopy(buffer, head.sizeOf(), t, 0, 4);
		t [2] =0 ;
		str += new String(Integer.toString(byteToInt(t))+",");	
		
		t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		short l = byteToShort(t);
		
		t = new byte[5];
		System.arraycopy(buffer, head.sizeOf()+4, t, 0, 4);
		t[4] = 0;
		str += new String(Integer.toString(byteToInt(t))+",");
		
		t = new byte[5];
		System.arraycopy(buffer, head.sizeOf()+8, t, 0, 4);
		t[4] = 0;
		str += new String(Integer.toString(byteToInt(t))+",");
		
		byte[] l1 = new byte[32];
		System.arraycopy(buffer, head.sizeOf()+12, l1, 0, 32);
		str += new String(l1);
		str += ",";
		
		l1 = new byte[l];
		System.arraycopy(buffer, head.sizeOf()+44, l1, 0, l-44);
		str += new String (l1);
		
		return str;
	}

	@Override
	public int sizeOf() {
		// Total size is 4 + 12 + 32 + the constructor's URL length, for example 68 for a 20-byte
		// URL.
		return head.sizeOf()+3*4+32+file_url.length;
	}

}
