/*
 * Turns a level string into the matching Android log call, adds one-call shortcuts for each level,
 * and offers a plain console print.
 */
package dorviro.log;

public class CLog {
	public final static String ERROR = "error";
	public final static String WARN = "warn";
	public final static String INFO = "info";
	public final static String DEBUG = "debug";
	public final static String VERBOSE = "verbose";

	public CLog() {
	}

	/**
	 * Compares type against the constants with equals, so a null type throws and an unrecognised
	 * string logs nothing.
	 */
	public static void Log(String type, String title, String msg) {
		if (type.equals(VERBOSE))
			android.util.Log.v(title, msg);
		else if (type.equals(DEBUG))
			android.util.Log.d(title, msg);
		else if (type.equals(INFO))
			android.util.Log.i(title, msg);
		else if (type.equals(WARN))
			android.util.Log.w(title, msg);
		else if (type.equals(ERROR))
			android.util.Log.e(title, msg);
	}

	public static void iLog(String title, String msg) {
		Log(INFO, title, msg);
	}
	public static void vLog(String title, String msg) {
		Log(VERBOSE, title, msg);
	}
	public static void eLog(String title, String msg) {
		Log(ERROR, title, msg);
	}
	public static void dLog(String title, String msg) {
		Log(DEBUG, title, msg);
	}
	public static void wLog(String title, String msg) {
		Log(WARN, title, msg);
	}

	/**
	 * Prints to standard output instead of the Android log, so the message has no tag or level.
	 */
	public static void Log(String msg) {
		System.out.println(msg);
	}
}
