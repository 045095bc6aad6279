/*
 * load stores the id in one static field shared by the whole process, and both getters read that
 * field, so they return "" before any load or after a null load, never null.
 */
package com.iflytek.vaf.mobie;

/**
 * The device id from the TV's "init" answer. getLong is the id as the TV sent it; getShort is
 * its short form, the first 8 characters (the whole id when it is shorter).
 */
public class DeviceID {
	private static final int SHORT_LENGTH = 8;

	private static String gId = "";

	public static void load(String id) {
		gId = id == null ? "" : id;
	}

	public static String getShort() {
		return gId.length() > SHORT_LENGTH ? gId.substring(0, SHORT_LENGTH) : gId;
	}

	public static String getLong() {
		return gId;
	}
}
