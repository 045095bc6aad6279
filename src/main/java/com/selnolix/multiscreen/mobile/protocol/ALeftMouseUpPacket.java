/*
 * Header-only packet carrying the MOUSEUP command. format writes only the header at the start of
 * the buffer, and sizeOf and printf both cover just that header, with no body after it.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ALeftMouseUpPacket extends BaseProtocol {
    public NetHeader     head;           // 数据头
 
    
    public ALeftMouseUpPacket()
    {
    	head = new NetHeader((short)0, (short)CmdDef.MOUSEUP);
    }
    
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	       	  		
    }        	    
    	    
    public int sizeOf()
    {
    	return head.sizeOf();
    }      
	
    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 

    		return ret;	
    }    
    

 }
