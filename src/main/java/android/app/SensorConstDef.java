/*
 * Collects shared constants: preference and cache names built from the PACKET_ADDR prefix,
 * broadcast keys, numeric ids, ports, menu ids and gesture distance thresholds.
 */
package android.app;

public class SensorConstDef {

	public static final String TEST_IPADDR = "127.0.0.1";
    public static final String PACKET_ADDR = "andriod.app";
    /**
     * Concatenated at class init, giving "andriod.app.IpCache"; PREFS_NAME below is built from the
     * same prefix.
     */
    public static final String IPCACHE_NAME = PACKET_ADDR + ".IpCache";
    public static final String PREFS_NAME = PACKET_ADDR + ".PrefsFile";
    public static final String PREFS_ADDR = "IPADDR";
    public static final String CACHE_ADDR = "CACHEIPADDR";
    public static final String PREFS_STATE = "IPSTATE";
    
    /**
     * Same string as the extra key that SensorDataService.sendBroadMsg attaches to its broadcasts.
     */
    public static final String BROADCAST_ACK = "Ack";
    public static final String BROADCAST_CONNECT_ACK = "connect_ack";

    /**
     * Ids are not unique across names: PCREMOTE_ID, TVREMOTE_ID and BESTLOGIN_ID all equal 2.
     */
    public final static int VNC_ID        = 1;
    public final static int PCREMOTE_ID   = 2;
    public final static int PPLIVELOGIN_ID= 1;
    public final static int TVREMOTE_ID   = 2;
    public final static int PPLIVE_ID     = 3;
    public final static int BEST_ID       = 4;
    public final static int BESTLOGIN_ID = 2;
    public final static int FILESHARE_ID     = 5;
    
    /**
     * Matches SensorDataService's private TCP_PORT, the port its connections use.
     */
    public final static int TVREMOTE_PORT = 8001;
    public final static int FILESHARE_PORT = 8002;

    public static final int MENU_HELP = 2;
    public static final int MENU_SEARCH = 3;
    public static final int MENU_SETTINGS = 4;
    public static final int MENU_INPUTMETHOD = 5;
    
    public static final int MOUSE_FLING_MIN_DISTANCE = 30;
	public static final int MOUSE_FLING_MAX_DISTANCE = 30;
	public static final int WHEEL_FLING_MIN_DISTANCE = 2;
	public static final int WHEEL_FLING_MAX_DISTANCE = 4;
	public static final int FLING_MIN_DISTANCE = 16;
	public static final int FLING_MIN_VELOCITY = 16;

	public static final int REQUEST_CODE = 1;
	/**
	 * Not final, unlike the rest, so any code can reassign it at runtime.
	 */
	public static float MOUSE_FIT_NUMBER = 1.1415926f;
}
