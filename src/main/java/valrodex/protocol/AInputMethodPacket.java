/*
 * Carries a text or raw byte payload behind a header with code 0x100A, up to the capacity chosen
 * at construction (2048 by default). Each SetData call fills byteArr and stores the used length in
 * lengh and in the header's data_len. Format then writes the header followed by those lengh bytes,
 * so the destination must hold SizeOf() bytes.
 */
package valrodex.protocol;

import java.io.UnsupportedEncodingException;

import dorviro.log.Logger;

public class AInputMethodPacket {
	private static final Logger logger = Logger.getLogger();
	public NetHeader head;
	public byte[] byteArr=null;
	public int lengh=2048;
	private BaseProtocol protocol=BaseProtocol.getBaseProtocolHandle();
	public AInputMethodPacket(){
		head= new NetHeader((short)(2048),(short)0x100A);
		byteArr=new byte[2048];
	}
	
	public AInputMethodPacket(int len){
		head= new NetHeader((short)(len),(short)0x100A);
		byteArr=new byte[len];
		lengh=len;
	}
	
	/**
	 * Copies the whole source only when it is shorter than byteArr, otherwise just the first
	 * byteArr.length bytes. For example, with capacity 2048 a 3000-byte source keeps 2048 bytes
	 * and lengh becomes 2048.
	 */
	public void SetData(byte[] _src) {
		if(_src.length<byteArr.length)
		{
		System.arraycopy(_src, 0, this.byteArr, 0, _src.length);
		this.lengh=_src.length;
		}
		else
		{
			System.arraycopy(_src, 0, this.byteArr, 0, this.byteArr.length);
			this.lengh=this.byteArr.length;
		}
		// The (short) cast keeps the value intact only while lengh stays at or below 32767.
		head.data_len=(short)lengh;
	}
	
	public void SetData(String str) {
		head.Format(byteArr, 0);
		logger.info("AInputMethodPacket", "str len "+str.length()+" "+str);
		byte[] data=null;
		try {
			data = str.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the text is truncated to the buffer size when its encoded form does not fit
		if(data.length<byteArr.length)
		{
		System.arraycopy(data, 0, this.byteArr, 0, data.length);
		this.lengh=data.length;
		}
		else
		{
			System.arraycopy(data, 0, this.byteArr, 0, this.byteArr.length);
			this.lengh=this.byteArr.length;
		}
		head.data_len=(short)lengh;
	}

	public void Format(byte[] buffer) {
		this.head.Format(buffer, 0);	
		
		System.arraycopy(this.byteArr, 0, buffer, head.SizeOf(), this.lengh);
	}
	public  int SizeOf() {
		return (head.SizeOf() + this.lengh);
	}
	/**
	 * Copies everything after the header into an array one byte longer, with a zero in the last
	 * slot, and decodes it as UTF-8. A payload "abc" therefore yields the header text, then "abc"
	 * and a trailing NUL character.
	 */
	public  String Printf(byte[] src) {
		String s0=head.Printf(src);
		String s1="";
		byte[] t = new byte[src.length - head.SizeOf() + 1];
		System.arraycopy(src, NetHeader.SizeOf(), t, 0, src.length - head.SizeOf());
		t[t.length - 1] = 0x00;
		try {
			s1 = new String(t, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s0+s1;	
	}

}
