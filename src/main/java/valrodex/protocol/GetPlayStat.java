/*
 * Parses a received playback-status packet (the method doing this is named Format) into state,
 * position, duration and a URL-decoded address, which the getters and Printf then expose. Format
 * must run first, or they return zeros and null.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GetPlayStat {
	
	public NetHeader head;
	private BaseProtocol protocol = null;
	private int currentPos = 0;
	private int maxDuration = 0;
	private int playState = 0;
	private String fileUrl = null;
	
	public GetPlayStat(){
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short)0, (short)0x4002);
	}
	
	public void Format(byte[] buffer){
		head.ReadIn(buffer,0);
		byte[] tt = new byte[5];
		System.arraycopy(buffer, NetHeader.SizeOf() , tt, 0, 4);
		tt[4] = 0;
		playState = protocol.byteToInt(tt);		
		tt = new byte[5];
		System.arraycopy(buffer, NetHeader.SizeOf() + 4, tt, 0, 4);
		tt[4] = 0;
		currentPos = protocol.byteToInt(tt);
		tt = new byte[5];
		System.arraycopy(buffer, NetHeader.SizeOf() + 8, tt, 0, 4);
		tt[4] = 0;
		maxDuration = protocol.byteToInt(tt);		
		// data_len counts the 12 integer bytes plus the URL, and the URL length is clamped to what
		// the buffer holds. For example, data_len 40 with a 30-byte buffer gives min(28, 14) = 14,
		// and a data_len under 12 gives 0.
		int urlLen = head.data_len - 12;
		int available = buffer.length - (NetHeader.SizeOf() + 12);
		if (urlLen > available) {
			urlLen = available;
		}
		if (urlLen < 0) {
			urlLen = 0;
		}
		tt = new byte[urlLen];
		System.arraycopy(buffer, NetHeader.SizeOf() + 12, tt, 0, urlLen);
		fileUrl = new String(tt);	
		try {
			fileUrl = URLDecoder.decode(fileUrl,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String Printf(){
		String s = null;
		s = head.data_len + "," + head.data_type + "," + playState + "," + currentPos + "," + maxDuration + "," + fileUrl;
	    return s;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	public int getPlayState(){
		return playState;
	}
	public int getmaxDuration(){
		return maxDuration;
	}
	public String getPlayUrl(){
		return fileUrl;
	}

}
