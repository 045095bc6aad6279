/*
 * Parses a type 0x4201 reply and keeps its whole payload as raw bytes. printf() then URL-decodes
 * those bytes as UTF-8 text.
 */
package com.selnolix.multiscreen.mobile.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ResponseBusiness extends BaseProtocol{
	public	NetHeader 	head;
	public 	byte[]		business;
	
	public ResponseBusiness(){
		head = new NetHeader( (short)0 , (short)0x4201);
	}

	@Override
	public void format(byte[] buffer) {
		head.ReadIn(buffer, 0);
		// data_len is read as unsigned and capped at the bytes actually received, so a truncated
		// buffer yields a shorter payload instead of an exception.
		int len = Math.min(head.data_len & 0xFFFF, buffer.length - head.sizeOf());
		if( len < 0 ){
			len = 0;
		}
		business = new byte[len];
		System.arraycopy(buffer, head.sizeOf(), business, 0, len);
		
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + business.length;
	}

	@Override
	public String printf(byte[] buffer) {
		return null;
	}
	
	public String printf(){
		String str = new String(business);
		try {
			str = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;		
	}
}
