/*
 * Header-only packet carrying the EXIT command. format writes just the header, and sizeOf and
 * printf cover only that header.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class Exit extends BaseProtocol {
    public NetHeader     head;        // 数据头
    			     
    // 构造
    public Exit()
    {
    	head               = new NetHeader( (short)0, (short)CmdDef.EXIT );

    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  	  		
    }        	    
    

	@Override
	public int sizeOf() {
		return head.sizeOf() ;
	}


	@Override
	public String printf(byte[] src) {
		String ret = "";
		ret += head.printf(src); 
	    return ret;
		
	};
}
