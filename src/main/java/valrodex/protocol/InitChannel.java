/*
 * Builds a key-code packet of type 0x8200, eight bytes in all: a four-byte header with length 4,
 * then the code from SetData at offset 4.
 */
package valrodex.protocol;

import dorviro.log.Logger;

public class InitChannel {
	
	/** log **/
	private static final Logger logger = Logger.getLogger();
	
	public NetHeader head;
	public int keycode = 0;
	private BaseProtocol protocol = null;

	public InitChannel()    {
		protocol = BaseProtocol.getBaseProtocolHandle();
		head = new NetHeader((short) 0x0004, (short) 0x8200);
	}
	
	public void SetData( int _key)  {
		this.keycode = _key;
	}
	
	public void Format(byte[] buffer)   {
		this.head.Format(buffer, 0);
        protocol.intToByte(this.keycode,buffer,NetHeader.SizeOf());
	}
	
  public int SizeOf()   {
	  return NetHeader.SizeOf() + 4;
  }

  /**
   * The output is the header's two fields followed by the integer read from offset 4, each ending
   * in a comma.
   */
  public String Printf(byte [] src)
	{
		String sK = null;
		byte [] t = new byte[5];
		String s = head.Printf(src);

		System.arraycopy(src, NetHeader.SizeOf(), t, 0, 4);
		t[2] = 0;
		int keycode = protocol.byteToInt(t);

		sK = new String( Integer.toString(keycode)+",");
		s = s + sK;

		return s;
		
	}
}
