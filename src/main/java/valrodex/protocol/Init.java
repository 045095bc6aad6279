/*
 * Builds and prints a four-byte, header-only packet of type 0x0212 with payload length zero.
 */
package valrodex.protocol;

public class Init {
	public NetHeader head;

	
	
	public Init(){
		head = new NetHeader((short)0, (short)0x0212);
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
