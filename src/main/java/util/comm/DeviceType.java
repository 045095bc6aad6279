/*
 * Integer codes for device kinds: mobile, PC and TV.
 */
package util.comm;

public class DeviceType {
	// 移动设备命令集定义
	public static final int DEV_MOBILE = 0x00000100;
	// PC设备命令集定义
	public static final int DEV_PC = 0x00000200;
	// TV设备命令集定义
	public static final int DEV_TV = 0x000002ff;
}
