/*
 * Builds and prints a header-only packet of type 0x2000, four bytes long with a zero length field.
 */
package valrodex.protocol;

public class MediaShare {
	public NetHeader head;

	
	public MediaShare()	{
		head = new NetHeader((short)0, (short)0x2000);
	}
	
	public void Format(byte[] buffer)	{
			head.Format(buffer, 0);
	}
	
  public int SizeOf() {
	  return NetHeader.SizeOf();
  }
	
  public String Printf(byte [] src) {
	  String s = null;
	  s = head.Printf    ( src);   
	  return s;
  }
}
