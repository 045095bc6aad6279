/*
 * Sends a 2-byte character or key code under the ACCHAR command. SetData stores it, format writes
 * it right after the header, and printf reads it back followed by a space.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ARCChar extends BaseProtocol 
{
    public NetHeader     head;        // 数据头
    public short         keycode  = 0;
    
    public ARCChar()
    {
    	head = new NetHeader((short)2,(short)CmdDef.ACCHAR);    	
    }
    
    public void SetData( short _key )
    {
    	keycode = _key;
    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  shortToByte(keycode, data, head.sizeOf()+0);      	
    	  
    }        	    
    	    
    public int sizeOf()
    {
    	return head.sizeOf()+2;
    }    

    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    	    byte t1[] = new byte[5];
    	    // Only t1[0] and t1[1] feed byteToShort, so the larger array is padding.
    	    System.arraycopy(src, head.sizeOf(), t1, 0, 2);
    	    t1[2]=0;
    	    String data = new String(Short.toString(byteToShort(t1))+" ");
    	    ret += data;
    		
    		return ret;	
    }    
    
};
