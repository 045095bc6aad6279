/*
 * load overwrites all three static fields each time, so a shorter text resets the missing parts to
 * 0.
 */
package com.iflytek.vaf.mobie;

/**
 * The TV side's version from its "init" answer, a dotted text "Major.Minor.Revision". A part that
 * is missing or not a number reads as 0.
 */
public class Version {
	public static int Major = 0;
	public static int Minor = 0;
	public static int Revision = 0;

	public static void load(String version) {
		// " 2.10 " gives Major 2, Minor 10 and Revision 0; "2.x.3" gives 2, 0, 3; null gives all
		// zeros.
		String[] parts = version == null ? new String[0] : version.trim().split("\\.");
		Major = part(parts, 0);
		Minor = part(parts, 1);
		Revision = part(parts, 2);
	}

	private static int part(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
