/*
 * Stores and reads string values under a key in a named SharedPreferences file of the given
 * Activity. Mode 0 is private mode.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class ShPfDB
{
	private static final String LOG_TAG = "ShPfDB";
	private Activity mParent = null;
	
	public ShPfDB(Activity context)
	{
		mParent = context;
	}

	public void dbStore(String file, String key, String val)
	{		
		//使用SharedPreferences存储数据
		SharedPreferences settings = mParent.getSharedPreferences(file, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Each store also writes silentMode as true into the same file.
		editor.putBoolean("silentMode", true);
		editor.putString(key, val);
		// commit writes synchronously, so the value is on disk when the log line runs.
		editor.commit();
		
		Log.v(LOG_TAG, "dbStore success "+val);
	}
	
	public String dbRead(String file, String key)
	{		
		SharedPreferences settings = mParent.getSharedPreferences(file, 0);
		// The silentMode value is read and discarded.
		settings.getBoolean("silentMode", false);
		// Returns null when the key has never been stored.
		String ip = settings.getString(key, null);
		Log.v(LOG_TAG, "ToReadIPData success "+ip);
		return ip;
	}
};
