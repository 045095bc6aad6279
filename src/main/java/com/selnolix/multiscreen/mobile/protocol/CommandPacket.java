/*
 * Header-only packet for whatever command code the constructor receives, such as a CmdDef value.
 * format, sizeOf and printf all delegate to that header.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class CommandPacket extends BaseProtocol {
    private NetHeader     head;
   
    
    public CommandPacket(  int _cmd  )
    {    
    	head  = new NetHeader( (short)0, (short)_cmd);    	
    }       

	@Override
	public void format(byte[] buffer) {
		head.Format(buffer, 0);
		
	}
	
	@Override
	public String printf(byte[] buffer) {
		return head.printf(buffer);
	}

	@Override
	public int sizeOf() {
		
		return head.sizeOf();
	}
    
    
}
