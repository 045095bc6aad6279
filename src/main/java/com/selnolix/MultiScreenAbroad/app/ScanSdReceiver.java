/*
 * Receiver registered by MobileApplication that, when the media scanner finishes, sends code 83 to
 * the media screen's Handler. It drops the message when that screen has not set one, and ignores
 * every other action.
 */
package com.selnolix.MultiScreenAbroad.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

/**
 * 扫描 SDCARD广播接收者
 *
 */
public class ScanSdReceiver extends BroadcastReceiver{
	private final String TAG = "ConnectionReceiver";
	private MobileApplication application;
	
	public ScanSdReceiver(Application app){
		this.application = (MobileApplication)app;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e(TAG, "---onReceive:" + action );
		if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){
			Message msg = new Message(); 
            msg.what = 83;
            if(application.mMediaHandler != null){
            	application.mMediaHandler.sendMessage(msg);
            }
		}
	}
}
