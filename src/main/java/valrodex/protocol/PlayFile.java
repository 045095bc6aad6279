/*
 * Builds an outgoing play request of type 0x2001 and renders one as text. The payload is the file
 * size at offset 4, a flag at 8, a 32-byte IP slot at 12 and UTF-8 URL bytes at 44. SetData must
 * run before Format.
 */
package valrodex.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PlayFile {
	public NetHeader head;
	public int file_size = 0;
	public int have_next_flag = 0;
	public byte [] local_ip = null;
	public byte [] file_name = null;
	private String t = null;
	private BaseProtocol protocol = null;
	
	
	public PlayFile(int url_len){
		protocol = BaseProtocol.getBaseProtocolHandle();
		// The header length is url_len plus 40 for the two ints and the IP slot; for example,
		// url_len 20 gives 60 here and 64 from SizeOf.
		head = new NetHeader((short)(url_len + 4 + 4 + 32),(short)0x2001);
		local_ip = new byte[32];
		file_name = new byte[url_len];
		Log.i("PlayFile", "url_len " + url_len);
	}
	
	public void SetData(int str_len, int flag, String file_url, String ip){
		this.file_size = str_len;
		this.have_next_flag = flag;
		this.t = file_url;
		try{
			// Replaces the 32-byte array with the encoded IP, whose length then decides how many
			// bytes Format copies. It should be 32 bytes or fewer so it fits before the URL.
			local_ip = ip.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {	
			e.printStackTrace();
		}
	}
	
	public void Format(byte[] buffer){
			// Zero-fills the whole buffer first, so the unused tail of the IP slot and any bytes
			// past the URL read as zero.
			Arrays.fill(buffer, (byte) 0);
			head.Format(buffer, 0);
			protocol.intToByte(this.file_size, buffer, NetHeader.SizeOf());
			protocol.intToByte(this.have_next_flag, buffer, NetHeader.SizeOf() + 4);
			try {
				byte [] tt = t.getBytes("UTF-8");
				System.arraycopy(local_ip, 0, buffer, NetHeader.SizeOf() + 8, local_ip.length);
				System.arraycopy(tt, 0, buffer, NetHeader.SizeOf() + 40, tt.length);
				Log.i("PlayFile", "arr.length " + tt.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	
	
  public int SizeOf(){
	  int s = NetHeader.SizeOf() + 4 + 4 + 32 + file_name.length;
	  return(s);
  }
	
	 public String Printf(byte [] src){
		  String s = null , ss = null , sss = null, ssss = null, sssss = null;
		  int i, j;
		  
		  s = head.Printf(src);   
		  
		  byte [] t = new byte[5];
		  System.arraycopy(src, NetHeader.SizeOf(), t, 0, 4);
		  t[2] = 0;
		  i = protocol.byteToInt(t);   
		  ss = new String(Integer.toString(i)+",");   
		
		  byte [] tl = new byte[3];
		  System.arraycopy(src, 0, tl, 0, 2);
		  tl[2] = 0;
		  short l = protocol.byteToShort(tl);	
		  
		  byte [] tt = new byte[5];
		  System.arraycopy(src, NetHeader.SizeOf() + 4, tt, 0, 4);
		  tt[4] = 0;
		  j = protocol.byteToInt(tt);  
		  sss = new String(Integer.toString(j)+",");   
		  
		  byte [] t3 = new byte[32];
		  // The IP slot becomes text with its padding zeros included.
		  System.arraycopy(src, NetHeader.SizeOf() + 8, t3, 0, 32);
		  ssss = new String(t3);
		  ssss += ",";
		  
		  byte [] t2 = new byte[l];
		  System.arraycopy(src, NetHeader.SizeOf() + 40, t2, 0, l-40);
		  sssss = new String(t2);
		  
 		  
		  return s + ss + sss + ssss + sssss;
    }
}
