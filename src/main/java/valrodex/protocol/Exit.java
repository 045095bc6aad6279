/*
 * Builds and prints a header-only packet of type 0x2004 with zero payload length, four bytes long.
 */
package valrodex.protocol;

public class Exit {
	public NetHeader head;

	
	
	public Exit(){
		head = new NetHeader((short)0, (short)0x2004);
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
