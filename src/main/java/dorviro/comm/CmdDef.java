/*
 * Integer command codes for keep-alive packets, their acknowledgement and mouse press and release.
 */
package dorviro.comm;

public class CmdDef {
	public static final int ALIVEPACKET = 0x1000;
	public static final int ALIVEPACKETACK = 0x4001;
	
	public static final int MOUSEDOWN = 0x100D;
	public static final int MOUSEUP = 0x100E;
}
