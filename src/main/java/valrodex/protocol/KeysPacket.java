/*
 * Collects up to five short key codes into a packet of type 0x0009, keeping the header's length in
 * step with the count, and serializes or prints them.
 */
package valrodex.protocol;

public class KeysPacket extends Keys
{
	private final int keynum = 5;
	public short[] keysArr = null;
	public short pos =  0;
	public NetHeader head;
	
	public KeysPacket()
	{
		this.head = new NetHeader((short)0x0000, (short)0x0009);
		this.keysArr = new short[keynum];
		pos = 0;
	}
	
	@Override
	public boolean SetData(final short boardkey)
	{
		// Returns false once five keys are stored. Each accepted key adds 2 to data_len, so three
		// keys give data_len 6.
		if(pos < keynum)
		{
			this.keysArr[pos++] = boardkey;
			this.head.data_len += 2;
			return true;
		}
		return false;
	}
	
	@Override
	public void clearData()
	{
		// Resets pos and removes the cleared keys' bytes from head.data_len.
		for( int i = 0 ; i < keynum ; i++)
		{
			this.keysArr[i] = 0;
		}
		this.head.data_len -= pos * 2;
		this.pos = 0;
	}
	
	@Override
	public void Format(byte[] buffer)
	{
		short key = 0;
		head.Format(buffer, 0);
		for( int i = 0 ; i < pos ; i++)
		{
			key = keysArr[i];
			// Keys use Protocol's static byte order while the header uses BaseProtocol's. Each key
			// lands at offset 4 + 2i.
			Protocol.shortToByte(key, buffer, (NetHeader.SizeOf() + i*2));
		}
	}
	
	@Override
	public int SizeOf()
	{
		return 4 + (pos * 2); 
	}
	
	 @Override
	 public String Printf(byte [] src){
		  String s = null;
		  String sK = null;
		  s = head.Printf(src); 
		  byte [] t = new byte[3];
		  // The key count comes from src's length (e.g. 10 bytes give 3 keys) and is capped at
		  // five.
		  int sLen = (src.length - NetHeader.SizeOf()) / 2; 	  
		  if(sLen > 5) 
		  {
			  sLen = 5;
		  } 	  
		  for( int i = 0; i < sLen; i++){
			  System.arraycopy(src, i * 2 + NetHeader.SizeOf(), t, 0, 2);
			  t[2] = 0;
			  short shortV = Protocol.byteToShort(t);
			  sK = new String(Short.toString(shortV) + ",");
			  s = s + sK;
		  }

		  return s;
   }
}
