/*
 * Encodes and prints a message with no payload, so its size, encoding and printout come from
 * NetHeader alone.
 */
package valrodex.protocol;

public class UnInit {
	/**
	 * 公共包头
	 */
	public NetHeader head = new NetHeader((short) 0,
			(short) 531);
	
	public UnInit()
    {
    }
	
	public void Format(byte[] buffer)
	{
		int nOffset = 0;
		
		/* 包头 */
		head.Format(buffer, nOffset);
	}
	
	/**
	 * Static, so callers can size a buffer before constructing an instance.
	 */
	public static int SizeOf()
	{
		int nLength = 0;
		
		nLength = NetHeader.SizeOf();
		
		return nLength;
	}
	
	public String Printf(byte[] src)
	{
		String s = "";
		
		/* 包头 */
		s = head.Printf(src);
		
		return s;
	}
}
