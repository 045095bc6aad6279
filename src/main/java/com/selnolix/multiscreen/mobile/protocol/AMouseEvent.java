/*
 * Sends a mouse event under the MOUSEEVENT command. SetData stores the action byte and three
 * shorts, format lays them out after the header, and printf reads the same offsets back as
 * comma-separated numbers.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class AMouseEvent extends BaseProtocol {
    public NetHeader     head;        // 数据头
    
    public byte          mouse_act = 0;
    public short         x         = 0;
    public short         y         = 0;
    public short         w         = 0;

    
    public AMouseEvent()
    {
    	head        = new NetHeader((short)7,(short)CmdDef.MOUSEEVENT);
    	     	
    }
   
    public void SetData( byte act,  short _x, short _y, short _w )
    {    	    	    
    	mouse_act = act;
    	x         = _x;
    	y         = _y;
    	w         = _w;
    	
    }
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  
    	  // The body layout is the action at offset 0, then x, y and w as 2-byte values at offsets
    	  // 1, 3 and 5. That totals the 7 bytes declared in the header and counted by sizeOf.
    	  data[head.sizeOf()+0] = mouse_act;	  
    	  shortToByte(x, data,  head.sizeOf()+1);
    	  shortToByte(y, data,  head.sizeOf()+3);
    	  shortToByte(w, data,  head.sizeOf()+5);
    	  
    	  	  		
    }        	    
    
    public int sizeOf()
    {
    	return head.sizeOf()+1+2+2+2;
    }        
	
	    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
  	  
    	    byte t1[] = new byte[5];
    	    System.arraycopy(src, head.sizeOf(), t1, 0, 1);
    	    t1[1]=0;
    	    // The byte is sign-extended, so an action of 0xFF prints as -1.
    	    short tt = t1[0];
    	    String data = new String(tt+",");
    	    
    	    ret += data;

    	    // t1 is reused here. byteToShort reads only its first two bytes, so leftover bytes
    	    // beyond them have no effect.
    	    System.arraycopy(src, head.sizeOf()+1, t1, 0, 2);
    	    t1[2]=0;
    	    data = new String(Short.toString(byteToShort(t1))+",");
    	    ret += data;	 
    	    
    	    System.arraycopy(src, head.sizeOf()+3, t1, 0, 2);
    	    t1[2]=0;
    	    data = new String(Short.toString(byteToShort(t1))+",");
    	    ret += data;	 
    	    
    	    System.arraycopy(src, head.sizeOf()+5, t1, 0, 2);
    	    t1[2]=0;
    	    data = new String(Short.toString(byteToShort(t1))+",");
    	    ret += data;	 

    		return ret;	
    }    


};
