/*
 * Wraps a batch of multi-touch event bytes behind a header with code 0x1006. The constructor puts
 * cmd in the last four bytes of the 8-byte action block and keeps the event bytes. Format lays out
 * the header, the action block, a 4-byte byte count and then the events. Printf reads back the
 * command, the count and the events as 4-byte values.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

public class AMutiTouchAsk {
	public NetHeader head;
	public byte[] action=new byte[8];
	public int events_size=0;
	public byte[] data=null;
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public AMutiTouchAsk(int cmd,int len,byte[] d) {
		
		// The header length counts the 8-byte action block, the 4-byte size field and len. For
		// example, len 16 gives 28.
		head=new  NetHeader((short)(len+12),(short)0x1006);
		protocol.intToByte(cmd,action,4);
		
		// event data is only taken when it is a non-empty multiple of 8 bytes
		if((len%8)==0&&len>0)
		{	data=new byte[len];
			this.events_size=len;
			System.arraycopy(d, 0, data, 0, len);
		}
		else
		{
			this.events_size=0;
		}
	}

	
	public int SizeOf() {
		// Matches Format's layout; events_size is 0 when the constructor rejected the event bytes.
		return (this.head.SizeOf()+8+4+this.events_size);
	}

	
	public void Format(byte[] buffer) throws UnsupportedEncodingException{
		this.head.Format(buffer, 0);
		System.arraycopy(this.action, 0, buffer, this.head.SizeOf(), this.action.length);
		protocol.intToByte(events_size,buffer,(head.SizeOf()+this.action.length));
		if(events_size>0)
		{
			System.arraycopy(this.data, 0, buffer, (this.head.SizeOf()+this.action.length+4), this.events_size);
		}
	}
	
	public String Printf(byte[] src) {
		String s0=this.head.Printf(src);
		String s1,s2,s3="";
		byte[] t1=new byte[5];
		System.arraycopy(src,NetHeader.SizeOf()+4,t1,0,4); 
		t1[4]=(byte)0;
		int temp=protocol.byteToInt(t1);
		s1=new String(temp+",");
		
		byte[] t2=new byte[5];
		System.arraycopy(src,NetHeader.SizeOf()+8,t2,0,4); 
		t2[4]=(byte)0;
		temp=protocol.byteToInt(t2);
		s2=new String(Integer.toString(temp)+",");
		temp=protocol.byteToInt(t2);
		int c=temp/4;
		if(temp>0&&protocol.byteToInt(t2)%4==0)
		{	for(int i=0;i++<c;)
			{
				byte[] t3=new byte[5];
				System.arraycopy(src,NetHeader.SizeOf()+8+i*4,t3,0,4); 
				t3[4]=(byte)0;
				temp=protocol.byteToInt(t3);
				s3=s3+new String(Integer.toString(temp)+",");
			}
		}
		return s0+s1+s2+s3;
	}

}
