/*
 * Singleton that starts and binds the app's remote multiscreen service and turns its device list
 * into DeviceInfo objects. getInstance must be called first, since it stores the application that
 * every other method uses. Binding is asynchronous: toStartSerives returns at once, and the
 * connection callback later fills the static multiService and sends code 80 to the plug screen's
 * Handler. searchDevices then parses the service's device string into two static lists split by
 * device type, which callers read live through the getters.
 */
package com.selnolix.MultiScreenAbroad.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.MultiScreen.CTools;
import com.selnolix.multiscreen.service.DeviceInfo;
import com.selnolix.multiscreen.service.IMultiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiServiceManager {

	private final String TAG = "MultiServiceManager";
	/**
	 * Static and replaced on each getInstance call, so the last Application passed is the one
	 * used.
	 */
	private static MobileApplication application; // Application

	private static MultiServiceManager instance; // 管理实例
	
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; while null, the methods
	 * below skip the service or start a new bind.
	 */
	public static IMultiService multiService;
	public static List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    public static List<DeviceInfo> otherDeviceInfos = new ArrayList<DeviceInfo>();

	/** 本地服务连接 **/
	private MultiServiceConnection serviceConnection;

	private final String MOBILE_SERVICE_COMPONENT = "com.selnolix.multiscreen.mobileservice.multiservice";

	// 构造方法
	public MultiServiceManager() {

	}

	public static MultiServiceManager getInstance(Application target) {
		// 获得Application
		application = (MobileApplication) target;
		if (instance == null) {
			instance = new MultiServiceManager();
		}
		return instance;
	}
	
	/**
	 * 返回远程服务
	 */
	public IMultiService getMultiService() {
		// On the first call this still returns null: the bind started by toStartSerives completes
		// later on the main thread, so callers must handle null and ask again.
		if (multiService != null) {
			return multiService;
		} else {
			CLog.d(TAG, "---getMultiService start service again---");
			this.toStartSerives();
			return multiService;
		}

	}

	/***
	 * 启动服务
	 */
	public void toStartSerives() {
		CLog.d("MultiServiceManager, toStartSerives");
		if (multiService == null) {
			// An action intent restricted to this app's own package, because service intents must
			// be explicit from API 21.
			Intent multiServiceIntent = new Intent(MOBILE_SERVICE_COMPONENT);
			multiServiceIntent.setPackage(application.getPackageName());
			if (serviceConnection == null)
				serviceConnection = new MultiServiceConnection();

		
			// Starting before binding keeps the service alive after unbinding; toStopServices only
			// unbinds.
			application.startService(multiServiceIntent);
			if (application.bindService(multiServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
				CLog.d("MultiServiceManager,--- bind MultiService succeed");
			else
				CLog.d("MultiServiceManager,--- bind MultiService failed");

		}
	}

	/***
	 * 关闭服务
	 */
	public void toStopServices() {
		if (serviceConnection != null) {
			application.unbindService(serviceConnection);
			CLog.d("MultiServiceManager,--- toStopServices");
		}
	}

	/**
	 * 关闭连接
	 */
	public void closeTcpClient() {
        try {
			// Closes the device connection only when the service reports one open; a
			// RemoteException is logged and ignored.
			if (multiService != null
					&& multiService.isDevConnect()) {
				multiService.closeDevConnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	//返回设备列表到 UDP 搜索设备
	public List<DeviceInfo> getDeviceInfos(){
		// Returns the shared list itself, so a later searchDevices clears and refills what the
		// caller holds.
		return deviceInfos;
	}
	
	// 返回设备列表到 UDP 搜索设备
	public List<DeviceInfo> getOtherDeviceInfos(){
		return otherDeviceInfos;
	}
	
	/**
	 * 发出搜索设备指令，获得设备信息列表
	 */
	public void searchDevices() {
		try {
			if (multiService != null) {

				// Both lists are emptied first, so a search that stops early still leaves no stale
				// devices.
				if (!deviceInfos.isEmpty())
					deviceInfos.clear();
                if (!otherDeviceInfos.isEmpty())
                    otherDeviceInfos.clear();
					
				String devString = multiService.getListenDevice();
				CharSequence[] ips = CTools.GetFormatIPList(devString);

				if (ips != null) {
					for (CharSequence ipT : ips) {
						Log.d(TAG, "item"+ Arrays.toString(ips));
						// Skips null entries, entries containing <R> or <Q>, and a lone "|"
						// separator.
						if(ipT == null || String.valueOf(ipT).contains("<R>") || String.valueOf(ipT).contains("<Q>") ||ipT.equals("|"))
							continue;

							String devInfo = String.valueOf(ipT);
							Log.e(TAG, "--- str: " + devInfo);
							int atIndex =devInfo.indexOf("@"); // @分隔的位置
							int powIndex = devInfo.indexOf("#"); // #分隔的位置
							int dashIndex = devInfo.indexOf("-"); // -分隔的位置

							String IP = devInfo.substring(0, atIndex);
							int version0 = Integer.parseInt(devInfo.substring(atIndex+1, powIndex));
							int type0 = Integer.parseInt(devInfo.substring(powIndex+1, dashIndex));

							// Narrowed to short, so values above 32767 wrap; 40000 becomes -25536.
							short version = (short) version0;
							short type = (short) type0;

							String strName = devInfo.substring(dashIndex + 1, devInfo.length()).trim();

							DeviceInfo tempinfo = null;
							tempinfo = new DeviceInfo(IP, version, type, strName);
						
								// Types 256 and 512 go to otherDeviceInfos and 767 to deviceInfos;
								// any other type is dropped.
								if( 256 == type || 512 == type){
                                    
                                    //出现重复deviceInfo时停止解析
                                    for(int k=0; k<otherDeviceInfos.size(); k++){
                                        if(otherDeviceInfos.get(k).getIp().equals(IP)){
                                            // The lists were cleared at the start, so a match
                                            // means this one reply named the IP twice; returning
                                            // also abandons the remaining entries.
                                            return;
                                        }
                                    }
                                    
                                    if(otherDeviceInfos.add(tempinfo))
                                             Log.e(TAG,"otherDeviceInfos add succeed:" + tempinfo.getIp() + "@" + tempinfo.getModel() + "@" + tempinfo.getType() + "@" + tempinfo.getVersion());
                                    else
                                             Log.e(TAG,"otherDeviceInfos add failed");
								}else if(767 == type){
                                    
                                    //出现重复deviceInfo时停止解析
                                    for(int k=0; k<deviceInfos.size(); k++){
                                        if(deviceInfos.get(k).getIp().equals(IP)){
                                            return;
                                        }
                                    }
                                    
                                    if(deviceInfos.add(tempinfo))
                                            Log.e(TAG,"deviceInfos add succeed:" + tempinfo.getIp() + "@" + tempinfo.getModel() + "@" + tempinfo.getType() + "@" + tempinfo.getVersion());
                                    else
                                            Log.e(TAG,"deviceInfos add failed");
                                    // The connected TV's version, also after a connect made before this search.
                                    if (IP.equals(multiService.getConnSvrIP()))
                                            MobileApplication.connectDeviceVersion = version;
								}

					}
				}
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private class MultiServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
			// asInterface gives a direct object for an in-process service and a proxy otherwise.
			multiService = IMultiService.Stub.asInterface(paramIBinder);

			if (multiService != null) {
				//发送handler消息，给设备搜索界面进行搜索设备
				if(application.mPlugHandler != null){
					application.mPlugHandler.sendEmptyMessage(80);
				}
				Log.v(TAG, "multiService :" + multiService);
				try {
					Log.v(TAG, "multiService : devices "+ multiService.getListenDevice());
				} catch (RemoteException e) {
					Log.v(TAG, "multiService : fail to find device");
					e.printStackTrace();
				}
			} else {
				Log.v(TAG, "multiService : null");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName paramComponentName) {
			// Called when the service process dies; clearing the field makes the next
			// getMultiService start and bind again.
			multiService = null;
		}
	}

}
