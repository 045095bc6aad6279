/*
 * Starts MultiService when the system reports boot completion, tagging the start intent with a
 * fixed action string.
 */
package com.selnolix.multiscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 
 * @Description: The purpose of this class is to receive and response the boot
 *               broadcast, to start the MultiService service.
 * 
 */
public class RemoteServiceBootReceiver extends BroadcastReceiver {
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	static final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Boot completed");
		// Any other action reaching this receiver is ignored.
		if (intent.getAction().equals(ACTION)) {
			Intent myintent = new Intent(context, MultiService.class);
			myintent.setAction("com.selnolix.multiscreen.mobileservice.multiservice");
			context.startService(myintent);
		}
	}

}
