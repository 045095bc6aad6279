/*
 * Builds and prints a header-only packet of type 0x3000. SizeOf is static because the size is
 * fixed at four bytes.
 */
package valrodex.protocol;

public class Login {
	public NetHeader head;
	
	public Login(){
		head = new NetHeader((short)0, (short)0x3000);
	}
	
	public void Format(byte[] buffer){
			head.Format(buffer, 0);
	}
	
	
  public static int SizeOf(){
	  int s = NetHeader.SizeOf();
	  return(s);
  }
  
  public String Printf(byte [] src){
	  String s = null;
	  s = head.Printf(src);
	  return s;
  }
}
