/*
 * Builds a user-agent string: the given base, or "VAF" when it is null or empty, followed by a
 * version token and a parenthesized config, device type and device ID block.
 */
package com.iflytek.vaf.mobie;

/**
 * 设置UA
 * 用户代理是HTTP协议中的一个字段，服务器借此识别浏览器、操作系统及版本等信息
 *
 */
public class UserAgent {
	/**
	 * 使用者信息数据 
	 */
	public static String extras = "";

	/**
	 * 扩充使用者信息数据 
	 * 
	 * @param defaultUA 使用者信息
	 * @return  扩充后的使用者信息
	 */
	public static String extend(String defaultUA)
	{
		String ua;
		if (defaultUA != null && defaultUA.length() > 0) {
			ua = defaultUA;
		}
		else {
			ua = "VAF";
		}
		// extras lands right after the device ID, inside the parentheses, with no separator added.
		ua +=
			" " +
			"VAF/" + Version.Major + "." + Version.Minor + "." + Version.Revision + " " +
			"(Config=" + MyManifest.getString("Name") + "; DeviceType=Mobile; DeviceID=" + DeviceID.getLong() + extras + ")";
		return ua;
	}
}
