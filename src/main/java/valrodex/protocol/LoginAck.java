/*
 * Parses a received login reply of type 0x4200 into a flag and an id string, which Printf and
 * getBestvId expose after Format runs.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

import dorviro.log.Logger;

public class LoginAck {

	public NetHeader head;
	private String bestv_id = null;
	private int  bestv_flag = 0;
	
	private static final Logger logger = Logger.getLogger();
	private BaseProtocol protocol = null;
	
	public LoginAck(){
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short)0, (short)0x4200);
	}
	
	public void Format(byte[] buffer){
		head.ReadIn(buffer, 0);
		   // With data_len 0 nothing is read, so the flag and id keep their earlier values, which
		   // are 0 and null on a fresh object.
		   if( head.data_len != 0){  
				  byte [] tt = new byte[5];
				  System.arraycopy(buffer, NetHeader.SizeOf(), tt, 0, 4);
				  tt[4] = 0;
				  bestv_flag = protocol.byteToInt(tt);
				    if(bestv_flag == 0)
				    	bestv_id = "";
				    else{
				    	// The id follows the four-byte flag, so its length is data_len minus 4,
				    	// clamped between zero and the bytes left after offset 8.
				    	int idLen = head.data_len - 4;
				    	int available = buffer.length - (NetHeader.SizeOf() + 4);
				    	if (idLen > available) {
				    		idLen = available;
				    	}
				    	if (idLen < 0) {
				    		idLen = 0;
				    	}
				    	byte [] t = new byte[idLen];
				    	System.arraycopy(buffer, NetHeader.SizeOf() + 4, t, 0, idLen);
				    	try {
							bestv_id = new String(t,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
 				    }
		   }
	}
	
	public String Printf(){
		  String s = null;
		  s = head.data_len + "," + head.data_type + "," +bestv_flag + "," + bestv_id;
		  return s;
  }
	
	public String getBestvId(){
		return bestv_id;
	}
  
 
}
