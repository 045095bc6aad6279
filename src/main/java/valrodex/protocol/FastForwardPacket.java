/*
 * Builds and prints a header-only packet of type 0x0206 whose zero length field means no payload
 * follows.
 */
package valrodex.protocol;

public class FastForwardPacket 
{
	public NetHeader head;
	
	public FastForwardPacket()
	{
		head = new NetHeader((short)0, (short)0x0206);
	}
	
	public void Format(byte[] buffer)
	{
		head.Format(buffer, 0);		
	}
	
	public int SizeOf()
	{
		return NetHeader.SizeOf();
	}
	
	public String Printf(byte [] src)
	{
		  String s = null;
		  s = head.Printf( src);   
		  return s;
	}
}
