/*
 * Header-only message with code 0x1000. Format writes the header at buffer offset 0, and SizeOf
 * and Printf cover only that header.
 */
package valrodex.protocol;

/*
 * 心跳检测包
 */
public class AlivePacket {
	
	public NetHeader head= new NetHeader((short)0,(short)0x1000);
	
	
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
