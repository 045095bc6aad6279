/*
 * Builds an outgoing request of type 0x020A that carries a four-byte size followed by UTF-8 text,
 * and renders such a packet as comma-separated text. SetData must run before Format, because
 * Format encodes the stored string.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

public class DwonloadFile {
	public NetHeader head;
	public int file_size = 0;
	public byte [] file_name = null;
	private String t = null;
	private BaseProtocol protocol = null;
	
	
	/**
	 * url_len plus 4 for the size field becomes the header length. It also sizes file_name, which
	 * only SizeOf reads, so it should equal the encoded byte count of the text later passed to
	 * SetData.
	 */
	public DwonloadFile(int url_len){
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short)(url_len+4),(short)0x020A);
		file_name = new byte[url_len];
	}
	
	public void SetData(int str_len,String str){
		this.file_size = str_len;
		this.t = str;
		
	}
	
	/**
	 * The layout is the header at 0, file_size at 4 and the text bytes at 8, so buffer must hold 8
	 * plus the encoded length.
	 */
	public void Format(byte[] buffer){
			head.Format(buffer, 0);
			protocol.intToByte(this.file_size, buffer, NetHeader.SizeOf());
			try {
				byte [] tt = t.getBytes("UTF-8");
				System.arraycopy(tt, 0, buffer, NetHeader.SizeOf() + 4, tt.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	
	
  public int SizeOf(){
	  int s = NetHeader.SizeOf() + 4 + file_name.length;
	  return(s);
  }
	
	 public String Printf(byte [] src){
		  String s = null , ss = null , sss = null;
		  int i;
		  
		  s = head.Printf(src);   
		  
		  byte [] t = new byte[5];
		  System.arraycopy(src, NetHeader.SizeOf(), t, 0, 4);
		  t[2] = 0;
		  i = protocol.byteToInt(t);   
		  ss = new String(Integer.toString(i)+",");   
		  
		  byte [] tl = new byte[3];
		  // Bytes 0–1 of src are the header's length field.
		  System.arraycopy(src, 0, tl, 0, 2);
		  tl[2] = 0;
		  short l = protocol.byteToShort(tl);	  
		  byte [] t2 = new byte[l];
		  System.arraycopy(src, NetHeader.SizeOf() + 4, t2, 0, l-4);
		  sss = new String(t2);
		  
		  return s + ss + sss;
    }
}
