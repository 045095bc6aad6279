/*
 * Packs a multi-touch report under the MULTITOUCH command. The body is an 8-byte action block
 * holding the event code in its last four bytes, then a 4-byte count of event bytes, then the raw
 * event bytes. The constructor captures everything, format writes it in that order, and printf
 * walks a received buffer as 4-byte integers.
 */
package com.selnolix.multiscreen.mobile.protocol;

public class AMutiTouchAsk extends BaseProtocol {
    public NetHeader     head;        // 数据头
    
    public byte          action[] = new byte[8];           
    public int           events_size = 0;
    public byte[]        data        = null;
    
    public AMutiTouchAsk( int event, int len, byte[] src )
    {
    	head        = new NetHeader((short)(len+12),(short)CmdDef.MULTITOUCH);
    	intToByte( event, action, 4 );
    	// Event bytes are kept only when len is a positive multiple of 8. Otherwise data stays
    	// null and events_size is 0, so format writes a zero count and no events.
    	if( len%8 == 0 && len > 0)
    	{
    		data = new byte[len];
    		events_size = len;
    		System.arraycopy( src, 0, data, 0, len );
    	}else
    		events_size = 0;

    }
   
    
    // write
    public void format( byte[] data )
    {
    	  head.Format(data, 0);
    	  
    	  System.arraycopy( action, 0, data, head.sizeOf(), action.length );
  	      intToByte(events_size, data, head.sizeOf()+action.length); 	
		  // The format parameter named data shadows the field, which is why the stored events are
		  // read through this.data.
		  if( events_size > 0 )
			  System.arraycopy( this.data, 0, data, head.sizeOf()+action.length+4, events_size );
    	  
    	  	  		
    }        	    
    
    public int sizeOf()
    {
    	return head.sizeOf()+action.length+4+events_size;
    }    

    	    
    public String printf( byte[] src )
    {
    		String ret = "";
    		ret += head.printf(src); 
    		    		
    	    byte t1[] = new byte[5];
    	    System.arraycopy(src, head.sizeOf()+4, t1, 0, 4);
    	    t1[4]=0;
    	    String data = new String( byteToInt(t1)+",");
    	    ret += data;
    	    
    	    byte t3[] = new byte[5];
    	    System.arraycopy(src, head.sizeOf()+8, t3, 0, 4);
    	    t3[4]=0;
    	    data  = new String(Integer.toString((byteToInt(t3)))+",");
    	    ret  += data;
    	    
    	    data = "";
    	    int len = byteToInt(t3);
    	    int total = len/4;
    	    if( len > 0 && byteToInt(t3)%4 == 0 )
    	    {
    	    	// For example, a count of 16 reads four integers at header offsets 12, 16, 20 and
    	    	// 24.
    	    	for( int i = 0; i < total; ++i )
    	    	{
           	 	 byte t2[] = new byte[5];
        	     System.arraycopy(src, head.sizeOf()+8+(i+1)*4, t2, 0, 4);
        	     t2[4]=0;
        	     String tdata = new String(Integer.toString(byteToInt(t2))+",");    
        	     data += tdata;
    	    	}
      	  	
      	   } 

    	    	    
    	    ret += data;

    		return ret;	
    }    


};
