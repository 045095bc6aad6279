/*
 * Header-only message with code 0x100c. Format writes the header at buffer offset 0, and SizeOf
 * and Printf cover only that header.
 */
package valrodex.protocol;

public class ACloseInputMethodPacket {
	public NetHeader head= new NetHeader((short)0,(short)0x100c);
	
	
	public void Format(byte[] buffer) {
		head.Format(buffer, 0);
		
	}
	public  int SizeOf() {
		return (head.SizeOf() );
	}
	
	public  String Printf(byte[] src) {
		String s0=head.Printf(src);
		return s0;	
	}
}
