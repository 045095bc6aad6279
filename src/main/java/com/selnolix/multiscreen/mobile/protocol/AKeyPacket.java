/*
 * Sends one key code under the KEY command as a 4-byte integer right after the header. The
 * header's length argument of 4 matches those bytes, and printf reads them back as decimal text
 * followed by a comma.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class AKeyPacket extends BaseProtocol {
    public NetHeader head;    // 数据头
    public int       keycode  = 0;
    
    public AKeyPacket()
    {
    	head = new NetHeader((short)4,(short)CmdDef.KEY);
    }
    
    public void SetData( int _key )
    {
    	keycode = _key;
    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  intToByte(keycode, data, head.sizeOf());   
    	  
    	
    }        	    
    	    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    	    byte t1[] = new byte[5];
    	    // byteToInt reads only t1[0..3], so the fifth byte is padding.
    	    System.arraycopy(src, head.sizeOf(), t1, 0, 4);
    	    t1[4]=0;
    	    String data = new String(Integer.toString(byteToInt(t1))+",");
    	    ret += data;
    		
    		return ret;	
    }    
    public int sizeOf()
    {
    	return head.sizeOf()+4;
    }    


};
