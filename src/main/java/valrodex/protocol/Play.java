/*
 * Builds and prints a header-only packet of type 0x0202 with zero payload length, four bytes long.
 */
package valrodex.protocol;

public class Play {
	public NetHeader head;

	
	
	public Play(){
		head = new NetHeader((short)0, (short)0x0202);
	}
	
	public void Format(byte[] buffer){
		head.Format(buffer, 0);
	}
	
	
  public int SizeOf(){
	  return NetHeader.SizeOf();
  }
	
	 public String Printf(byte [] src){
		  String s = null;
		  s = head.Printf(src);   
		  return s;
   }
}
