/*
 * Plays a local audio or video file on a connected TV, along with the other files of the same kind
 * in its folder. onCreate first runs init, which sets up the application, the services, the Wi-Fi
 * check and the MediaControl. It then runs initData, which resolves the path and type from the
 * intent and builds mShareFilePathList. initView runs only if the activity is not finishing.
 * Share, play and volume actions reach the TV through mediaCtr as an HTTP URL on the phone's Wi-Fi
 * address. Play-state reports come back to mHandler; UpdateState uses them to drive a one-second
 * Timer and a SHOW_PROGRESS loop that redraw the seek bar. The shared flag mApp.bTvSharing gates
 * every remote action.
 */
package com.selnolix.multiscreen.mobile.plug;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.Device.media.MediaProvider;
import com.selnolix.multiscreen.mobile.Device.media.MyCheckBox;
import com.selnolix.multiscreen.mobile.Device.media.MyPopupWindow;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;
import com.selnolix.multiscreen.mobile.MultiScreen.SetNetActivity;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地文件分享播放页
 */
public class PlugActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the dialog id for the exit prompt. It has the same value as SHOW_PROGRESS, so every
	 * removeMessages(QUIT) also drops a pending progress refresh.
	 */
	private final int QUIT = 2;
	/**
	 * Fling thresholds checked in onFling: the horizontal travel in pixels and the speed in pixels
	 * per second, as reported by GestureDetector.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SHOW_PROGRESS = 2;
	private static final String TAG = PlugActivity.class.getSimpleName();
	private MobileApplication mApp = null;
	/**
	 * Files from the opened file's folder that end with one of the endings of its type.
	 * getMediaFile replaces this list and can return null.
	 */
	private ArrayList<Item> mShareFilePathList = new ArrayList<Item>();
	private static final String dataPath = "/mnt";
	private GestureDetector mGestureDetector;
	/**
	 * Used only when not sharing: mLastSeekEventTime limits mPosOverride updates to one per 250 ms
	 * while dragging, and -1 in mPosOverride means no pending position.
	 */
	private long mLastSeekEventTime, mPosOverride = -1;
	private String mFilePath;
	private Bitmap mDefaultmBitmap;//电影缩略图
	/**
	 * Times are in milliseconds, since stringForTime divides by 1000. mPosition indexes
	 * mShareFilePathList. mMimeType is 1 for audio, 2 for video and 0 otherwise. The mShare fields
	 * remember the video last sent to the TV and its last reported position; mSharePosition is -1
	 * when nothing has been sent.
	 */
	private int mDuration, mCurrentpos, mPosition,mMimeType,mShareDuration,mShareCurrentpos,mSharePosition;
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;
	/**
	 * isPlay becomes true on play reports 1, 4 and 9. mSwitchPlay is set after a fling to another
	 * file, so the next play press sends the new file instead of toggling pause.
	 */
	private boolean isPlay = false, mDragging = false,mSwitchPlay=false;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Serves as the seek bar scale when turning progress into a time, and as the Timer period in
	 * milliseconds.
	 */
	private int mlTimes = 1000;
	/**
	 * Keeps setTimer from scheduling a second task while one is running; setCancelTimer and the
	 * task itself clear it.
	 */
	private boolean mTimerPlaying;// 播放的状态判断，不同状态控制stop
	/**
	 *视频控制
	 */
	private ImageButton mPlayPauseBtn;
	private Button mNarrowBtn;
	private MyCheckBox mShareBtn;
	private MyPopupWindow mMyPopupWindow;
	/**
	 *视频上下控制
	 */
	private View mControllerView, mViewll;
	private SeekBar mSeekBar;
	/**
	 * //视频名字、第几集、总时长、当时时长	
	 */
	private TextView mTitleAudioPosition,mAudioName,mCurrentTime,mEndTime,mTitleName;
	private ImageView mViewAlbumImage,mViewAlbumImageTemp;
	private Button mPlayBtn,mVolReduceBtn,mVolAddBtn;
	private ImageButton  mMoreBtn;
	private MediaControl mediaCtr = null;
	private ImageView mViewAnim;
	private AnimationDrawable mSharingAnim;
	private MyCheckBox.OnViewClickListener mOnViewClickListener;//主要是开关设置
	private MyPopupWindow.OnPopClickListener mOnPopClickListener;
	/**
	 * getMediaFile fills only path and name; the other fields are never set in this class.
	 */
	class Item {
		int size;
		String path;
		String name;
		String mimeType;
		int duration;
		Bitmap bitmap;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_music_layout);
		init();// init
		initData();//initData 输入参数
		if (mShareFilePathList == null || mShareFilePathList.isEmpty()) {
			finish();
		}
		// finish() does not return, so this check stops onCreate both after the empty-list finish
		// above and after the finish made by initDataList for an unsupported type.
		if (isFinishing()) {
			return;
		}
		initView();//initView
	}
	@Override
	protected void onResume() {
		// Repeats the setIsPlug call from init each time the activity returns to the front.
		mediaCtr.setIsPlug(21);
		super.onResume();
	}	
	@Override
	protected void onStop() {
		super.onStop();		
	}
/**
 * initView 		
 */
	private void initView() {
		// These two helpers must run first, because mPlayPauseBtn, mShareBtn, mSeekBar and the
		// time labels used below are found in them.
		initVideoView();// initVideoVIew		
		initControllerView();// init Controller
		mNarrowBtn = (Button) findViewById(R.id.music_narrow);
		mNarrowBtn.setOnClickListener(this);	
		mTitleName = (TextView) findViewById(R.id.music_title_name);		
		mTitleAudioPosition = (TextView) findViewById(R.id.music_title_num);
		
		
		mViewll = (View) findViewById(R.id.music_player_ll);
		mViewAlbumImage = (ImageView) findViewById(R.id.music_player_img);
		mViewAlbumImageTemp = (ImageView) findViewById(R.id.music_player_img_temp);
		mAudioName = (TextView) findViewById(R.id.music_name);	
		
		
		// One detector serves all three picture views through getOnTouchListener, so a swipe on
		// any of them changes the file.
		mGestureDetector = new GestureDetector(this, mGestureListener);		
		mViewAlbumImage.setFocusableInTouchMode(true);
		mGestureDetector.setIsLongpressEnabled(true);
		mViewll.setOnTouchListener(getOnTouchListener());	
		mViewAlbumImage.setOnTouchListener(getOnTouchListener());
		mViewAlbumImageTemp.setOnTouchListener(getOnTouchListener());
		mViewAnim = (ImageView) findViewById(R.id.local_music_anim);
		mSharingAnim = (AnimationDrawable) mViewAnim.getBackground();
		/**
		 * 视频第几集，当前播放的视频名字
		 */
		for (int i = 0; i < mShareFilePathList.size(); i++) {
			if (mFilePath.equals(mShareFilePathList.get(i).path)) {
				mPosition = i;
			}
		}
		// onCreate finishes before this when the list is null or empty, for example when the
		// folder has no readable entries or the intent gave no file.
		mAudioName.setText(mShareFilePathList.get(mPosition).name);
		// With mPosition 2 in a list of 5, the label reads "(3/5)".
		mTitleAudioPosition.setText(stringForPosition(mPosition,mShareFilePathList.size()));
		// The flag is cleared just before it is tested, so the local-play title shows on entry and
		// the share switch below starts unchecked.
		mApp.bTvSharing = false;
		if (mApp.bTvSharing) {// 视频还能保持分享状态
			mViewAnim.setVisibility(View.VISIBLE);
			mTitleName.setText(getResources().getString(R.string.share_now));
		} else {
			mTitleName.setText(getResources().getString(R.string.play_local));
		}
		/**
		 * 开关设置
		 */
		mShareBtn.setChecked(mApp.bTvSharing);
		// When a device is connected, the switch toggles sharing through switchPlayer; otherwise
		// it opens DeviceActivity so a device can be chosen. The service call can throw
		// RemoteException, which is only logged.
		mOnViewClickListener = new MyCheckBox.OnViewClickListener() {
			@Override
			public void onClick() {
				try {
					if (MultiServiceManager.multiService.isDevConnect()) {
						switchPlayer();
					} else {
						Intent intent = new Intent();
						intent.setClass(PlugActivity.this,DeviceActivity.class);
						PlugActivity.this.startActivity(intent);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		mShareBtn.setOnViewClickListener(mOnViewClickListener);			
		// Videos get a fixed movie thumbnail on both the front and the back picture view; for
		// audio the layout's own image stays.
		if(mMimeType==2)
		{	
			mDefaultmBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.movie_thumbail);
			mViewAlbumImage.setBackgroundResource(android.R.color.transparent);
			mViewAlbumImageTemp.setBackgroundResource(android.R.color.transparent);
			mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
			mViewAlbumImageTemp.setImageBitmap(mDefaultmBitmap);
		}
		/**
		 * 响应popow的按钮事件	
		 */
		mOnPopClickListener = new MyPopupWindow.OnPopClickListener() {			
			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					if (mApp.bTvSharing) {
						mediaCtr.volAdd();
					}
					break;

				case 1:
					if (mApp.bTvSharing) {
						mediaCtr.volReduce();
					}
					break;		
				default:
					break;
				}
			}
		}	;	
	}
	/**
	 * 视频初始化	
	 */
	private void initVideoView()
	{
		mPlayPauseBtn = (ImageButton)findViewById(R.id.music_view_play_pause);
		mPlayPauseBtn.setOnClickListener(this);
	}
	/**
	 * 视频上下控制初始化
	 */
	private void initControllerView()
	{

		mControllerView = (View) findViewById(R.id.music_controllayout);		
		mSeekBar = (SeekBar) mControllerView.findViewById(R.id.mediacontroller_seekBar);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// Progress runs from 0 to 1000; positions map to it as 1000 * position / duration.
		mSeekBar.setMax(1000);		
		mCurrentTime = (TextView) mControllerView.findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) mControllerView.findViewById(R.id.mediacontroller_time_total);
		mShareBtn = (MyCheckBox)mControllerView.findViewById(R.id.btn_share_bottom);
		mFormatBuilder = new StringBuilder();
		// stringForTime reuses this formatter and builder for every call, clearing the builder
		// each time.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mPlayBtn = (Button) mControllerView.findViewById(R.id.preview_play);
		mPlayBtn.setOnClickListener(this);
		mVolReduceBtn = (Button) mControllerView.findViewById(R.id.vol_reduce);
		// On press the touch listener schedules mRepeater after mInterval, and on release it
		// removes it. Returning false from onTouch lets the click listener still give one step per
		// tap.
		mVolReduceBtn.setOnTouchListener(setVolOnTouchListener());
		mVolReduceBtn.setOnClickListener(this);
		mVolAddBtn = (Button) mControllerView.findViewById(R.id.vol_add);
		mVolAddBtn.setOnTouchListener(setVolOnTouchListener());
		mVolAddBtn.setOnClickListener(this);
		mMoreBtn= (ImageButton) mControllerView.findViewById(R.id.btn_share_bottom_more);
		mMoreBtn.setOnClickListener(this);
	}
	private void init() {
		mApp = (MobileApplication) getApplication();
		// Makes mHandler reachable through the application object. Message kinds 7 and 80 are
		// handled in mHandler but never sent from within this class.
		mApp.mPlugHandler = mHandler;
		MultiServiceManager.getInstance(getApplication()).toStartSerives();
		MobileApplication.mIsShareFlag = true;
		getWifi();
		mediaCtr = new MediaControl();
		mediaCtr.setIsPlug(21);
	}
	private void initData() {
		// Resets the fields first. An intent with any other action leaves mShareFilePathList as
		// the empty list it starts as, and onCreate then finishes.
		mMimeType = 0;
		mPosition = 0;
		mFilePath = null;
		mSharePosition= -1;
		Intent intent = getIntent();
		Debug.debug(TAG, "initData intent " + intent.toString());
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				String scheme = uri.getScheme();
				Debug.debug(TAG, "initData intent Bundle uri scheme" + scheme);
				// Content URIs are resolved through the MediaStore columns. File URIs give the
				// path directly, and the type is then taken from the file ending.
				if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					// The first row's DATA and MIME_TYPE columns give the local path and the type.
					// Without a cursor or a DATA column mFilePath stays null and the screen closes.
					// The cursor is not closed here.
					if (cursor != null && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0
							&& cursor.moveToFirst()) {
						mFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						String type = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
						// When the reported MIME type is neither audio nor video, mMimeType stays
						// 0 and initDataList closes the screen.
						if (isAudio(type)) {
							mMimeType = 1;
						} else if (isVideo(type)) {
							mMimeType = 2;
						}
					}
				} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
					mFilePath = uri.getPath();
					initMimeType();
				}
				// Runs for both schemes. When mFilePath is still null, initDataList does nothing,
				// the list stays empty and onCreate finishes.
				initDataList();
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			// A view intent is handled like a file URI: the path comes from the data URI and the
			// type from its ending.
			mFilePath = uri.getPath();
			initMimeType();
			initDataList();
		}
	}
	private void initMimeType() {
		// When the file does not exist, mMimeType stays 0, so initDataList shows the
		// unsupported-file tip and finishes.
		File file = new File(mFilePath);
		if (!file.exists()) {
			Toast.makeText(this, "sorry, the file is not exit!", 0).show();
		} else {
			// Paths without "/mnt" anywhere in them get "/mnt" prepended where that names the same
			// file. A path that already contains it is left as is.
			if (mFilePath.indexOf(dataPath) < 0 && new File(dataPath + mFilePath).exists()) {
				mFilePath = dataPath + mFilePath;
			}
			// The audio endings are checked before the video endings. The path is lowercased
			// first, so "A.MP3" matches an ending written "mp3".
			if (checkEndsWithInStringArray(mFilePath,
					getResources().getStringArray(R.array.fileEndingAudio))) {
				mMimeType = 1;
			} else if (checkEndsWithInStringArray(mFilePath,
					getResources().getStringArray(R.array.fileEndingVideo))) {
				mMimeType = 2;
			}
		}
	}
	private void initDataList() {

		if (mFilePath != null) {
			Debug.debug(TAG, "content filePath = " + mFilePath);
			// mMimeType 1 means audio and 2 means video. Any other value ends the activity, and
			// onCreate then skips initView.
			switch (mMimeType) {
			case 1:
				// getMediaFile returns null when the folder cannot be listed or has no entries;
				// onCreate's null check closes the screen then.
				mShareFilePathList = getMediaFile(PlugActivity.this, mFilePath,
						getResources().getStringArray(R.array.fileEndingAudio));
				break;
			case 2:
				mShareFilePathList = getMediaFile(PlugActivity.this, mFilePath,
						getResources().getStringArray(R.array.fileEndingVideo));
				break;
			default:
				Toast tip = Toast.makeText(PlugActivity.this, getResources().getString(R.string.sharefile_nosupport), Toast.LENGTH_LONG);
				tip.setGravity(Gravity.CENTER, 0, 0);
				tip.show();
				finish();
				break;
			}
		}
	}



	private void showNoCon() {
		Toast tip = Toast.makeText(this, getResources().getText(R.string.no_share), Toast.LENGTH_LONG);
		tip.setGravity(Gravity.CENTER, 0, 0);
		tip.show();
	}

	private static String getFileName(String path) {
		int start = path.lastIndexOf('/') == -1 ? 0 : path.lastIndexOf('/');
		int end = path.length();
		String fileName = path.substring(start + 1, end);
		return fileName;
	}

	private static String getType(String path) {
		int start = path.lastIndexOf('&') == -1 ? 0 : path.lastIndexOf('&');
		int end = path.length();
		String type = path.substring(start + 1, end);
		return type;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(QUIT);
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case QUIT:
			builder.setTitle(getResources().getText(R.string.wifi_prompt_title));
			builder.setMessage(getResources().getText(R.string.plug_exit_or_not));
			builder.setPositiveButton(getResources().getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// When the TV is playing, it is told to stop before leaving.
							// connectDeviceVersion above 3 selects media_exit, and lower versions
							// use media_quit.
							if (isPlay) {
								if (MobileApplication.connectDeviceVersion > 3)
									mediaCtr.media_exit();
								else
									mediaCtr.media_quit();
							}
							finish();
							mShareFilePathList.clear();
							// Without a home screen in the app, leaving this screen also closes
							// the TCP client, stops the services and ends the whole process.
							if (!mApp.hasHome) {
								MultiServiceManager.getInstance(getApplication()).closeTcpClient();
								MultiServiceManager.getInstance(getApplication()).toStopServices();
								mApp.hasHome = false;
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					});
			builder.setNegativeButton(getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
		return builder.create();
	}

	private View.OnTouchListener setVolOnTouchListener() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.removeCallbacks(mRepeater); // 清除事件
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHandler.postDelayed(mRepeater, mInterval);
				}
				return false;
			}
		};
	}

	/**
	 * When connected, this toggles sharing. Turning it off sends exit or quit and zeroes the time
	 * display; turning it on calls share. When not connected, it only clears the sharing display
	 * if the flag was set. mSharePosition becomes -1 in every branch, so the next play press on a
	 * video sends it again.
	 */
	private void switchPlayer() {
		try {
			if (MultiServiceManager.multiService.isDevConnect()) {
				mSharePosition= -1;
				if (mApp.bTvSharing) {// 关闭电视播放						
					mShareBtn.setChecked(false);
					mTitleName.setText(getResources().getString(R.string.play_local));
					mApp.bTvSharing = false;// 变成电视不共享状态
					// 无论电视是开还是关都exit					
					if (MobileApplication.connectDeviceVersion > 3) {
						mediaCtr.media_exit();
					} else {
						mediaCtr.media_quit();
					}
					mCurrentpos = 0;
					mDuration = 0;
					mCurrentTime.setText(stringForTime(mCurrentpos));
					mEndTime.setText(stringForTime(mDuration));
					mSeekBar.setProgress(0);
					// Because QUIT equals SHOW_PROGRESS, this stops the pending progress refresh.
					mHandler.removeMessages(QUIT);
					mViewAnim.setVisibility(View.INVISIBLE);
				} else {
					mTitleName.setText(getResources().getString(R.string.share_now));
					mShareBtn.setChecked(true);
					mApp.bTvSharing = true;// 变成电视共享状态
					mHandler.removeMessages(QUIT);
					mViewAnim.setVisibility(View.VISIBLE);
					share();
				}
				mShareBtn.invalidate();// 重绘开关
				mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			} else {
				if (mApp.bTvSharing) {
					mCurrentpos = 0;
					mDuration = 0;
					mCurrentTime.setText(stringForTime(mCurrentpos));
					mEndTime.setText(stringForTime(mDuration));
					mSeekBar.setProgress(0);
					mShareBtn.setChecked(false);
					mTitleName.setText(getResources().getString(R.string.play_local));
					mApp.bTvSharing = false;
					mHandler.removeMessages(QUIT);
					mViewAnim.setVisibility(View.INVISIBLE);
				}	
				mSharePosition= -1;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the file at mPosition to the TV. When no device is connected, DeviceActivity is opened
	 * instead.
	 */
	private void share() {
		mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
		try {
			if (MultiServiceManager.multiService.isDevConnect()) {
				if (mediaCtr != null) {
					Item item = mShareFilePathList.get(mPosition);
					String url = getUrl(item.path);
					// Audio files that have a following entry pass 1 as the third argument; the
					// last audio file and every video pass 0. With 5 items and mPosition 4, 0 is
					// passed.
					if (mPosition < mShareFilePathList.size() - 1 && mMimeType == 1) {// 播放自动寻址
						mediaCtr.playFile(url, 100, 1, NetworkManagerUtil.getWiFiIpAddress(mApp));
					} else {
						mediaCtr.playFile(url, 100, 0, NetworkManagerUtil.getWiFiIpAddress(mApp));
					}
					// Records which item the TV has and clears the cached video position, so
					// onAnimationEnd restores a position only for this item. The play state is set
					// to 1 before the TV reports back.
					mSharePosition = mPosition;
					mShareCurrentpos = 0;
					mShareDuration = 0;
					mediaCtr.setPlayState(1);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DeviceActivity.class);
				startActivity(intent);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private String getUrl(String path) {
		String filePath = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp)+ ":8085" + path;
		switch (mMimeType) {
		case 1:
			filePath += "&MA";
			break;
		case 2:
			filePath += "&MV";
			break;
		default:
			break;
		}
		return filePath;
	}

	/**
	 * Sets mApp.bIsWiFiOpen, which NetFind later reads to decide between searching for a device
	 * and finishing.
	 */
	private void getWifi() {// 每次先进行wifi判断，再查找网络
		WifiManager mWiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWiFiManager.isWifiEnabled()) {// 开启状态
			if (mWiFiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				mApp.bIsWiFiOpen = true;
				Toast tip = Toast.makeText(this,getResources().getString(R.string.device_finding), Toast.LENGTH_SHORT);
				tip.setGravity(Gravity.CENTER, 0, 0);
				tip.show();
			}
		} else {// not open wifi
			Toast tip = Toast.makeText(this,getResources().getString(R.string.open_wifi_please), Toast.LENGTH_LONG);
			tip.setGravity(Gravity.CENTER, 0, 0);
			tip.show();
			mApp.bIsWiFiOpen = false;
		}
	}

	/**
	 * Runs on the thread started by FindDev. With flag true, it tries the last saved IP and name
	 * from the "connIP" preferences. If that fails, it searches again and opens SetNetActivity
	 * when no device is known, or DeviceActivity otherwise.
	 */
	private void setDev(boolean flag) {
		boolean bExist = false;
		if (flag) {
			SharedPreferences IP = getSharedPreferences("connIP", 0);
			String ip = IP.getString("connect_ip", "");
			String name = IP.getString("connect_name", "");
			if (ip.length() != 0) {
				try {
					MultiServiceManager.multiService.openDevConnect(ip,name);
					// Gives the connection two seconds before checking it. This blocks the calling
					// thread, which is why setDev runs on a worker thread.
					SystemClock.sleep(2000);
					if (MultiServiceManager.multiService.isDevConnect()) {
						bExist = true;
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}
		if (!bExist) {
			if (mApp != null) {
				MultiServiceManager.getInstance(getApplication()).searchDevices();
			}
			if (MultiServiceManager.deviceInfos.isEmpty() || MultiServiceManager.deviceInfos.size() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, SetNetActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DeviceActivity.class);
				startActivity(intent);
			}
		}
	}

	protected class NetFind implements Runnable {
		@Override
		public void run() {
			if (mApp.bIsWiFiOpen) {
				setDev(true);
			} else {
				finish();
			}
		}
	}

	/**
	 * Starts a new thread on each call. mHandler calls it for message 80 whenever no device is
	 * connected.
	 */
	private void FindDev() {
		NetFind nf = new NetFind();
		Thread td = new Thread(nf);
		td.start();
	}

	private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets onDown's true claim the gesture, so that
                // later moves and the fling reach the detector.
                return mGestureDetector.onTouchEvent(event);
            }
        };
    }

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// While a video is shared and the TV reports state 1 or 4, flings are ignored.
			// Otherwise a leftward swipe of more than 120 px at over 200 px/s goes to the next
			// file, and a rightward one goes to the previous file. For example, start x 400, end x
			// 200 and velocity -800 calls Next.
			if (mMimeType == 2
					&& (mediaCtr.getPlayState() == 1 || mediaCtr
							.getPlayState() == 4)) {
				return false;
			} else {
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Next();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Previous();
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Next();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Previous();
				}
			}
			return false;
		}
	};
	/**
	 * 切换到下一个文件
	 */
	private void Next() {
		// Stays on the last file without wrapping. For video, mSwitchPlay is false only while the
		// TV reports state 3.
		if (mPosition < mShareFilePathList.size() - 1) {
			mPosition += 1;
			showFlingAnimation(0);	
			if(mMimeType==1){
				mSwitchPlay = true;
			}else if (mMimeType == 2) {
				mSwitchPlay = (mediaCtr.getPlayState() == 3 ? false : true);// 分享中会设置play获取状态为3
			}
		}
	}
	/**
	 * 切换到上一个文件
	 */
	private void Previous() {			
			// Stays on the first file without wrapping; mSwitchPlay is chosen the same way as in
			// Next.
			if (mPosition > 0) {
				mPosition -= 1;
				showFlingAnimation(1);
				if(mMimeType==1){
					mSwitchPlay = true;
				}else if (mMimeType == 2) {
					mSwitchPlay = (mediaCtr.getPlayState() == 3 ? false : true);// 分享中会设置play获取状态为3
				}
			}	
	}
	/**
	 * @param direction 0 向左滑入下一个，1 向右滑入上一个
	 */
	private void showFlingAnimation(int direction) {
		// The listener goes only on the incoming animation of the front picture, so its start and
		// end callbacks run once per switch while the back picture plays the outgoing animation.
		Animation inAnimation = null;
		Animation outAnimation = null;
		if (direction == 0) {
			inAnimation = AnimationUtils.loadAnimation(this,R.anim.player_fling_from_right);
			outAnimation = AnimationUtils.loadAnimation(this,R.anim.player_fling_to_left);

		} else if (direction == 1) {			
			inAnimation = AnimationUtils.loadAnimation(this,R.anim.player_fling_from_left);
			outAnimation = AnimationUtils.loadAnimation(this,R.anim.player_fling_to_right);
		}
		inAnimation.setAnimationListener(mFlingAnimationListener);
		mViewAlbumImage.startAnimation(inAnimation);
		mViewAlbumImageTemp.startAnimation(outAnimation);
	}
	private Animation.AnimationListener mFlingAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (mViewAnim.getVisibility() != View.GONE) {
				mSharingAnim.stop();
			}
			// Clears the progress loop, since QUIT equals SHOW_PROGRESS, and zeroes the display
			// for the new file. The play button is hidden until the animation ends.
			mHandler.removeMessages(QUIT);
			mCurrentpos=0;mDuration=0;
			mCurrentTime.setText(stringForTime(0));
			mEndTime.setText(stringForTime(0));
			mSeekBar.setProgress(0);
			mPlayPauseBtn.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			mPlayPauseBtn.setVisibility(View.VISIBLE);
			mAudioName.setText(mShareFilePathList.get(mPosition).name);	
			mTitleAudioPosition.setText(stringForPosition(mPosition,mShareFilePathList.size()));			
			// While sharing, audio is sent again at once, which makes a chain of tracks. A video
			// is restored only when the user comes back to the item last shared while the TV
			// reports state 3; for example, a cached 30000 of 120000 ms sets progress 250.
			if (mApp.bTvSharing) {
				if (mMimeType == 1) {
					share();// 自动播放
				} else if (mMimeType == 2
						&& mSharePosition == mPosition
						&& mediaCtr.getPlayState() == 3 && mApp.bTvSharing) {// 视频唯一较复杂的就是返回进来设置界面
					mCurrentpos = mShareCurrentpos;
					mDuration = mShareDuration;
					mCurrentTime.setText(stringForTime(mCurrentpos));
					mEndTime.setText(stringForTime(mDuration));
					if (mDuration > 0) {
						long pos = 1000L * mCurrentpos / mDuration;
						mSeekBar.setProgress((int) pos);
					} else {
						mSeekBar.setProgress(0);
					}
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private String stringForPosition(int position,int all) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(");
		stringBuilder.append(position + 1);
		stringBuilder.append("/");
		stringBuilder.append(all);
		stringBuilder.append(")");
		return stringBuilder.toString();
	}
	/**
	 * 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". Under one hour the
	 * total minutes are used, so 125000 ms shows "2:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%1$d:%3$02d:%5$02d", hours, totalSeconds / 60, minutes, totalSeconds, seconds).toString(): mFormatter.format("%2$d:%5$02d", hours,totalSeconds / 60, minutes, totalSeconds, seconds).toString();

	}	
	/**
	 * Lists the parent folder of path, not path itself, so the opened file and its neighbours of
	 * the same kind are collected in the order listFiles returns them. The list is null when the
	 * folder has no entries or cannot be read.
	 */
	public ArrayList<PlugActivity.Item> getMediaFile(Context context, String path, String[] types) {
		ArrayList<PlugActivity.Item> infos = null;
		File dir = new File(path);
		File dirPare = dir.getParentFile();
		File[] fs = dirPare.listFiles();
		if (null != fs && fs.length > 0) {
			infos = new ArrayList<PlugActivity.Item>();
			for (int i = 0; i < fs.length; i++) {
				File f = fs[i];
				String temp = f.getName();
				if (checkEndsWithInStringArray(temp, types)) {
					Item item = new Item();
					item.path = f.getPath();
					item.name = f.getName();
					infos.add(item);
				}
			}
		}
		return infos;
	}
	public static boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// Only the checked string is lowercased, so an ending written in upper case never matches.
		// An empty array returns false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.toLowerCase().endsWith(aEnd)) {
				return true;
			}
		}
		return false;
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 7 carries a play report in its Bundle keys and is passed on to UpdateState.
			// SHOW_PROGRESS redraws the bar and times while sharing. Message 80 starts a device
			// search when none is connected.
			switch (msg.what) {
			case 7:
				int play_state = msg.getData().getInt("play_state");//
				int currentpos = msg.getData().getInt("current_pos");
				int duration = msg.getData().getInt("max_duration");
				String fileurl = msg.getData().getString("file_url");
				Debug.debug(TAG, "play_state = " + play_state);
				Debug.debug(TAG, "currentpos = " + currentpos + " duration ="+ duration);
				UpdateState(play_state, currentpos, duration, fileurl);
				break;
			case SHOW_PROGRESS:
				if (mApp.bTvSharing) {
					int tem_pos;
					if (mDuration <= 0) {
						mDuration = 0;
						tem_pos = 0;
						mSeekBar.setProgress(tem_pos);
					} else {
						// With mCurrentpos 45000 and mDuration 180000, progress is 250 of 1000.
						long pos = 1000L * mCurrentpos / mDuration;
						mSeekBar.setProgress((int) pos);
					}
					mSeekBar.postInvalidate();
					mEndTime.setText(stringForTime(mDuration));
					mCurrentTime.setText(stringForTime(mCurrentpos));
					if (isPlay) {
						msg = obtainMessage(SHOW_PROGRESS);
						// Schedules the next refresh at the next whole second of position: at
						// 45300 ms it waits 700 ms. The loop stops once isPlay is false or sharing
						// ends.
						sendMessageDelayed(msg, 1000 - (mCurrentpos % 1000));
					}
				}
				break;
			case 50:
				if (mShareFilePathList.size() > 0) {
				}
				break;
			case 80:////	主要NetConnect消息
				try {
					if (!MultiServiceManager.multiService.isDevConnect()) {
						FindDev();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private long mInterval = 300;// 连续点击间隔时间
	/**
	 * Repeats one volume step every mInterval while a volume button stays pressed during sharing.
	 * Releasing the button removes the callback, and a button no longer pressed stops the chain.
	 */
	private Runnable mRepeater = new Runnable() {
		public void run() {
			if (mVolAddBtn.isPressed()) {
				if (mApp.bTvSharing) {
					mediaCtr.volAdd();
					mHandler.postDelayed(mRepeater, mInterval);
				}
			} else if (mVolReduceBtn.isPressed()) {
				if (mApp.bTvSharing) {
					mediaCtr.volReduce();
					mHandler.postDelayed(mRepeater, mInterval);
				}
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// 拖动开始
		public void onStartTrackingTouch(SeekBar bar) {
			// While sharing, dragging pauses the progress loop. Only UpdateState sends
			// SHOW_PROGRESS again, on reports 1 and 4.
			if (mApp.bTvSharing) {
				mHandler.removeMessages(SHOW_PROGRESS); 
			} else {
				mLastSeekEventTime = 0;
				mDragging = true;
			}
		}
		// 拖动中
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				return;
			}
			long newposition;
			long now;
			if (mApp.bTvSharing) {// 分享状态只要控制进度条就可以，只显示进度
				// Only the time label is updated while dragging in share mode. The real seek is
				// sent once, in onStopTrackingTouch.
				newposition = ((long) mDuration * progress) / mlTimes;
				mCurrentTime.setText(stringForTime((int) newposition));
			} else {
				now = SystemClock.elapsedRealtime();
				if ((now - mLastSeekEventTime) > 250) {
					mLastSeekEventTime = now;
					mPosOverride = ((long) mDuration * progress) / mlTimes;//
					if (!mDragging) {
						mPosOverride = -1;
					}
				}
			}
		}
		// 拖动停止

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (mApp.bTvSharing) {
				// Sends a single seek when the drag ends. A 120000 ms file released at progress
				// 500 seeks to 60000.
				mCurrentpos = (int) ((long) mDuration * bar.getProgress() / 1000);
				mCurrentTime.setText(stringForTime(mCurrentpos));
				if (mediaCtr != null) {
					mediaCtr.playSeek(mCurrentpos);
				}
			} else {
				mPosOverride = -1;
				mDragging = false;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_narrow:
			showDialog(QUIT);
			break;
		case R.id.btn_share_bottom_more:
			mMyPopupWindow= new MyPopupWindow(PlugActivity.this, new int[]{
					R.drawable.btn_vol_add_selector,
					R.drawable.btn_vol_reduce_selector
				});
			mMyPopupWindow.setOnPopClickListener(mOnPopClickListener);
			mMyPopupWindow.show(v,Gravity.BOTTOM|Gravity.RIGHT,0,MediaProvider.dip2px(PlugActivity.this, 43.0f));
			mMyPopupWindow.show(v,Gravity.BOTTOM|Gravity.RIGHT,0,MediaProvider.dip2px(PlugActivity.this, 43.0f));
			break;
		case R.id.vol_reduce:
			if (mApp.bTvSharing) {
				mediaCtr.volReduce();
			}
			break;
		case R.id.music_view_play_pause:
		case R.id.preview_play:
			if (mApp.bTvSharing) {
				if (isPlay && !mSwitchPlay) {// 分为playandpause
					if (mMimeType == 1) {
						mHandler.removeMessages(SHOW_PROGRESS);
						setCancelTimer();
						mediaCtr.playAndpause();
					} else if (mMimeType == 2) {
						if (mSharePosition == mPosition) {
							mHandler.removeMessages(SHOW_PROGRESS);
							setCancelTimer();
							mediaCtr.playAndpause();
						} else {
							share();
							mSwitchPlay = false;
						}
					}
				} else {// not play 只做播放控制，暂停在share中设置
					share();
					mSwitchPlay = false;
				}
			}
			break;
		case R.id.vol_add:
			if (mApp.bTvSharing) {
				mediaCtr.volAdd();
			}
			break;	
		default:
			break;
		}		
	}
	/**
	 * MIME strings shorter than five characters are treated as file endings. Longer ones must
	 * begin with "audio", so "audio/mpeg" is audio. The prefix check is case-sensitive.
	 */
	private boolean isAudio(String mimeType) {
		return mimeType.length() < 5 ? checkEndsWithInStringArray(mimeType,
				getResources().getStringArray(R.array.fileEndingAudio))
				: (mimeType.subSequence(0, 5).equals("audio"));
	}
	private boolean isVideo(String mimeType) {
		return mimeType.length() < 5 ? checkEndsWithInStringArray(mimeType,
				getResources().getStringArray(R.array.fileEndingVideo))
				: (mimeType.subSequence(0, 5).equals("video"));
	}
	/**
	 * 根据电视端回传的播放状态刷新界面
	 */
	private void UpdateState(int state, int pos, int dura, String fileurl) {
		switch (state) {
		case 0:
			mViewAnim.setVisibility(View.INVISIBLE);
			mHandler.removeMessages(SHOW_PROGRESS);		
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			mediaCtr.setPlayState(0);
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.play_error),Toast.LENGTH_SHORT).show();
			break;
		case 1:
			isPlay = true;
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			mViewAnim.setVisibility(View.VISIBLE);		
			mSharingAnim.start();
			mDuration = dura;
			mCurrentpos = pos;
			setTimer();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
			mediaCtr.setPlayState(1);
			break;
		case 2:
			setCancelTimer();
			mSharingAnim.stop();
			mHandler.removeMessages(SHOW_PROGRESS);
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			this.isPlay = false;
			if (mMimeType == 1 && (MobileApplication.connectDeviceVersion > 3))
			{
				// For audio on newer devices, state 2 moves to the next file; its animation end
				// calls share while sharing, so playback continues down the list.
				Next();
			}
				
			break;
		case 3:
			mDuration = dura;
			mCurrentpos = pos;
			if(mMimeType==2){
				// Caches the last reported video position so that onAnimationEnd can restore it
				// after the user flings back to this item.
				mShareDuration=mDuration;
				mShareCurrentpos=mCurrentpos;
			}
			setCancelTimer();	
			mHandler.removeMessages(SHOW_PROGRESS);
			mSharingAnim.stop();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			mediaCtr.setPlayState(3);
			break;
		case 4:
			isPlay = true;
			mDuration = dura;
			mCurrentpos = pos;
			setTimer();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			mViewAnim.setVisibility(View.VISIBLE);
			mSharingAnim.start();		
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
			mediaCtr.setPlayState(4);
			break;
		case 5:
			setCancelTimer();
			isPlay = false;
			mHandler.removeMessages(SHOW_PROGRESS);
			mViewAnim.setVisibility(View.INVISIBLE);
			mSharingAnim.stop();
			Toast.makeText(this, getResources().getText(R.string.play_exit),Toast.LENGTH_SHORT).show();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			break;
		case 6:
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			break;
		case 7:
			mDuration = dura;
			mCurrentpos = pos;
			break;
		case 9:
			isPlay =true;
			mDuration = dura;
			mCurrentpos = pos;
			setTimer();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
			mediaCtr.setPlayState(1);
			break;
		}
	}
	/**
	 * 创建设置计时器
	 */
	public void setTimer() {
		// Adds 1000 ms to mCurrentpos each second on the Timer's own thread, between TV reports.
		// With mDuration 3000 and a start at 0, the ticks give 1000, 2000 and 3000, and the fourth
		// tick cancels the task.
		if (!mTimerPlaying) {// 判断播放，计时开始，只需启动一次
			if (mTimerTask == null) {
				if (mTimer == null) {
					mTimer = new Timer(true);
				} else {
					mTimer.purge();
				}
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						if ((mCurrentpos + 1) > mDuration) {
							mTimer.cancel();
							mTimerTask.cancel();
							mTimer = null;
							mTimerTask = null;
							mTimerPlaying = false;// 播放的状态设置未播放
						} else {
							mCurrentpos = mCurrentpos + 1000;// 用于视频分享计数
						}
					}
				};
			}
			mTimerPlaying = true;// 播放的状态设置正在播放
			mTimer.schedule(mTimerTask, 0, mlTimes);// 0ms执行，1000ms循环
		}
	}
	/**
	 * 创建取消计数器
	 */
	public void setCancelTimer() {
		// A cancelled java.util.Timer cannot schedule again, so both references are dropped and
		// the next setTimer builds new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerPlaying = false;// 播放的状态设置未播放
	}
	

	
}
