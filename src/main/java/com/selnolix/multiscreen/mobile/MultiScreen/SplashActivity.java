/*
 * Runs startup work on launch and moves straight on to the next screen. It creates the cache
 * directory through InitClient, marks hasHome on the application, starts the services through
 * MultiServiceManager and records the Wi-Fi state. If SharePreManager reports the help flag as
 * set, it opens HomeActivity. Otherwise it deletes the two WriteXml files if they exist and opens
 * UserGuideActivity. It then finishes so the splash is not kept on the back stack.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.InitClient;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.Home.UserGuideActivity;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;

import java.io.File;

public class SplashActivity extends Activity
{
	private InitClient initClient;
	private static final String TAG = "SplashActivity";
	MobileApplication mobileApplication;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		CLog.d(TAG, "---onCreate---");

		mobileApplication = (MobileApplication) getApplication();

		initClient = new InitClient(this);
		initClient.createCacheDir();
		mobileApplication.hasHome = true;
		// Services are started on every launch, before the next screen is chosen, so both routes
		// start with them running.
		MultiServiceManager.getInstance(mobileApplication).toStartSerives();
		setWifiState();

		Intent intent = new Intent();
		if(SharePreManager.getHelpIsOpen(this))
		{
			intent.setClass(this, HomeActivity.class);
		}
		else
		{
			// The two XML files are removed only on the user-guide route; the HomeActivity route
			// leaves them in place.
			File file=new File(WriteXml.filePath);
			if (file.exists())
			{
				file.delete();
			}
			File file1=new File(WriteXml.filePath1);
			if (file1.exists())
			{
				file1.delete();
			}
			intent.setClass(this, UserGuideActivity.class);
			
		}
		startActivity(intent);
		finish();
	}
	
	private void setWifiState()
	{
		WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The flag is set true only when Wi-Fi is enabled and its state is WIFI_STATE_ENABLED; if
		// isWifiEnabled is true but the state differs, bIsWiFiOpen keeps its previous value.
		if(wm.isWifiEnabled())
		{
			if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				mobileApplication.bIsWiFiOpen = true;
			}
		}
		else
			mobileApplication.bIsWiFiOpen = false;
	}
}
