/*
 * Sends a 2-byte remote key under the same ACCHAR command code and wire layout as ARCChar. SetData
 * stores the key, format writes it after the header, and printf reads it back followed by a space.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ATVRemotePacket extends BaseProtocol {
    public NetHeader     head;        // 数据头
    public short         key  = 0;
    
    public ATVRemotePacket()
    {
    	head = new NetHeader((short)2,(short)CmdDef.ACCHAR);    	
    }
    
    public void SetData( short _key )
    {
    	key = _key;
    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  shortToByte(key, data, head.sizeOf()+0);      	
    	  
    }        	    
    	    
    public int sizeOf()
    {
    	return head.sizeOf()+2;
    }    

    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    	    // Only the first two bytes of t1 are read.
    	    byte t1[] = new byte[5];
    		System.arraycopy(src, head.sizeOf(), t1, 0, 2);
    		t1[2]=0;
    	    String data = Short.toString(byteToShort(t1))+" ";
    	    ret += data;
    		
    		return ret;	
    }    
    
};
