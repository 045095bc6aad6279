/*
 * Holds shared constants: broadcast action and extra-key strings, integer message codes,
 * preference key names and mouse gesture thresholds. Code that exchanges these values must use the
 * same strings and numbers on both sides.
 */
package com.selnolix.MultiScreenAbroad.util;

public class Constant {
	
	/**
	 * Action strings are matched as exact text, so senders and receivers must use the spelling
	 * exactly as written here.
	 */
	public final static String STATE_ACTION = "andriod.tv.state.ack";
	public final static String CONNECT_ACTION = "andriod.tcp.connect.ack";
	public final static int ONE_SECOND_MILLS = 1000;
	
	
	public final static int STATE_UPDATE = 7;

    public final static String BROADCAST_STATE_ACK = "state_ack";
    public final static String BROADCAST_CONNECT_ACK = "connect_ack";

    public final static String CONNECTED_IP = "CONNECT_IP";
    public final static String SHARE_FLAG = "share_flag";
	
    public static final int STOP_DIR_SCAN=6;
    public static final int DEV_CONNECT_CODE = 50;
    public static final int CONNECT_CLOSE_CODE = 60;
    public static final int CONNECT_OPEN_CODE = 61;
    public static final int CONNECT_FAILED_CODE = 62;
    public static final int FIND_DEVICES = 80;
    public static final int SD_SCAN_FINISH = 83;
    public static final int DEVICE_REQUEST_CODE = 4;
    public static final int WIFI_REQUEST_CODE = 3;
   
	
    public static final String HELP = "help";   
	public static final String SAVE_CONN_IP = "connect_ip";
	public static final String SAVE_CONN = "connIP";
	public static final String SAVE_CONN_DEVNAME = "connect_name";
	
	public static final int MOUSE_FLING_MIN_DISTANCE = 30;
    public static final int MOUSE_FLING_MAX_DISTANCE = 30;
    /**
     * Not final, unlike the other fields, so any code can reassign it at run time.
     */
    public static float MOUSE_FIT_NUMBER = 1.1415926f;
}
