package com.iflytek.resource;

/**
 * Stand-in for the speech engine's global settings (the speech SDK is not served by any
 * registry). showLog makes the stand-in recogniser log its steps; checkNetwork is kept only,
 * since the stand-in recogniser uses no network.
 */
public class MscSetting {
	private static boolean sShowLog = false;
	private static boolean sCheckNetwork = false;

	public static void setShowLog(boolean show) {
		sShowLog = show;
	}

	public static boolean isShowLog() {
		return sShowLog;
	}

	public static void setCheckNetwork(boolean check) {
		sCheckNetwork = check;
	}
}
