/*
 * Shows pictures that another app hands over through a view or share intent in a gallery, and lets
 * the user push the current picture to a connected TV. onCreate wires the views and listeners,
 * init sets shared application state (sharing off, handler, services, Wi-Fi check), and initData
 * turns the intent into Image entries in the static list, either by scanning the opened file's
 * folder on the handler or by querying the media store for each sent URI. The gallery calls back
 * into setImageName and loadImage, and LoadImageTask decodes off the UI thread into a
 * soft-reference cache, then pings the gallery's handler. Shakes and share-button taps, each
 * throttled to 1.5 s, go through switchPlayer, which toggles TV sharing over MultiServiceManager.
 */
package com.selnolix.multiscreen.mobile.plug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.Device.media.Image;
import com.selnolix.multiscreen.mobile.Device.media.MediaProvider;
import com.selnolix.multiscreen.mobile.Device.media.MyCheckBox;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.MediaShare.DecodeImageTool;
import com.selnolix.multiscreen.mobile.MediaShare.PhotoFileStore;
import com.selnolix.multiscreen.mobile.MediaShare.ShakeDetector;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;
import com.selnolix.multiscreen.mobile.MultiScreen.SetNetActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the click listener for the four rotate and zoom buttons. The static fields are set
 * in onCreate and initData and outlive each instance.
 */
public class PlugPhotoActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "PlugPhotoActivity";
	public MobileApplication mApp = null;
	private Thread m_scanThread = null;
	private Intent mIntent;
	/**
	 * The list is static, so it outlives this activity; each start fills it anew.
	 */
	private static ArrayList<Image> mImageList = new ArrayList<Image>();
	/**
	 * Set in onCreate; LoadImageTask sends its refresh message to this gallery's handler.
	 */
	public static PlugImageGallery mGallery;
	/**
	 * Index into mImageList of the picture that switchPlayer shares. initData resets it to 0, and
	 * fileScan moves it to the opened file when that file is found.
	 */
	public static int mPosition;
	public static TextView m_tv;
	private MyHandler myHandler = null;
	private static final int QUIT = 2;
	private MediaControl mMediaCtr = null;
	private ShakeDetector mShakeDetector;
	/**
	 * Message code that the shake listener sends to MyHandler.
	 */
	private static final int SENSOR_SHAKE = 0x4;
	/**
	 * Time of the last shake, including ignored ones, used for the 1.5 s shake throttle.
	 */
	private long mShakePreTime = 0L;
	/**
	 * Time of the last share tap, used for the same 1.5 s throttle on the share button.
	 */
	private long mClickShareTime = 0L;
	private MyCheckBox mShareBtn;
	private MyCheckBox.OnViewClickListener mOnViewClickListener;
	/**
	 * Decoded bitmaps keyed by file path. Soft references let the garbage collector drop bitmaps
	 * under memory pressure, so a lookup can return a cleared reference.
	 */
	public static HashMap<String, SoftReference<Bitmap>> m_imagesCache = new HashMap<String, SoftReference<Bitmap>>();
	private View mControllerView;
	private Button mLeftRotationBtn;
	private Button mRightRotationBtn;
	private Button mZoominBtn;
	private Button mZoomoutBtn;    
	/**
	 * Screen size in pixels, captured in onCreate.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Prefix tried on file paths in saveImageInfo before they are matched against the media store.
	 */
	private static final String mDataPath = "/mnt";
	/**
	 * Static path of the opened file, written by initData and read later by fileScan when the
	 * handler runs it.
	 */
	private static String mfilePath = null;	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.plug_photo);


		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		mGallery = (PlugImageGallery) findViewById(R.id.plugGallery);
		m_tv = (TextView) findViewById(R.id.plug_photo_name);
		mShareBtn = (MyCheckBox) findViewById(R.id.photo_btn_share_bottom);
		mControllerView  = findViewById(R.id.plug_photo_bottom_bar);      
		mLeftRotationBtn = (Button)mControllerView.findViewById(R.id.plug_left_rotation_photo);
		mLeftRotationBtn.setOnClickListener(this);
		mRightRotationBtn = (Button)mControllerView.findViewById(R.id.plug_right_rotation_photo);
		mRightRotationBtn.setOnClickListener(this);
		mZoominBtn = (Button)mControllerView.findViewById(R.id.plug_zoomin_photo);
		mZoominBtn.setOnClickListener(this);
		mZoomoutBtn = (Button)mControllerView.findViewById(R.id.plug_zoomout_photo);
		mZoomoutBtn.setOnClickListener(this);   
		// init must run before initData, because initData posts fileScan to myHandler, which init
		// creates.
		init();
		initData();
		mShakeDetector = new ShakeDetector(this);
		if (mShakeDetector != null)
		{
			mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener()
			{
				@Override
				public void onShake()
				{
					// The timestamp is updated on every shake, even an ignored one, so only a
					// shake after 1.5 s of quiet counts. Shakes 1000 ms apart keep being ignored
					// after the first.
					if (System.currentTimeMillis() - mShakePreTime > 1500)
					{
						// MyHandler handles this message by playing the shake sound and toggling
						// sharing.
						myHandler.sendEmptyMessage(SENSOR_SHAKE);
					}
					mShakePreTime = System.currentTimeMillis();
				}
			});
		}
		mOnViewClickListener = new MyCheckBox.OnViewClickListener()
		{
			@Override
			public void onClick()
			{
				// Same throttle as the shake, but a tap that is too fast shows the hold_on toast;
				// the timestamp is refreshed either way.
				if (System.currentTimeMillis() - mClickShareTime > 1500)
				{
					switchPlayer();
				}
				else
				{
					Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.hold_on), Toast.LENGTH_SHORT)
										.show();
				}
				mClickShareTime = System.currentTimeMillis();
			}
		};
		mShareBtn.setOnViewClickListener(mOnViewClickListener);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (mShakeDetector != null)
		{
			// The detector runs only while the activity is started; onStop stops it again.
			mShakeDetector.start();
		}
	}

	@Override
	protected void onStop()
	{
		if (mShakeDetector != null)
		{
			mShakeDetector.stop();
		}
		super.onStop();
	}

	private void init()
	{
		mApp = (MobileApplication) getApplication();
		// Starts with sharing off, as the share switch does.
		mApp.bTvSharing = false;
		myHandler = new MyHandler();
		// Publishes the handler on the application object, so code holding the application can
		// send it messages such as code 80.
		mApp.mPlugHandler = myHandler;
		MultiServiceManager.getInstance(getApplication()).toStartSerives();
		mApp.toRegisterReceiver();
		mApp.mIsShareFlag = true;
		getWifi();
		mMediaCtr = new MediaControl();
		mMediaCtr.setIsPlug(21);
	}
	
	private void initData()
	{
		// The list is static, so it is cleared and the position reset before each fill.
		mPosition = 0;
		mImageList.clear();
		mIntent = getIntent();
		Log.e(TAG, "type:" + mIntent.getType());
		if (Intent.ACTION_VIEW.equals(mIntent.getAction()))
		{
			Log.e(TAG, mIntent.getData().getPath());
			mfilePath = mIntent.getData().getPath();
			// Posting defers the folder scan until onCreate has returned; the handler runs it on
			// the thread that created it, here the main thread.
			myHandler.post(fileScan);
		}

		else if (Intent.ACTION_SEND.equals(mIntent.getAction()))
		{
			Bundle extras = mIntent.getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM))
			{
				Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				Debug.debug(TAG, "initData intent Bundle uri" + uri.toString());
				String scheme = uri.getScheme();
				Debug.debug(TAG, "initData intent Bundle uri scheme" + scheme);
				// For a content URI the file path comes from the DATA column of the first row; it
				// stays null when that column is missing or the cursor is empty.
				if (scheme.equals(ContentResolver.SCHEME_CONTENT))
				{
					ContentResolver cr = getContentResolver();
					mfilePath = null;
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null)
					{
						int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (dataIndex >= 0 && cursor.moveToFirst())
						{
							mfilePath = cursor.getString(dataIndex);
						}
						cursor.close();
					}
				}
				else if (scheme.equals(ContentResolver.SCHEME_FILE))
				{
					mfilePath = uri.getPath();
				}
				// Only a resolved path starts the scan; otherwise the gallery is left without an
				// adapter here.
				if (mfilePath != null)
				{
					myHandler.post(fileScan);
				}
			}
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(mIntent.getAction()))
		{
			Bundle extras = mIntent.getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM))
			{
				// Each URI yields at most one Image, added in send order by saveImageInfo.
				ArrayList<Parcelable> mList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
				for (Parcelable pa : mList)
				{
					Uri uri = (Uri) pa;
					String scheme = uri.getScheme();
					saveImageInfo(uri,scheme);
				}				
			}
			// Shows the first title only if at least one of the sent URIs produced an Image.
			if (!mImageList.isEmpty())
			{
				m_tv.setText(mImageList.get(0).getTitle());
			}
			// Sent lists skip the folder scan, so mPosition stays 0 and the gallery starts at the
			// first sent picture.
			mGallery.InitAdapter(this, mImageList);
		}
	}

	//程序第一次启动时的照片扫描
	Runnable fileScan = new Runnable()
	{

		@Override
		public void run()
		{			
			// Takes the last folder name of the opened file, so /mnt/sdcard/DCIM/a.jpg gives
			// "DCIM", and passes it with the list to GetPhoto. Then it looks for an exact path
			// match in the list; without one, mPosition stays 0.
			PhotoFileStore pf = new PhotoFileStore(PlugPhotoActivity.this);
	        if (pf != null)
			{
	        	String dirPath = mfilePath.substring(0, mfilePath.lastIndexOf("/"));
	        	String fileDir = dirPath.substring(dirPath.lastIndexOf("/")+1);
				pf.GetPhoto(mImageList,fileDir);
			}
	        for(int i=0;i<mImageList.size();i++)
	        {
	        	if(mfilePath.equals(mImageList.get(i).getPath()))
	        	{
	        		mPosition = i;
	        		break;
	        	}
	        }
	        Log.e(TAG, "mPosition:" + mPosition);
	        mGallery.InitAdapter(PlugPhotoActivity.this, mImageList);
		}
	};
	
	/**
	 * Returns the part after the last '/'; for /mnt/sdcard/a.jpg it returns "a.jpg".
	 */
	private static String getFileName(String name)
	{
		// With no '/', the whole name is kept.
		int ix = (name.lastIndexOf('/') != -1) ? name.lastIndexOf('/') : -1;
		return name.substring(ix + 1, name.length());
	}

	/**
	 * Adds at most one Image for the URI, built from the DATA, MIME_TYPE and SIZE columns of the
	 * first matching row. Unmatched URIs are skipped with no message, apart from the missing-file
	 * toast.
	 */
	private void saveImageInfo(Uri uri, String scheme)
	{
		if (scheme.equals(ContentResolver.SCHEME_CONTENT))
		{
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor == null)
			{
				return;
			}
			// Returns without adding anything when the DATA column is absent or there are no rows.
			// getColumnIndexOrThrow below still throws if MIME_TYPE or SIZE is missing.
			if (cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) < 0 || !cursor.moveToFirst())
			{
				cursor.close();
				return;
			}

			String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
			// getFileName is applied twice; the second call finds no '/' and keeps the name.
			String title = getFileName(getFileName(filePath));
			// parseInt throws on a non-numeric size or one above Integer.MAX_VALUE, which aborts
			// the whole intent handling.
			int fileSize = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
			Image item = new Image(title, filePath, mimeType, fileSize);
			mImageList.add(item);
			cursor.close();
		}
		else if (scheme.equals(ContentResolver.SCHEME_FILE))
		{
			Debug.debug(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd " + uri.getPath());
			boolean isExist = new File(uri.getPath()).exists();
			// A missing file only warns; the lookup still runs and then usually finds no row.
			if (!isExist)
			{
				Toast toast = Toast.makeText(this, getResources().getString(R.string.file_noexit), Toast.LENGTH_SHORT);
				toast.show();
			}
			String filePath = uri.getPath();
			String[] mPhotoCursorCols = { MediaStore.Images.Media.DATA,
										MediaStore.Images.ImageColumns._ID,
										MediaStore.Images.ImageColumns.TITLE,
										MediaStore.Images.ImageColumns.MIME_TYPE,
										MediaStore.Images.ImageColumns.DISPLAY_NAME,
										MediaStore.Images.ImageColumns.SIZE };
			Uri Media_URI; 
			String where = null;
			String[] selectionArgs = null;
			if (filePath.startsWith("content://media/"))
			{
				Media_URI = uri;
			}
			else
			{	
				Media_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Paths without "/mnt" anywhere in them get it prefixed before matching the DATA
				// column where that names the same file. For example, /sdcard/a.jpg becomes
				// /mnt/sdcard/a.jpg.
				if (filePath.indexOf(mDataPath) < 0 && new File(mDataPath + filePath).exists())
					filePath = mDataPath + filePath;
				where = MediaStore.Images.ImageColumns.DATA + "=?";
				selectionArgs = new String[] { filePath };
			}
			ContentResolver cr = getContentResolver();
			// Only the projected columns are read, and only the first matching row is used.
			Cursor cursor = cr.query(Media_URI, mPhotoCursorCols, where,
										selectionArgs, null);
			Debug.debug(TAG, "cursor = " + cursor);

			// No match means nothing is added for this URI.
			if (cursor == null || cursor.getCount() == 0)
			{
				Debug.debug(TAG, "cursor = null||cursor.getCount() == 0");
			}
			else
			{
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
				String title = getFileName(getFileName(path));
				int fileSize = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
				Image item = new Image(title, path, mimeType, fileSize);
				mImageList.add(item);
				cursor.close();
			}
		}
	}

	/**
	 * Records the Wi-Fi state in mApp.bIsWiFiOpen, which NetFind reads later. When Wi-Fi is
	 * enabled but getWifiState is not 0x03, the flag keeps its earlier value and no toast is
	 * shown.
	 */
	private void getWifi()
	{
		WifiManager mWiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWiFiManager.isWifiEnabled())
		{
			if (mWiFiManager.getWifiState() == 0x03)
			{
				mApp.bIsWiFiOpen = true;
				Toast toast = Toast.makeText(this, getResources().getString(R.string.device_finding), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.open_wifi_please), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			mApp.bIsWiFiOpen = false;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case QUIT:
			builder.setTitle(getResources().getText(R.string.wifi_prompt_title));
			builder.setMessage(getResources().getText(R.string.plug_exit_or_not));
			builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int wihch)
				{
					// Ends TV playback before finishing the activity.
					dialog.dismiss();
					if (mMediaCtr != null)
					{
						mMediaCtr.media_exit();
					}
					PlugPhotoActivity.this.finish();
					// When mApp.hasHome is false, this activity tears down the connection and
					// services itself and ends the process.
					if (mApp.hasHome == false)
					{
						MultiServiceManager.getInstance(getApplication()).closeTcpClient();
						MultiServiceManager.getInstance(getApplication()).toStopServices();
						mApp.hasHome = false;
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		dialog = builder.create();
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is consumed by returning true, not just Back; Back opens the quit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showDialog(QUIT);
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.share_back:
			{
				finish();
				break;
			}
			// While sharing to the TV, commands go to MediaControl; otherwise to the local
			// gallery. Gallery codes used here: rotation(0) is right, rotation(1) is left, zoom(0)
			// is out, zoom(1) is in.
			case R.id.plug_right_rotation_photo:
			{
				// While sharing to the TV, rotate and zoom go to the TV instead of the local
				// gallery.
				if (mApp.bTvSharing)
				{
					if(mMediaCtr != null){
						mMediaCtr.rightRotation();
					}
				}
				else
					mGallery.rotation(0);
				break;
			}
			case R.id.plug_left_rotation_photo:
			{
				if (mApp.bTvSharing)
				{
					if(mMediaCtr != null){
					mMediaCtr.leftRotation();
					}
				}
				else
					mGallery.rotation(1);
				break;
			}
			case R.id.plug_zoomout_photo:
			{
				if (mApp.bTvSharing)
				{
					if(mMediaCtr != null){
					mMediaCtr.zoomOut();
					}
				}
				else
					mGallery.zoom(0);
				break;
			}
			case R.id.plug_zoomin_photo:
			{
				if (mApp.bTvSharing)
				{
					if(mMediaCtr != null){
					mMediaCtr.zoomIn();
					}
				}
				else
					mGallery.zoom(1);
				break;
			}
		}
	}
	
	// 解码图片
	protected Bitmap getBitmap(String path)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = DecodeImageTool.decodeBitmap(path);
		}
		catch (OutOfMemoryError error)
		{
			System.err.println(error);
			try
			{
				bitmap = DecodeImageTool.decodeBitmap(path);
			}
			catch (OutOfMemoryError e1)
			{
				System.err.println(e1);
			}
		}

		return bitmap;
	}

	/**
	 * Runs on a worker thread, because setDev can sleep for 2 s and starts blocking service calls.
	 */
	protected class NetFind implements Runnable
	{
		@Override
		public void run()
		{
			if (mApp.bIsWiFiOpen)
			{
				setDev(true);
			}
			else
				PlugPhotoActivity.this.finish();

		}
	}

	private void FindDev()
	{
		NetFind nf = new NetFind();
		Thread td = new Thread(nf);
		td.start();
	}

	/**
	 * With isSave, first tries the IP and name saved in the "connIP" preferences, waits 2000 ms,
	 * and returns if the device is then connected. Otherwise, or after a RemoteException, it
	 * searches for devices and opens DeviceActivity if any were found, or SetNetActivity if none
	 * were.
	 */
	private void setDev(boolean isSave)
	{
		if (true == isSave)
		{
			SharedPreferences devSettings = getSharedPreferences("connIP", 0);
			String saveIp = devSettings.getString("connect_ip", "");
			String saveName = devSettings.getString("connect_name", "");
			if (saveIp.length() != 0)
			{
				try
				{
					MultiServiceManager.multiService.openDevConnect(saveIp, saveName);
					SystemClock.sleep(2000);
					if (MultiServiceManager.multiService.isDevConnect() == true)
					{
						return;
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (mApp != null)
		{
			MultiServiceManager.getInstance(getApplication()).searchDevices();
		}

		// Reads deviceInfos right after searchDevices returns; the result depends on what that
		// call has filled in by then.
		if (!(MultiServiceManager.deviceInfos.isEmpty()) && MultiServiceManager.deviceInfos.size() != 0)
		{
			Intent intent = new Intent();
			intent.setClass(this, DeviceActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, SetNetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Toggles TV sharing. When connected and sharing, it unchecks the button and quits and exits
	 * TV media. When connected and not sharing, it checks the button and shares the picture at
	 * mPosition. When not connected, it shows the no-connection prompt and clears any sharing
	 * state.
	 */
	private void switchPlayer()
	{
		// None of the sent files became an Image: there is nothing to share.
		if (mImageList.isEmpty())
		{
			return;
		}
		try
		{
			if (MultiServiceManager.multiService.isDevConnect())
			{
				if (mApp.bTvSharing)
				{
					mShareBtn.setChecked(false);
					mApp.bTvSharing = false;
					if (mMediaCtr != null)
					{						
						mMediaCtr.media_quit();
						mMediaCtr.media_exit();						
					}
				}
				else
				{
					mShareBtn.setChecked(true);
					mApp.bTvSharing = true;
					if (mMediaCtr != null)
					{
						// Shares the entry at mPosition.
						String path = mImageList.get(mPosition).getPath();
						int size = (int) mImageList.get(mPosition).getSize();
						shareToTV(path, size);
					}
					else
					{
						Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.no_share),
											Toast.LENGTH_SHORT).show();
					}
				}
				mShareBtn.invalidate();
			}
			else
			{
				
				// Without a connection, the button and flag are reset so the UI does not show
				// sharing.
				MediaProvider.NoConnect(this);
				if (mApp.bTvSharing)
				{
					mShareBtn.setChecked(false);
					mApp.bTvSharing = false;
					mShareBtn.invalidate();
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public void shareToTV(String path, int size)
	{
		if (mMediaCtr != null)
		{
			String fileUrl = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp) + ":8085" + path + "&MP";
			mMediaCtr.playFile(fileUrl, size, 0, NetworkManagerUtil.getWiFiIpAddress(mApp));
			mMediaCtr.setPlayState(1);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_share), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setImageName(int pos)
	{		
		// Appends the 1-based position; pos 2 in a list of 5 gives "title(3/5)".
		m_tv.setText(mImageList.get(pos).getTitle()+stringForPosition(pos,mImageList.size()));
	}
	
	private String stringForPosition(int position,int num)
	{
		String positionString = "("+String.valueOf(position + 1)
				+ "/" + num + ")";
		
		return positionString;
	}
	
	public void loadImage(int pos)
	{
		// A new task is created for each call, so several loads can run at once.
		LoadImageTask task = new LoadImageTask();
		String currPath = mImageList.get(pos).getPath(); 
		task.execute(currPath);
	}

	// 异步加载图片未放回请求主线程，直接可以刷新接口延时 必须handler，把请求抛入队列中
	class LoadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			// Runs on the background thread. The result is cached only when decoding succeeds, but
			// the what=0 message is sent to the gallery's handler either way; that handler
			// processes it on its own looper thread.
			String path = params[0];
			Bitmap image = getBitmap(path);

			if (image != null)
			{
				m_imagesCache.put(path, new SoftReference<Bitmap>(image));
			}
			Message m  = new Message();
			m.what = 0;
			mGallery.myHandler.sendMessage(m);			
			return image;
		}
	}
	
	class MyHandler extends Handler
	{

		/**
		 * The no-argument form binds to the looper of the creating thread, which is the main
		 * thread, since init creates it.
		 */
		public MyHandler()
		{
			super();
		}

		public MyHandler(Looper L)
		{
			super(L);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Log.d("MyHandler", "handleMessage......");
			switch (msg.what)
			{
				case SENSOR_SHAKE:
				{
					if (mShakeDetector != null)
					{
						// Plays the shake sound before the toggle; switchPlayer may still return
						// early when the list is empty.
						mShakeDetector.shootSound();
					}
					switchPlayer();
				}
					break;
				case 80:
				{
					try
					{
						// Code 80 starts the device lookup only when no device is connected;
						// FindDev moves it off this thread.
						if (MultiServiceManager.multiService.isDevConnect() == false)
						{
							FindDev();
						}
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
					break;
			}
		}
	}
}
