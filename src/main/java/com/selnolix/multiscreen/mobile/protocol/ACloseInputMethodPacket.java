/*
 * Header-only packet asking the receiver to close its input method. format writes only the
 * CLOSEINPUT header at the start of the buffer, and sizeOf and printf cover just that header.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ACloseInputMethodPacket extends BaseProtocol {
    public NetHeader     head;        // 数据头
    
    public ACloseInputMethodPacket()
    {
    	head = new NetHeader((short)0,(short)CmdDef.CLOSEINPUT);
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
