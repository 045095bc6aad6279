/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.util.Log;

public class Debug {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
