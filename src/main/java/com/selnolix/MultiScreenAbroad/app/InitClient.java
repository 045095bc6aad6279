/*
 * Keeps the CPU and Wi-Fi awake for the app and manages a cache directory on external storage.
 * init acquires a partial wake lock and a Wi-Fi lock, and destory releases both. createCacheDir
 * sets the cache field that clearCacheFiles needs; without it, clearing does nothing.
 */
package com.selnolix.MultiScreenAbroad.app;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;

public class InitClient {

	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private WifiManager wifiManager;
	private Context context;
	private File cache;

	public InitClient(Context target) {
		this.context = target;
		
	}
	
	/**
	 * 初始化
	 * */
	public void init() {
		// 获取电源锁，保持CPU运行
		this.acquireWakeLock();
		// 创建WifiLock
		this.acquireWiFiLock();
	}
	/**
	 * 关闭
	 * */
	void destory() {
		releaseWakeLock();
		releaseWifiLock();
	}
	
	public void createCacheDir(){
		cache = new File(Environment.getExternalStorageDirectory(), "multiscreen/cache");
		if(!cache.exists()){
			cache.mkdirs();
		}
	}
	
	/**
	 * Deletes the directory's direct entries, then the directory itself; resetting the field makes
	 * later calls do nothing until createCacheDir runs again.
	 */
	public void clearCacheFiles(){
		if(cache != null){
			File files[] = cache.listFiles();
			if(files != null){
				for(File file : files){
					file.delete();
				}
			}
			cache.delete();
			cache = null;
		}
	}

	// 创建 PowerLock 实例
	private void acquireWakeLock() {
		// The lock object is created once and reused; each acquire carries a 600000 ms
		// (10*60*1000) timeout, after which the lock releases itself.
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wake_lock_key");
		}
		// 10分钟后自动释放
		wakeLock.acquire(10 * 60 * 1000L);
	}
	// 释放电源锁
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	// 创建 WifiLock 实例
	private void acquireWiFiLock() {
		if (wifiLock == null) {
			if (wifiManager == null) {
				wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
			wifiLock = wifiManager.createWifiLock("wifi_lock");
		}
		// Wi-Fi locks are reference-counted by default, so each acquire needs its own release.
		wifiLock.acquire();
	}

	// 释放wifiLock
	private void releaseWifiLock() {
		if (wifiLock != null) {
			// 释放wifiLock
			wifiLock.release();
			wifiLock = null;
		}
	}

}
