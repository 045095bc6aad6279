/*
 * Sends one sensor reading under the SONSOR command. The constructor fixes a type and three axis
 * values, format writes them as four 2-byte values after the header, and printf decodes the same
 * four offsets into comma-separated numbers.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class ASonsorPacket extends BaseProtocol {
    public NetHeader      head;        // 数据头
    
    public short         type     = 0;
    public short         x        = 0;
    public short         y        = 0;
    public short         z        = 0;
    
    public ASonsorPacket( short _type, short _x, short _y, short _z )
    {
    	head        = new NetHeader((short)8,(short)CmdDef.SONSOR);
    	   	
    	type             = _type;
    	x                = _x;
    	y                = _y;
    	z                = _z;
    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  
    	  // Offsets 0, 2, 4 and 6 past the header give the 8 body bytes that the header's length
    	  // argument and sizeOf both count.
    	  shortToByte(type, data, head.sizeOf()+0);
    	  shortToByte(x, data,    head.sizeOf()+2);
    	  shortToByte(y, data,    head.sizeOf()+4);
    	  shortToByte(z, data,    head.sizeOf()+6);
    	  	  		
    }        	    
    
    public int sizeOf()
    {
    	return head.sizeOf()+8;
    }    

    	    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
  	  
    	    // Each temp array holds two value bytes plus an unused zero, and byteToShort reads
    	    // only the first two. A negative value survives the round trip: -300 is written as FE
    	    // D4 and read back as -300.
    	    byte t1[] = new byte[3];
    	    System.arraycopy(src, head.sizeOf(), t1, 0, 2);
    	    t1[2]=0;
    	    String data = new String(byteToShort(t1)+",");
    	    ret += data;

    	    byte t2[] = new byte[3];
    	    System.arraycopy(src, head.sizeOf()+2, t2, 0, 2);
    	    t2[2]=0;
    	    data = new String(byteToShort(t2)+",");
    	    ret += data;
    	    
    	    byte t3[] = new byte[3];
    	    System.arraycopy(src, head.sizeOf()+4, t3, 0, 2);
    	    t3[2]=0;
    	    data = new String(byteToShort(t3)+",");
    	    ret += data;
    	    
    	    byte t4[] = new byte[3];
    	    System.arraycopy(src, head.sizeOf()+6, t4, 0, 2);
    	    t4[2]=0;
    	    data = new String(byteToShort(t4)+",");
    	    ret += data;
    	    
    		return ret;	
    }    

};
