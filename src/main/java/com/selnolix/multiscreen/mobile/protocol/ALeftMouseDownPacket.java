/*
 * Header-only packet carrying the MOUSEDOWN command. format writes only the header at the start of
 * the buffer, and sizeOf and printf cover just that header, since no body follows.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ALeftMouseDownPacket extends BaseProtocol {
    public NetHeader     head;           // 数据头
    
    public ALeftMouseDownPacket()
    {
    	head = new NetHeader((short)0, (short)CmdDef.MOUSEDOWN);
    }
    
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	       	  		
    }        	    
    	    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    	  		
    		return ret;	
    }    
    public int sizeOf()
    {
    	return head.sizeOf();
    }      

   }
