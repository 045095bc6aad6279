/*
 * Packs a dotted IPv4 string into one long, eight bits per part.
 */
package util.comm;

public class ToolClass {

	/**
	 * Dotted IPv4 address as a number, used as a map key; anything else gives 0.
	 */
	public static long getStringIpToLong(String ip) {
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long value = 0;
		try {
			for (String part : parts) {
				value = (value << 8) | (Long.parseLong(part) & 0xFF);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
