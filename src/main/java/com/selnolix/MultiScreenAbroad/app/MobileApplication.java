/*
 * Application object that holds state shared across the app's screens and wires up background work
 * at start. onCreate optionally triggers a media scan, acquires locks through InitClient,
 * registers broadcast receivers and loads sharing and auto-connect settings from preferences.
 * Screens store their Handlers and the current Activity in its fields, and the send helpers build
 * Messages and deliver them to those Handlers. onTerminate releases the locks, unregisters
 * receivers and unbinds the remote service.
 */
package com.selnolix.MultiScreenAbroad.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Device.media.Audio;
import com.selnolix.multiscreen.mobile.Device.media.Image;
import com.selnolix.multiscreen.mobile.Device.media.MediaCloudActivity;
import com.selnolix.multiscreen.mobile.Device.media.Video;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.Home.SettingActivity;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.vlc.VLCApplication;

public class MobileApplication extends VLCApplication{
	private static final String TAG = "MobileApplication";
	public static boolean bShareDevice = false;
	/**
	 * Updated by MultiServiceManager.searchDevices when the connected server's IP shows up in a
	 * search.
	 */
	public static short connectDeviceVersion = 0;
	/**
	 * Static per-media lists of directory, file and current entries, each row a HashMap; they live
	 * as long as the process, independent of this instance.
	 */
	public static  List<HashMap<String, Object>> videoDirList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> musicDirList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> photoDirList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> videoFileList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> musicFileList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> photoFileList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> videoCurList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> musicCurList = new ArrayList<HashMap<String,Object>>();
	public static  List<HashMap<String, Object>> photoCurList = new ArrayList<HashMap<String,Object>>();
	public static ArrayList<Image> photoShareFileList = new ArrayList<Image>() ;      //图片分享列表
	public static ArrayList<Audio> musicShareFileList = new ArrayList<Audio>() ;      //音乐分享列表
	public static ArrayList<Video> videoShareFileList = new ArrayList<Video>() ;      //视频分享列表
	public static boolean mIsShareFlag= false;  //分享标志 

	
	public boolean bIsAutoConnect;
	
	
	
	/**
	 * Set by screens through setCurActivity; sendUpdateMsg routes by its runtime type.
	 */
	private Activity curActivity;
	/**
	 * Each Handler stays null until its screen assigns it; sendTabMsg and the sendTab*Msg helpers
	 * drop the message when theirs is null.
	 */
	public Handler mHomeHandler;
	public Handler mMediaHandler;
	public Handler mPlugHandler;
	public Handler mSettingHandler;
	public Handler mTabAudioHandler;
	public Handler mTabVideoHandler;
	public Handler mTabImageHandler;
	public boolean isScanDir = false;
	public boolean hasHome = false;
	public boolean bIsWiFiOpen = false;
	public boolean bTvSharing = false;
	public boolean sendServer[] = {false, false, false, false, false, false, false};
	public UpdateConnectionReceiver updateConnectionReceiver;
	public ScanSdReceiver scanSdReceiver;
	public String deviceNameSaved;
	
	private InitClient initClient;

	@Override
	public void onCreate() {
		super.onCreate();
		CLog.d("---Mobile Application onCreate---");
		
		// API level 16 and below only: the ACTION_MEDIA_MOUNTED broadcast sent by scanSdCard asks
		// the media scanner to rescan external storage, and newer versions no longer let apps send
		// it.
		if(Build.VERSION.SDK_INT <= 16){ //SDK 版本小于4.2
			scanSdCard();
		}

		// Created before the receivers and the init call, and kept so onTerminate releases the
		// same locks.
		initClient = new InitClient(this);

		toRegisterReceiver();
		
		// Both calls target the calling main thread, once implicitly and once by its own tid.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		android.os.Process.setThreadPriority(android.os.Process.myTid(),  android.os.Process.THREAD_PRIORITY_FOREGROUND);

		// 初始化应用
		initClient.init();

		// When sharing is on, any file left at WriteXml.filePath1 is deleted at each start.
		bShareDevice = SharePreManager.GetIsshare(this);
		bIsAutoConnect = SharePreManager.GetAutoConnect(this);
		
		if(bShareDevice)
		{
			File fT = new File(WriteXml.filePath1);
			if(fT.exists())
				fT.delete();
		}
		
	}
	
	public void setCurActivity(Activity activity){
		curActivity = activity;
	}
	
	public Activity getCurActivity(){
		return curActivity;
	}
	
	public void setHomeHandler(Handler handler){
		this.mHomeHandler = handler;
		
	}
	
	/**
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v(TAG, "---onTerminate---");
		// Releases the locks first, then the receivers, then unbinds the remote service through
		// the singleton.
		initClient.destory();
		unregisterReceiver();
		MultiServiceManager.getInstance(this).toStopServices();
	}
	
	
	public void toRegisterReceiver(){
		Log.v(MobileApplication.TAG,"---toRegisterReceiver");
		updateConnectionReceiver = new UpdateConnectionReceiver(this);
		IntentFilter filter = new IntentFilter();
		// 自定义广播接收，更新连接状态
		filter.addAction("andriod.tcp.connect.ack");
		filter.addAction("andriod.tv.state.ack");
		registerReceiver(updateConnectionReceiver, filter);
		
		// 扫描本地视屏，音乐，图片广播
		scanSdReceiver = new ScanSdReceiver(this);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner-finished broadcast carries a file: URI, and an intent with data only matches
		// a filter that names its scheme, so without this line ScanSdReceiver would never run.
		filter1.addDataScheme("file");
		registerReceiver(scanSdReceiver, filter1);

		// 播放库缺失时 tvScreen、GestureAnalyse 发出的下载广播
		registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				// Any broadcast with the download.vlclib action starts the library download thread
				// with this application as context.
				org.videolan.vlc.ApkDownThd.execThread(MobileApplication.this);
			}
		}, new IntentFilter("com.selnolix.multiscreen.mobile.MultiScreen.download.vlclib"));
	}
	
	/**
	 * Null checks plus resetting the fields make a second call do nothing; the inner calls resolve
	 * to Context.unregisterReceiver because they pass a receiver.
	 */
	public void unregisterReceiver(){
		if(updateConnectionReceiver != null){
			unregisterReceiver(updateConnectionReceiver);
			updateConnectionReceiver = null;
		}
		
		if(scanSdReceiver != null){
			unregisterReceiver(scanSdReceiver);
			scanSdReceiver = null;
		}
	}
	
	
	/**
	 * Sends code 50 to mPlugHandler, and only while mIsShareFlag is true.
	 */
	public void sendPlayMsg(){
		Message msg = new Message();
		if(mIsShareFlag)
		{
			msg.what = 50;
			mPlugHandler.sendMessage(msg);
		}
	}
	
	public void sendTabMsg(int what){
		Log.v(MobileApplication.TAG, "what="+what);
		Message msg = new Message();
		if(mMediaHandler != null){
			msg.what = what;
			mMediaHandler.sendMessage(msg);
		}
	}
	/**
	 * A fresh Message each call, since a sent Message must not be reused; obj keeps its default
	 * null when no object is given.
	 */
	public void sendTabAudioMsg(int what,Object obj){
		Message msg = new Message();
		if(mTabAudioHandler != null){
			msg.what = what;
			if(obj != null)
				msg.obj = obj;
			mTabAudioHandler.sendMessage(msg);

		}
	}
	public void sendTabImageMsg(int what,Object obj){
		Message msg = new Message();
		if(mTabImageHandler != null){
			msg.what = what;
			if(obj != null)
				msg.obj = obj;
			mTabImageHandler.sendMessage(msg);
		}
	}
	public void sendTabVideoMsg(int what,Object obj){
		Message msg = new Message();
		if(mTabVideoHandler != null){
			msg.what = what;
			if(obj != null)
				msg.obj = obj;
			mTabVideoHandler.sendMessage(msg);
		}
	}

	
	/**
	 * Delivers to the Handler of whichever of the three screens is current; with any other
	 * Activity, or a missing Handler, the message is dropped.
	 */
	public void sendUpdateMsg(Message msg){
		if(curActivity instanceof HomeActivity){
			if(mHomeHandler != null){
				mHomeHandler.sendMessage(msg);
			}
		}else if(curActivity instanceof MediaCloudActivity){
			if(mMediaHandler != null){
				mMediaHandler.sendMessage(msg);
			}
		}else if(curActivity instanceof SettingActivity){
			if(mSettingHandler != null){
				mSettingHandler.sendMessage(msg);
			}
		}
	}
	
	
	/** 扫描SD卡 **/
	private void scanSdCard(){
		CLog.d("---scanSdCard---");
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	
}
