/*
 * Parses an incoming type 0x4200 reply. format reads the header and then a 4-byte flag. When the
 * flag is nonzero it also reads a UTF-8 id that fills the rest of the data. printf() and
 * getBestvId report the result, and the id stays null until format has parsed a flag.
 */
package com.selnolix.multiscreen.mobile.protocol;

import java.io.UnsupportedEncodingException;

public class LoginAck extends BaseProtocol{
	
	public	NetHeader 	head;
	private int			bestv_flag = 0;
	private	String		bestv_id = null;
	
	public LoginAck(){
		head = new NetHeader( (short)0 , (short)0x4200);
	}

	@Override
	public void format(byte[] buffer) {
		head.ReadIn(buffer, 0);
		// Parsing is skipped when no data follows the header or the buffer is too short for the
		// flag, which leaves the flag at 0 and the id at null.
		if( head.data_len != 0 && buffer.length >= head.sizeOf()+4 ){
			byte [] t = new byte[5];
			System.arraycopy(buffer, head.sizeOf(), t, 0, 4);
			t[4] = 0;
			bestv_flag = byteToInt(t);
			if( bestv_flag == 0 ){
				bestv_id = "";
			}
			else{
				// The mask reads data_len as unsigned, and the id length is data_len minus the
				// flag, capped by the bytes received. For example, data_len 20 in a 16-byte buffer
				// gives min(16, 8) = 8.
				int len = Math.min((head.data_len & 0xFFFF) - 4, buffer.length - head.sizeOf() - 4);
				if( len < 0 ){
					len = 0;
				}
				byte [] t1 = new byte[len];
				System.arraycopy(buffer, head.sizeOf()+4, t1, 0, len);
				try {
					bestv_id = new String(t1, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int sizeOf() {
		return 0;
	}

	@Override
	public String printf(byte[] buffer) {
		return null;
	}
	
	public String printf(){
		String s0 = "" + head.data_len + "," + head.data_type+","+bestv_flag+","+bestv_id;		
		return s0;
	}
	
	public String getBestvId()
	{
		return bestv_id;
	}
	
}
