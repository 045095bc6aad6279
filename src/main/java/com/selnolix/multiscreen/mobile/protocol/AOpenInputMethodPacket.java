/*
 * Header-only packet asking the receiver to open its input method. format writes only the
 * OPENINPUT header at the start of the buffer, and sizeOf and printf cover just that header.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class AOpenInputMethodPacket extends BaseProtocol {
    public NetHeader     head;           // 数据头
   

    public AOpenInputMethodPacket()
    {
    	head = new NetHeader((short)0, (short)CmdDef.OPENINPUT);
    }
    
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	       	  		
    }        	    
    @Override
    public int sizeOf()
    {
    	return head.sizeOf();
    }      

    @Override
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    	  		
    		return ret;	
    }    
    

 }
