/*
 * Downloads a CPU-specific library package over HTTP on a background thread, shows its progress in
 * a status-bar notification, and then opens the system package installer on the saved file.
 * execThread picks the URL from the CPU version that LibVLC reports and keeps a single static
 * thread instance. It starts that thread only when the library is not yet present. run calls
 * downloadFile, which pushes percentage updates into the custom notification view built in the
 * constructor, and then either calls installApk or posts a final text notice.
 */
package org.videolan.vlc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.selnolix.MultiScreenAbroad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownThd extends Thread {
	private Context mContext;
	private String mDownloadUrl;
	private String mApkPath = "/sdcard/update";
	private String mApkName = "lib.apk";
	/**
	 * Read from the system property "multiscreen.download.host", with the built-in default used
	 * when the property is unset.
	 */
	private static final String DOWN_HOST = System.getProperty("multiscreen.download.host", "https://tv.vendor.example");

	private NotificationManager mNotifManager; // 上方的notify 通知管理栏
	private RemoteViews mContentView; // notify的显示内容视图对象
	private Notification mDownNotification; // notify 对象
	private PendingIntent mDownPendingIntent; // pendingIntent 对象

	private boolean mRunFlag = false;
	/**
	 * Used only by the final text notice; progress updates are posted under R.id.downLoadIcon, so
	 * the two appear as separate entries.
	 */
	private int mNotifyID = 21906;

	private static ApkDownThd mThis = null;

	/** 交个线程类处理 */
	public static void execThread(Context context) {
		// A Thread can be started only once, so a finished instance is replaced by a new one.
		if (null == mThis || !mThis.isAlive()) { // 线程结束后不能再次 start，重新创建
			if (false == LibVLC.getLibPath())
				return;

			// Version 7 gets the armv7 package unless NEON is present, in which case nothing is
			// downloaded. Version 6 picks the fpu or plain armv6 package by mWithFpu, and version
			// 5 gets armv5. Any other value returns without creating a thread.
			int cpu_ver = LibVLC.getCpuVer();
			String url;
			switch (cpu_ver) {
			case 7:
				if (LibVLC.mWithNeon) return; // neon 平台不下载lib包
				url = DOWN_HOST + "/download/kp_lib_armv7.apk";
				break;
			case 6:
				if (LibVLC.mWithFpu) // fpu
					url = DOWN_HOST + "/download/kp_lib_armv6_fpu.apk";
				else // novfp
					url = DOWN_HOST + "/download/kp_lib_armv6.apk";
				break;
			case 5:
				url = DOWN_HOST + "/download/kp_lib_armv5.apk";
				break;
			default:
				return;
			}
			
			mThis = new ApkDownThd(context, url);
		}
		
		// An alive instance reaches here too; execDownload relies on mRunFlag to avoid calling
		// start a second time.
		mThis.execDownload();
	}

	public ApkDownThd(Context context, String downloadUrl) {
		mContext = context;
		mDownloadUrl = downloadUrl;

		initNotify();
	}

	/** 启动线程 */
	private void execDownload() {
		if (false == LibVLC.isLibExist()) {
			if (false == mRunFlag) {
				start();
				Log.d("glh", "ApkDownThd.start()");
			}
		}
	}

	/** 下载 */
	@Override
	public void run() {
		File saveFilePath;

		Log.d("glh", "----- thread enter");
		mRunFlag = true;
		try {
			// The do/while(false) runs its body exactly once.
			do {
				File dir = new File(mApkPath);
				if (!dir.exists()) dir.mkdirs();

				saveFilePath = new File(mApkPath + File.separator + mApkName);
				
				// If installApk throws, control jumps to the catch and no end notice is posted.
				boolean downSuc = downloadFile(mDownloadUrl, saveFilePath);
				if(downSuc) {
					installApk(saveFilePath);
					endNotify(true);
				} else {
					endNotify(false);
				}
			} while (false);
		} catch (Exception e) {
			Log.e("glh", "run() catch Exception:", e);
		}

		mRunFlag = false;
		Log.d("glh", "----- thread quit");
	}

	/** 下载文件 */
	boolean downloadFile(String downloadUrl, File saveFilePath) {
		boolean downSuc = false;
		URL url;
		HttpURLConnection conn;
		InputStream is;
		FileOutputStream fos;

		try {
			url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			if(null == conn) return false;
			// Only the read timeout is set; the connect timeout keeps its default.
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// Any other status returns false without creating the file.
			if (200 == conn.getResponseCode()) {
				is = conn.getInputStream();
				fos = new FileOutputStream(saveFilePath);
				byte[] buffer = new byte[1460];
				int fileSize = conn.getContentLength();
				int downFileSize = 0;
				int tempProgress = -1;
				while (true) {
					int readNum = is.read(buffer);
					if (readNum == -1) {
						break;
					}
					fos.write(buffer, 0, readNum);
					downFileSize += readNum;
					// Example: with a content length of 2,000,000, after 1,000,000 bytes the
					// progress is 50. The notification is refreshed only when this integer
					// changes.
					int progress = (int) (downFileSize * 100d / fileSize);
					if (tempProgress != progress) {
						updateNotifyProgress(progress);
						tempProgress = progress;
					}
				}
				fos.flush();
				fos.close();
				is.close();
				downSuc = true;
			}
		} catch (Exception e) {
			Log.e("glh", "downloadFile catch Exception:", e);
		}
		return downSuc;
	}

	/** 安装 */
	void installApk(File file) {
		Intent intent = new Intent();
		// Needed because mContext may be a non-Activity context, which cannot start an activity
		// without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行动作
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// 执行的数据类型
		mContext.startActivity(intent);
	}

	/** 通知栏初始化 */
	void initNotify() {
		mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mContentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
		mContentView.setImageViewResource(R.id.downLoadIcon, android.R.drawable.stat_sys_download);

		// Built from an empty Intent with request code 0 and shared by both the progress and
		// completion notifications.
		mDownPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
		mDownNotification = new Notification(android.R.drawable.stat_sys_download, "notif_down_file", System.currentTimeMillis());
		mDownNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mDownNotification.contentView = mContentView;
		mDownNotification.contentIntent = mDownPendingIntent;
	}

	/** 通知栏结束 */
	void endNotify(boolean bSuccess) {
		// Picks one of two fixed message strings depending on the outcome.
		if (bSuccess) {
			textNotify("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0633\u0279\ufffd");
		} else {
			textNotify("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
	}

	/** 通知栏文程提示 */
	void textNotify(String text) {
		// A fresh Notification with the done icon is built each call; its title and body are both
		// set to the same text.
		Notification ntf = new Notification(android.R.drawable.stat_sys_download_done, text, System.currentTimeMillis());
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;
		ntf.setLatestEventInfo(mContext, text, text, mDownPendingIntent);
		mNotifManager.notify(mNotifyID, ntf);
	}

	/** 通知栏不断更新 */
	void updateNotifyProgress(int progress) {
		mContentView.setTextViewText(R.id.progressPercent, progress + "%");
		mContentView.setProgressBar(R.id.downLoadProgress, 100, progress, false);
		// The same Notification object is re-posted after its RemoteViews have been changed in
		// place, so the existing entry updates rather than a new one being added.
		mNotifManager.notify(R.id.downLoadIcon, mDownNotification);
	}

}
