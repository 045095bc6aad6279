/*
 * Turns the Wi-Fi address WifiManager reports as an int into dotted text.
 */
package com.selnolix.MultiScreenAbroad.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkManagerUtil {

	/**
	 * The dotted IPv4 address of the Wi-Fi interface ("0.0.0.0" when not connected).
	 */
	public static String getWiFiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
