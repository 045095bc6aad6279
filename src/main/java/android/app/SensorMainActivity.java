/*
 * Turns touches on a full-screen view flipper into touch packets sent over the TCP client held in
 * SensorSeviceInit, and drives finding and connecting to a device. onCreate builds the UI and
 * shake listener, starts a long-press polling thread and reads the screen size. It then either
 * connects to an IP passed in the launch intent or shows a progress dialog and posts `runnable`.
 * `runnable` closes that dialog and then opens Wi-Fi setup, starts the services once, or calls
 * setDev, which reuses a saved IP, connects to a sole found device, or opens the device list.
 * mHandler reacts to Bundle-coded messages, including one that onTouch sends on release when no
 * connection exists. Static flags such as isOpen, initState, isHomeBack and toDefConn carry state
 * between these steps and the activity lifecycle.
 */
package android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.floatPoint;

import java.io.UnsupportedEncodingException;

import valrodex.protocol.ACloseEffectPacket;
import valrodex.protocol.AOpenEffectPacket;
import valrodex.protocol.ATVRemotePacket;
import valrodex.protocol.touchEventPacket;

import dorviro.log.CLog;

/**
 * Registers itself as the flipper's touch listener in onCreate, so all touch traffic goes through
 * onTouch.
 */
public class SensorMainActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**tag when you input or get the wifi status **/  
	public static final String WIFICHECK = "WIFICHECK";
	/**
	 * Bundle keys read by mHandler. Each key is tested on its own, so one message can trigger
	 * several actions, and an absent key reads as 0.
	 */
	public static final String ACTIONCMD = "ACTIONCMD";
	public static final String DEGREE = "DEGREE";
	public static final String SETDEV = "SETDEV";
	public static final String KEYVALUE = "KEYVALUE";
	
	static String TAG = "SensorMainActivity";
	/**
	 * Set in onCreate and cleared by quitActivity, which uses it to stop the services and finish.
	 */
	public static SensorMainActivity mainAct = null;
	/**
	 * True until `runnable` first starts the services; onCreate sets it again, and once it is
	 * false `runnable` goes to setDev instead.
	 */
	private static boolean initState = true;
	private static boolean reScan = false;
	/**
	 * When true, setDev connects straight to a single found device and shows a toast. The
	 * ACTIONSCAN message sets it and that connect clears it.
	 */
	public static boolean isSearch = false; // 是否需要手动连接
	/**
	 * When true, setDev first tries the IP saved in the connIP preferences. setDev clears it when
	 * that attempt does not return early, and onStart sets it again after a return from the
	 * background.
	 */
	public static boolean toDefConn = true; // 是否使用默认连接记录
	public static boolean isMouse = false;
	/**
	 * Set true when a progress dialog is built and false on CLOSE_DIALOG and in onStart. mHandler
	 * and onTouch check it so they do not open a second dialog.
	 */
	private static boolean isOpen = false; // 弹窗是否开启
	/**
	 * Set in onStop when it drops a live connection, so the next onStart reconnects through
	 * setDev.
	 */
	private static boolean isHomeBack = false;
	/**tag when you input or get the wifi status to open**/  
	public static final int WIFIISOPEN = 0x15be;
	/**tag when you input or get the wifi status to close**/  
	public static final int WIFIICLOSE = 0x15bf;
	/**tag when you input or get the wifi status to reopen**/
	public static final int WIFIREOPEN = 0x15c0;
	/**tag when you input or get the scan status**/
	public static final int ACTIONSCAN = 0x15c1;
	/**tag when you input or get the degree status**/
	public static final int DEGREEOPEN = 0x0d32;
	/**tag when you input or get setDevicestatus**/
	public static final int SETDEVCMD = 0x0d33;
	/**
	 * onCreate sets this to null and then to the CONNECT_IP extra when present. A value containing
	 * a dot makes Back exit at once and makes setDev connect to it instead of the saved IP.
	 */
	public static String ipJumpByHome = "";
	/**
	 * Count of flipper pages. The shake handler wraps ShakeListener.imgIndex to 0 when it reaches
	 * this value, so with 2 it cycles 0, 1, 0.
	 */
	public static int imageNumber = 2;

	/**
	 * Ids for showDialog and onCreateDialog. GETTING_DIALOG and RECONN_GETDATA differ only in
	 * their message.
	 */
	private final int CLOSE_DIALOG = 0;
	private final int GETTING_DIALOG = 1;
	private final int RECONN_GETDATA = 3;	
	/**
	 * The progress dialog built most recently by onCreateDialog.
	 */
	private ProgressDialog m_scanProcessDlg = null;

	/**
	 * Ends up as the static SensorSeviceInit.sensorSeviceInit, not the object built just before
	 * it. All setup after the null check in onCreate needs it.
	 */
	SensorSeviceInit m_app = null;
	/**
	 * Used only to post and cancel `runnable`; messages sent to it are only logged.
	 */
	MyHandler myHandler = null;
	/**
	 * Screen size in pixels, read in onCreate and used by CoordinateConvert.
	 */
	private int displayHeight = 0;
	private int displayWidth = 0;
	public final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Integer tmp = Integer.valueOf(0);
			// WIFIISOPEN opens the reconnect dialog only while no dialog is open, then runs
			// `runnable` 100 ms later; `runnable` closes the dialog and continues connecting.
			if (msg.getData().getInt(WIFICHECK) == WIFIISOPEN && !isOpen) {
				showDialog(RECONN_GETDATA);
				myHandler.postDelayed(runnable, 100);
				Log.e(TAG,
						"msg.getData().getInt(WIFICHECK) == WIFIISOPEN  isOpen= "
								+ isOpen);
			} else if (msg.getData().getInt(WIFICHECK) == WIFIREOPEN) {

				// WIFIREOPEN follows the same flow with the checking-network dialog.
				if (!isOpen) {

					showDialog(GETTING_DIALOG);
					myHandler.postDelayed(runnable, 100);
					Log.e(TAG,
							"msg.getData().getInt(WIFICHECK) == WIFIISOPEN  isOpen= "
									+ isOpen);
				}
			} else if (msg.getData().getInt(WIFICHECK) == WIFIICLOSE) {
				// WIFIICLOSE only closes the progress dialogs.
				showDialog(CLOSE_DIALOG);
				Log.e(TAG,
						"msg.getData().getInt(WIFICHECK) == WIFIICLOSE  isOpen= "
								+ isOpen);
			}

			// A scan request also sets isSearch, so a following setDev connects directly to a sole
			// found device instead of listing it.
			if (msg.getData().getInt(ACTIONCMD) == ACTIONSCAN) {
				if (!isOpen) {

					showDialog(RECONN_GETDATA);
					myHandler.postDelayed(runnable, 100);
					reScan = true;
					isSearch = true;
					Log.e(TAG,
							"msg.getData().getInt(WIFICHECK) == WIFIISOPEN  isOpen= "
									+ isOpen);

				}

			}
			
			if (msg.getData().getInt(DEGREE) == DEGREEOPEN) {
				CLog.vLog(TAG, "tvSensor getInt(DEGREE) == DEGREEOPEN ");
				// Opens the degree dialog with mode 1 each time the message arrives.
				Dialog dig = new SensordegreeDialog(SensorMainActivity.this, 1);
				if (dig != null) {
					dig.show();
				}
			}
			
			if (msg.getData().getInt(SETDEV) == SETDEVCMD) {
				CLog.vLog(TAG, "tvSensor getInt(SETDEV) == SETDEVCMD  ");
				setDev();
			}
			
			// A positive key value is cut to a short and sent as a remote-key packet. Without
			// KEYVALUE, getInt gives 0 and nothing is sent. If the client is missing or not
			// connected, the packet is dropped without notice.
			Integer keyValue = msg.getData().getInt(KEYVALUE);
			if (keyValue > 0) {				
				ATVRemotePacket packet = new ATVRemotePacket(); 
				packet.SetData(keyValue.shortValue());
				byte[] buffer = new byte[ATVRemotePacket.SizeOf()];
				packet.Format(buffer);
				if (SensorSeviceInit.m_tcpClient != null
						&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
					SensorSeviceInit.m_tcpClient.toSendData(buffer);

				}				
			}
		}

	};

	private PopupWindow mPopup = null;

	/**
	 * Posted after a progress dialog is shown. It first closes that dialog, then takes one of
	 * three paths: the Wi-Fi setup page, a one-time service start on a background thread, or
	 * setDev once the services have started.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			showDialog(CLOSE_DIALOG);
			if (!checkWifi() && ipJumpByHome == null) {
				toSetWifiPage();

			} else if (m_app.isWifiFlag == true && initState) {
				// Cleared before the thread starts, so a later run of `runnable` cannot start the
				// services twice and goes to setDev instead.
				initState = false;
				Thread splashTread = new Thread() {
					@Override
					public void run() {
						try {
							m_app.ToStartSerives();
							m_app.ToRegisterReceiver();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							interrupt();
						}
					}
				};
				splashTread.start();
			} else if (initState == false && m_app.isWifiFlag == true
					&& ipJumpByHome == null) {
				setDev();
			}
		}

	};

	private GestureDetector detector = null;
	private ViewFlipper flipper = null;
	public ShakeListener mShaker = null;
	public sensorView sensor_view = null;
	private SurfaceView sfv = null;
	private SurfaceHolder sfh = null;
	private Rect rt = null;

	private touchEventPacket muti = null;
	/**
	 * Sized once in onCreate from touchEventPacket.SizeOf and reused for every touch packet sent.
	 */
	private byte[] buffer = null;
	private floatPoint p1 = new floatPoint();
	private floatPoint p2 = new floatPoint();
	private floatPoint p3 = new floatPoint();

	private Point t1 = new Point();
	private Point t2 = new Point();
	private Point t3 = new Point();

	/**
	 * Previous sample of each finger, the start point of the next interpolation. The one-finger
	 * path stores raw screen coordinates, while the two- and three-finger paths store
	 * view-relative getX/getY values.
	 */
	private floatPoint lastPacket1 = new floatPoint(0.0f, 0.0f);
	private floatPoint lastPacket2 = new floatPoint(0.0f, 0.0f);
	private floatPoint lastPacket3 = new floatPoint(0.0f, 0.0f);

	/**
	 * Newest sample of each finger. curPacket1 is also read by the long-press thread started in
	 * onCreate.
	 */
	private floatPoint curPacket1 = new floatPoint(0.0f, 0.0f);
	private floatPoint curPacket2 = new floatPoint(0.0f, 0.0f);
	private floatPoint curPacket3 = new floatPoint(0.0f, 0.0f);

	/**
	 * Scratch buffers that SensorCTools.Interpolation fills, each with 36 slots. Every slot is
	 * allocated in onCreate.
	 */
	private floatPoint[] arr1 = new floatPoint[36];
	private floatPoint[] arr2 = new floatPoint[36];
	private floatPoint[] arr3 = new floatPoint[36];

	/**
	 * Time of the last sample for one, two and three fingers. 0 means no stroke is in progress, so
	 * the next event is treated as a fresh down; every release resets all three.
	 */
	private long twoCacheTime = 0;
	private long sigCacheTime = 0;
	private long threeCacheTime = 0;
	/**
	 * Time of the last WIFIISOPEN request sent on release, used to send at most one per 1000 ms.
	 */
	private long lastUpTime = 0;
	/**
	 * Points to interpolate per move, recomputed from elapsed time on each move.
	 */
	private int sendcount = 50;

	float x = 0;
	float y = 0;
	/**
	 * A long press needs more than 2000 ms since the last sample and less than 10 pixels of
	 * movement.
	 */
	private int LONGPRESSTIME = 2000;
	private int LONGPRESSDIS = 10;

	/**
	 * Its thread_run flag is cleared in onDestroy.
	 */
	private SensorCClickHelper mouseHelper = new SensorCClickHelper(this);
	private Thread splashTread = null;
	/**
	 * True only during single-finger strokes; a second or third finger, or any release, clears it.
	 */
	private boolean longPressTag = false;
	/**
	 * Volatile so the background loop sees the false written by onDestroy on the UI thread.
	 */
	private volatile boolean thread_run = false;

	/**
	 * Sets up the UI, shake handling and handlers first. Only if a SensorSeviceInit instance
	 * exists does it start the long-press thread, size the buffers and choose how to connect.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainAct = this;
		initState = true;
		isOpen = false;
		setUI();
		setShareListen();
		myHandler = null;
		myHandler = new MyHandler();
		m_app = new SensorSeviceInit(this);
		m_app = SensorSeviceInit.sensorSeviceInit;
		if (m_app != null) {
			splashTread = null;
			// The loop runs while thread_run is true; onDestroy sets it back to false.
			thread_run = true;
			splashTread = new Thread() {
				@Override
				public void run() {
					try {
						while (thread_run) {
							SystemClock.sleep(200);
							// Fires when a single finger has produced no touch event for over 2000
							// ms, since every move refreshes sigCacheTime. It repeats every 200 ms
							// until a release sets sigCacheTime to 0.
							if(longPressTag && sigCacheTime != 0){
								long time = System.currentTimeMillis();
								if(time - sigCacheTime > LONGPRESSTIME){
									sensorView.notifyLongPress(new Point( (int)curPacket1.x, (int)curPacket1.y));
								}
							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						interrupt();
					}
				}
			};

			splashTread.start();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayHeight = dm.heightPixels;
			displayWidth = dm.widthPixels;
			rt = null;
			// Covers the whole screen, so rt.left is 0 in CoordinateConvert.
			rt = new Rect(0, 0, displayWidth, displayHeight);
			buffer = null;
			buffer = new byte[new touchEventPacket((short) 1, (short) 1,(short)1).SizeOf()];

			for (int loop = 0; loop < arr1.length; loop++) {
				arr1[loop] = new floatPoint();
				arr2[loop] = new floatPoint();
				arr3[loop] = new floatPoint();
			}
			// All touches on the flipper are handled by onTouch.
			flipper.setOnTouchListener(this);
			flipper.setFocusableInTouchMode(true);

			// ----------------------浏览器跳转连接 start-------------------------
			ipJumpByHome = null;
			// Only a launch with intent data and a CONNECT_IP extra with a dot after its first
			// character takes this path. The extra, not the URI host, supplies the IP.
			if (getIntent().getData() != null) { // 通过外部浏览器跳转
				String ip = getIntent().getData().getHost();
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					ipJumpByHome = bundle.getString("CONNECT_IP");
					if (ipJumpByHome != null && ipJumpByHome.indexOf(".") > 0) {
						Log.e(TAG, "CONNECT_IP: " + ipJumpByHome);
						// A client is created only if none exists, and the open-effect packet is
						// sent only if that new client reports a connection at once. The return
						// below skips the default connect check either way.
						if (SensorSeviceInit.m_tcpClient == null) {
							SensorSeviceInit.m_tcpClient = new SensorTcpMod(ipJumpByHome, true);
							AOpenEffectPacket packet = new AOpenEffectPacket(); 
							byte[] buffer = new byte[packet.SizeOf()];
							packet.Format(buffer);
							Log.e(TAG, "AOpenEffectPacket " + packet.Printf(buffer));
							if (SensorSeviceInit.m_tcpClient != null
									&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
								SensorSeviceInit.m_tcpClient.toSendData(buffer);
							}
							showDialog(GETTING_DIALOG);
							// `runnable` runs 500 ms later and closes the dialog.
							myHandler.postDelayed(runnable, 500);
						}
						return; // 跳过其他连接
					}
				}
			}
			// ----------------------浏览器跳转连接 end---------------------------
			
			if (SensorSeviceInit.m_tcpClient == null || !SensorSeviceInit.m_tcpClient.isConnSuccess) {
				// Without a live connection, shows the checking dialog and runs `runnable` after
				// 1500 ms.
				showDialog(GETTING_DIALOG);
				myHandler.postDelayed(runnable, 1500);
			}
			
		}
	}

	/**
	 * Back closes the popup first, exits at once for browser launches, and otherwise asks to
	 * confirm the exit. Menu shows the bottom popup. Only the two early Back cases return true;
	 * everything else falls through to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				if (mPopup != null) {
					mPopup.dismiss();
					mPopup = null;
					return true;
				}
				if (ipJumpByHome != null && ipJumpByHome.length() > 0) { // 来自浏览器跳转
					Log.e(TAG, "ipJumpByHome.length() > 0");
					onExit();
					return true;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.exit_or_not)
						.setCancelable(false)
						.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												onExit();
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case KeyEvent.KEYCODE_MENU: // 菜单键
				if (mPopup != null) {
					// A showing popup is dismissed and a new one is built and shown, so Menu
					// reshows the popup rather than hiding it.
					if (mPopup.isShowing()) { // 弹窗反隐藏
						mPopup.dismiss();
						mPopup = null;
					}
				}
				if (mPopup == null) {
					mPopup = new PopupWindow(getLayoutInflater().inflate(
							R.layout.sensor_bottom_pop, null),
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Not focusable, so key events such as Back and Menu keep reaching this
					// activity.
					mPopup.setFocusable(false);
					mPopup.setOutsideTouchable(true);
					mPopup.setTouchable(true);
					mPopup.setAnimationStyle(R.style.popup_in_out);
					mPopup.showAtLocation(flipper, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Sends a close-effect packet if connected, stops the services and finishes, then kills the
	 * process, so no code after this call runs.
	 */
	protected void onExit() {
		ACloseEffectPacket packet = new ACloseEffectPacket(); 
		byte[] buffer = new byte[packet.SizeOf()];
		packet.Format(buffer);
		Log.e(TAG, "ACloseEffectPacket " + packet.Printf(buffer));
		if (SensorSeviceInit.m_tcpClient != null
				&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
			SensorSeviceInit.m_tcpClient.toSendData(buffer);
		}

		quitActivity();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 即将开始，activity即将可见
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "start onStart~~~------------");
		isOpen = false;
		// Reconnects after onStop dropped a live link. Setting toDefConn makes setDev try the
		// saved IP first.
		if(isHomeBack) {
			isHomeBack = false;
			toDefConn = true;
			setDev();
		}
		ShakeListener.testMouseEventEffect();
	}

	// 即将停止
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "start onStop~~~");

		// Cancels a pending `runnable` so it does not run while the activity is stopped.
		if (myHandler != null) {
			myHandler.removeCallbacks(runnable);
		}
		// Stops a live connection and records it in isHomeBack so onStart can restore it.
		if (SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess) {
			isHomeBack = true;
			SensorSeviceInit.m_tcpClient.stopConn();
		}
	}

	/*
	 * 表示activity即将销毁
	 */
	public void onDestroy() {
		super.onDestroy();
		// Ends both polling loops: the long-press thread here and the one in mouseHelper.
		thread_run = false;
		mouseHelper.thread_run = false;
		Log.v(TAG, "onDestroy.....");
	}

	/**
	 * Creates a dialog to be displayed.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 * @param id
	 *            Id of dialog to create
	 * @return Dialog Returns the requested dialog, or null when the id
	 *         closes the progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this the first time an id is shown and again after removeDialog. Both
		// progress dialogs set isOpen when they are built.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case GETTING_DIALOG:
			isOpen = true;
			m_scanProcessDlg = new ProgressDialog(this);
			m_scanProcessDlg.setProgress(0);
			m_scanProcessDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_scanProcessDlg.setMessage(getResources()
					.getString(R.string.check_net));
			m_scanProcessDlg.setIndeterminate(true);
			m_scanProcessDlg.setCancelable(true);
			m_scanProcessDlg.setCanceledOnTouchOutside(true);

			Window window = m_scanProcessDlg.getWindow();
			LayoutParams lp = window.getAttributes();
			// Moves the dialog window from its default spot and makes it partly transparent with
			// alpha 0.4 and a 0.5 background dim.
			lp.x = 10; // 新位置X坐标
			lp.y = 220; // 新位置Y坐标
			lp.alpha = 0.4f;
			lp.dimAmount = 0.5f;
			m_scanProcessDlg.onWindowAttributesChanged(lp);
			;
			return m_scanProcessDlg;
		case CLOSE_DIALOG:
			// This id only closes the progress dialogs and returns null, so no dialog is created
			// for it. Both are removed, not only the last one made: showDialog reshows a kept
			// dialog without coming here, so m_scanProcessDlg may not be the one showing.
			isOpen = false;
			if (m_scanProcessDlg != null && m_scanProcessDlg.isShowing()) {
				m_scanProcessDlg.dismiss();
			}
			removeDialog(GETTING_DIALOG);
			removeDialog(RECONN_GETDATA);
			return null;
		case RECONN_GETDATA:
			isOpen = true;
			m_scanProcessDlg = new ProgressDialog(this);
			m_scanProcessDlg.setProgress(0);
			m_scanProcessDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_scanProcessDlg.setMessage(getResources().getString(
					R.string.linking_net));
			m_scanProcessDlg.setIndeterminate(true);
			m_scanProcessDlg.setCancelable(true);
			m_scanProcessDlg.setCanceledOnTouchOutside(true);
			Window window1 = m_scanProcessDlg.getWindow();
			LayoutParams lp1 = window1.getAttributes();
			lp1.x = 10; // 新位置X坐标
			lp1.y = 220; // 新位置Y坐标
			lp1.alpha = 0.4f;
			lp1.dimAmount = 0.5f;
			m_scanProcessDlg.onWindowAttributesChanged(lp1);
			return m_scanProcessDlg;
		default:
			// Other ids get a plain AlertDialog, cast to ProgressDialog.
			m_scanProcessDlg = (ProgressDialog) builder.create();
			break;
		}
		return m_scanProcessDlg;
	}

	/**
	 * Static so code outside this instance can close the activity; clearing mainAct makes a second
	 * call do nothing.
	 */
	public static void quitActivity() {
		if (mainAct != null) {
			mainAct.m_app.ToStopServices();
			mainAct.finish();
			mainAct = null;
		}
	}

	/**
	 * Returns false when the app or its WifiManager is missing. If Wi-Fi is enabled but the state
	 * is not WIFI_STATE_ENABLED, isWifiFlag keeps its previous value.
	 */
	private boolean checkWifi() {
		if (null == m_app) {
			Log.d(TAG, "m_app == null");
			return false;
		}
		if (null == m_app.mWiFiManager) {
			Log.d(TAG, "m_app.mWiFiManager == null");
			return false;
		}

		if (m_app.mWiFiManager.isWifiEnabled()) {
			int state = m_app.mWiFiManager.getWifiState();
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				m_app.isWifiFlag = true;
			} 
		} else {
			m_app.isWifiFlag = false;
		}
		Log.d(TAG, "m_app.isWifiFlag: " + m_app.isWifiFlag);
		return m_app.isWifiFlag;
	}

	// 跳转到WIFI设置窗口
	private void toSetWifiPage() {
		Intent intent = new Intent();
		intent.setClass(this, SensorSetNetActivity.class);
		startActivity(intent);
	}

	/**
	 * With toDefConn set, it first looks for a saved IP that the service currently lists: if
	 * already connected to it, it only shows a toast; otherwise it connects to the browser IP or
	 * the saved IP and returns. Failing that, it clears the device list, searches, closes the
	 * dialogs, and then either connects, opens the device list, or opens network setup.
	 */
	private void setDev() {
		SensorSeviceInit app = SensorSeviceInit.sensorSeviceInit;
		if (toDefConn) {
			SharedPreferences sp = getSharedPreferences("connIP", 0);
			String saveIp = sp.getString("connect_ip", "");
			// indexOf(".") > 0 requires a dot after the first character before the value counts as
			// a saved IP.
			if (saveIp != null && saveIp.indexOf(".") > 0) { // IP缓存
				SystemClock.sleep(0);				
				try {
					if (SensorSeviceInit.multiService != null
							&& SensorSeviceInit.multiService
							.getListenDevice().indexOf(saveIp) >= 0) {
						// connectIP stays null unless the client is connected, so a dropped link
						// always leads to a new connect.
						String connectIP = SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess
								? SensorSeviceInit.m_tcpClient.getConnSvrIP() : null; // the game's own link
						if (connectIP != null
								&& connectIP.indexOf(saveIp) >= 0) {
							Log.d(TAG, "setDev1: already connect,  no need to reconnect!");
							if (ipJumpByHome == null) {
								Toast.makeText(
										this,
										getResources()
												.getString(
														R.string.now_useip)
												+ saveIp, Toast.LENGTH_SHORT)
										.show();
							}
							return;
						}
						// A browser-supplied IP takes priority over the saved one once the saved
						// IP is known to the service.
						if (ipJumpByHome != null && ipJumpByHome.indexOf(".") > 0) { // 浏览器连接
							app.ToServiceConnTv(ipJumpByHome);
						} else {
							app.ToServiceConnTv(saveIp);
						}

						// If the service reports a connection, an open device-list window is
						// closed.
						if (SensorSeviceInit.multiService
								.isDevConnect()) {
							if (SensorDeviceActivity.act != null) {
								// 如果设备列表窗口存在，先关闭
								SensorDeviceActivity.act.finish();
							}
						}
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			// Reached when there is no saved IP, the saved IP is not listed, or a RemoteException
			// occurs. The saved IP is then not tried again until onStart sets the flag.
			toDefConn = false;
		}

		if (app != null) {
			if (SensorSeviceInit.m_devList != null) {
				SensorSeviceInit.m_devList.clear(); // 重新搜索时，清空设备列表
			}
		}
		app.searchDevices();

		// Closes both progress dialogs before any new page or toast appears.
		showDialog(CLOSE_DIALOG);
		boolean jumpTag = true;
		if (!SensorSeviceInit.m_devList.isEmpty()
				&& SensorSeviceInit.m_devList.size() != 0) {
			// For exactly one device: return if the service is already linked to it, drop an entry
			// whose ip is a single space, and in search mode connect to it and skip the device
			// list.
			if (SensorSeviceInit.m_devList.size() == 1) {
				String info = null;
				info = SensorSeviceInit.m_devList.get(0).getIp();
				if (info != null && isSearch) {
					Toast.makeText(
							this,
							getResources().getString(R.string.now_searchip)
									+ info
									+ getResources().getString(
											R.string.open_link), Toast.LENGTH_SHORT).show();
				}

				if (SensorSeviceInit.multiService != null) {
					try {
						String connectIP = SensorSeviceInit.multiService.getConnSvrIP();
						if (connectIP != null && connectIP.indexOf(info) >= 0) {
							Log.d(TAG, "setDev2: already connect,  no need to reconnect!");
							return;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				if (info.equals(" ")) {
					SensorSeviceInit.m_devList.remove(0);
				}
				if (info != null && isSearch) {
					Toast.makeText(
							this,
							getResources().getString(R.string.now_searchip)
									+ info
									+ getResources().getString(
											R.string.open_link), Toast.LENGTH_SHORT).show();
					app.ToServiceConnTv(info);
					jumpTag = false;
					isSearch = false;
				}
			}

			// Any non-empty result not connected directly opens the device list, with request code
			// 4.
			if (jumpTag) {
				Intent intent = new Intent();
				intent.setClass(this, SensorDeviceActivity.class);
				startActivityForResult(intent, 4);
			}

		} else {
			// An empty list sends the user to the network setup page.
			Intent intent = new Intent();
			intent.setClass(this, SensorSetNetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Plain Handler on the creating thread's looper; handleMessage only logs.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
		}
	}

	/**
	 * The OnGestureListener callbacks do nothing; touch input is handled in onTouch.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent mvt) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Each shake advances ShakeListener.imgIndex modulo imageNumber and flips a page. A positive
	 * dirent shows the next page with the left animations; otherwise it shows the previous page
	 * with the right animations.
	 */
	private void setShareListen() {
		mShaker = null;
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake(double dirent) {

				Log.e("setShareListen", "onShake");
				ShakeListener.imgIndex++;
				if (ShakeListener.imgIndex == imageNumber) {
					ShakeListener.imgIndex = 0;
				}
				if (dirent > 0) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							SensorMainActivity.this, R.anim.sensor_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							SensorMainActivity.this, R.anim.sensor_left_out));
					flipper.showNext();

				} else {
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							SensorMainActivity.this, R.anim.sensor_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							SensorMainActivity.this, R.anim.sensor_right_out));
					flipper.showPrevious();
				}
			}
		});
	}

	/**
	 * Turns touch events into touchEventPacket messages for one to three pointers. Other pointer
	 * counts send nothing, yet every event is consumed by returning true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to sensorView first, and any touch dismisses the popup.
		sensorView.notifyTouchPoint(event); 
		if (mPopup != null) {
			if (mPopup.isShowing()) { // 弹窗反隐藏
				mPopup.dismiss();
				mPopup = null;
			}
		}
		long time = System.currentTimeMillis();
		int pointerCount = event.getPointerCount();
		if (pointerCount == 1 || pointerCount == 2 || pointerCount == 3) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {			
			// 触屏按下及移动动作
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (pointerCount == 1) {
					longPressTag = true;
					// A fresh stroke (down, pointer down, or sigCacheTime 0 after a release) sends
					// a single packet at the raw point. Later moves are interpolated from the
					// previous sample.
					if (event.getAction() == MotionEvent.ACTION_DOWN || sigCacheTime == 0
							|| event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
						CLog.iLog(TAG, "pointerCount == 1 ACTION_****_DOWN sigCacheTime == 0");
						curPacket1.x = event.getRawX();
						curPacket1.y = event.getRawY();
						p1.x = event.getRawX();
						p1.y = event.getRawY();
						t1 = CoordinateConvert(p1);
						muti = new touchEventPacket((short)1,(short) t1.x, (short) t1.y);
						try {
							muti.Format(buffer);
							Log.e(TAG, muti.Printf(buffer));
							if (SensorSeviceInit.m_tcpClient != null
									&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
								SensorSeviceInit.m_tcpClient.toSendData(buffer);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						CLog.iLog(TAG, "pointerCount == 1 ACTION_MOVE_**** ");
						// Elapsed ms divided by 8, with 0 or anything above 10 replaced by 8. For
						// example, 40 ms gives 5, 100 ms gives 12 and so 8, and 5 ms gives 0 and
						// so 8.
						sendcount = (int) ((time - sigCacheTime) / 8);

						if (sendcount == 0) {
							sendcount = 8;
						} else if (sendcount > 10) {
							sendcount = 8;
						}
						curPacket1.x = event.getRawX();
						curPacket1.y = event.getRawY();
						// Interpolation fills arr1 with points from the last sample to the current
						// one and returns how many; each of those points is converted and sent.
						int i = SensorCTools.Interpolation(lastPacket1,
								curPacket1, arr1,sendcount);
						CLog.vLog(TAG, "ACTION_MOVE  sendcount " + sendcount + " " + (time - sigCacheTime) + " i " + i);
						for (int k = 0; k < i; k++) {
							t1 = CoordinateConvert(arr1[k]);
							muti = new touchEventPacket((short)1,
									(short) t1.x,
									(short) t1.y);
							try {
								muti.Format(buffer);
								if (SensorSeviceInit.m_tcpClient != null
										&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
									SensorSeviceInit.m_tcpClient.toSendData(buffer);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						
						// The distance is measured from the previous sample, so this fires only
						// after a gap of over 2000 ms with under 10 pixels of movement.
						x = curPacket1.x - lastPacket1.x;
						y = curPacket1.y - lastPacket1.y;
						if(time - sigCacheTime > LONGPRESSTIME && Math.sqrt(x * x + y * y) < LONGPRESSDIS 
								&& longPressTag){
							sensorView.notifyLongPress(new Point( (int)curPacket1.x, (int)curPacket1.y));
						}
					}

					// 替换上一个缓存数据
					lastPacket1.x = curPacket1.x;
					lastPacket1.y = curPacket1.y;
					sigCacheTime = time;
				}

				if (pointerCount == 2) {
					// A second finger ends long-press tracking. The first two-finger event only
					// stores positions and sends nothing.
					longPressTag = false;
					if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN
							|| twoCacheTime == 0) { // 双点触屏DOWN
						CLog.vLog(TAG, "pointerCount == 2 ACTION_POINTER_DOWN mutiCacheTime == 0");
						lastPacket1.x = event.getX(0);// 获取第一个点的X坐标
						lastPacket1.y = event.getY(0);// 获取第一个点的Y坐标
						lastPacket2.x = event.getX(1);// 获取第二个点的X坐标
						lastPacket2.y = event.getY(1);// 获取第二个点的Y坐标
						twoCacheTime = time;
					} else {		
						CLog.vLog(TAG, "pointerCount == 2 ACTION_MOVE ");
						sendcount = (int) ((time - twoCacheTime) / 8);
						if (sendcount == 0) {
							sendcount = 8;
						} else if (sendcount > 10) {
							sendcount = 8;
						}

						curPacket1.x = event.getX(0);
						curPacket1.y = event.getY(0);
						curPacket2.x = event.getX(1);
						curPacket2.y = event.getY(1);

						int i = SensorCTools.Interpolation(lastPacket1,
								curPacket1, arr1,sendcount);
						int j = SensorCTools.Interpolation(lastPacket2,
								curPacket2, arr2,sendcount);
						// Sends only as many packets as the shorter interpolation: i=5 and j=3
						// give three two-point packets.
						int h = Math.min(i, j);
						CLog.vLog(TAG, "ACTION_MOVE  sendcount " + sendcount + " " + (time - twoCacheTime) + " h " + h);
						for (int k = 0; k < h; k++) {
							t1 = CoordinateConvert(arr1[k]);
							t2 = CoordinateConvert(arr2[k]);
							muti = new touchEventPacket((short) t1.x,
									(short) t1.y,
									(short) t2.x,
									(short) t2.y);
							try {
								muti.Format(buffer);
								if (SensorSeviceInit.m_tcpClient != null
										&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
									SensorSeviceInit.m_tcpClient
											.toSendData(buffer);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						lastPacket1.x = curPacket1.x;
						lastPacket1.y = curPacket1.y;
						lastPacket2.x = curPacket2.x;
						lastPacket2.y = curPacket2.y;
						twoCacheTime = time;
					}
				}

				if (pointerCount == 3) {
					// Same flow as two fingers. The first three-finger event only stores
					// positions.
					longPressTag = false;
					if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN
							|| threeCacheTime == 0) { // 三点触屏DOWN
						CLog.vLog(TAG, "pointerCount == 3 ACTION_POINTER_DOWN mutiCacheTime == 0");
						lastPacket1.x = event.getX(0);// 获取第一个点的X坐标
						lastPacket1.y = event.getY(0);// 获取第一个点的Y坐标
						lastPacket2.x = event.getX(1);// 获取第二个点的X坐标
						lastPacket2.y = event.getY(1);// 获取第二个点的Y坐标
						lastPacket3.x = event.getX(2);// 获取第三个点的X坐标
						lastPacket3.y = event.getY(2);// 获取第三个点的Y坐标
						threeCacheTime = time;
					} else {
						CLog.vLog(TAG, "pointerCount == 2 ACTION_MOVE ");
						sendcount = (int) ((time - threeCacheTime) / 8);
						if (sendcount == 0) {
							sendcount = 8;
						} else if (sendcount > 10) {
							sendcount = 8;
						}
						curPacket1.x = event.getX(0);
						curPacket1.y = event.getY(0);
						curPacket2.x = event.getX(1);
						curPacket2.y = event.getY(1);
						curPacket3.x = event.getX(2);
						curPacket3.y = event.getY(2);

						int i = SensorCTools.Interpolation(lastPacket1,
								curPacket1, arr1,sendcount);
						int j = SensorCTools.Interpolation(lastPacket2,
								curPacket2, arr2,sendcount);
						int n = SensorCTools.Interpolation(lastPacket3,
								curPacket3, arr3,sendcount);
						int h1 = Math.min(i, j);
						int h2 = Math.min(n, j);
						// The smallest of the three counts: i=6, j=4, n=5 give h=4.
						int h = Math.min(h1, h2);
						CLog.vLog(TAG, "ACTION_MOVE  sendcount " + sendcount + " " + (time - threeCacheTime) + " h " + h);
						for (int k = 0; k < h; k++) {
							t1 = CoordinateConvert(arr1[k]);
							t2 = CoordinateConvert(arr2[k]);
							t3 = CoordinateConvert(arr3[k]);
							muti = new touchEventPacket((short) t1.x,
									(short) t1.y,
									(short) t2.x,
									(short) t2.y,
									(short) t3.x,
									(short) t3.y);
							try {
								muti.Format(buffer);
								if (SensorSeviceInit.m_tcpClient != null
										&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
									SensorSeviceInit.m_tcpClient
											.toSendData(buffer);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						lastPacket1.x = curPacket1.x;
						lastPacket1.y = curPacket1.y;
						lastPacket2.x = curPacket2.x;
						lastPacket2.y = curPacket2.y;
						lastPacket3.x = curPacket3.x;
						lastPacket3.y = curPacket3.y;
						threeCacheTime = time;
					}
				}
	 
							break;			
							
			// 触屏离开屏幕动作
			case MotionEvent.ACTION_POINTER_UP:			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:	
			case MotionEvent.ACTION_OUTSIDE:
					
				// On release, runs the same long-press test as a move, using the last two
				// single-finger samples.
				x = curPacket1.x - lastPacket1.x;
				y = curPacket1.y - lastPacket1.y;
				if(time - sigCacheTime > LONGPRESSTIME && Math.sqrt(x * x + y * y) < LONGPRESSDIS 
						&& longPressTag){
					sensorView.notifyLongPress(new Point( (int)curPacket1.x, (int)curPacket1.y));
				}
				// Clears all stroke state so the next event starts a fresh stroke.
				longPressTag = false;
				sigCacheTime = 0;
				twoCacheTime = 0;
				threeCacheTime = 0;
				// Any release, for any finger count, sends one packet built with (4, 0, 0).
				muti = new touchEventPacket((short) 4,
						(short) 0,
						(short) 0);
				
				try {
					muti.Format(buffer);
					if (SensorSeviceInit.m_tcpClient != null
							&& SensorSeviceInit.m_tcpClient.isConnSuccess) {
						SensorSeviceInit.m_tcpClient.toSendData(buffer);
					} else if (!isOpen && (Math.abs(time - lastUpTime) >= 1000 || lastUpTime == 0)) {
						lastUpTime = time;
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt(WIFICHECK, WIFIISOPEN);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}  

		return true;
	}

	/**
	 * Scales to a 1920x1080 space: with displayWidth 1080 and displayHeight 1920, point (540, 960)
	 * becomes (960, 540). It subtracts rt.left from the caller's point itself; rt.left is 0 from
	 * onCreate.
	 */
	private Point CoordinateConvert(floatPoint in) {
		Point out = new Point();
		in.x = in.x - rt.left;
		out.x = (int) (in.x * 1920.0 / displayWidth);
		out.y = (int) (in.y * 1080.0 / displayHeight);
		return out;
	}

	/**
	 * Must run before setShareListen and the flipper setup in onCreate, which use flipper. sfv and
	 * sensor_view both refer to the R.id.Myview view, whose surface is made transparent.
	 */
	private void setUI() {
		detector = null;
		detector = new GestureDetector(this);
		setContentView(R.layout.sensor_main);
		sfv = (SurfaceView) findViewById(R.id.Myview);
		sfh = sfv.getHolder();
		sfh.setFormat(PixelFormat.TRANSPARENT);
		sfv.setBackgroundColor(Color.TRANSPARENT);

		flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		sensor_view = (sensorView) findViewById(R.id.Myview);
	}

	/**
	 * Builds a vertical LinearLayout with background 0 or 1, decoded at half width and height
	 * (inSampleSize 2). Any other index gives a layout with no background.
	 */
	private View addTextView(int i) {
		System.gc();
		Bitmap bmp;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		LinearLayout output = new LinearLayout(this);
		output.setOrientation(1);
		switch (i) {
		case 0:
			bmp = BitmapFactory.decodeResource(this.getBaseContext()
					.getResources(), R.drawable.sensor_bg0, opts);
			Drawable dabg = new BitmapDrawable(bmp);
			output.setBackgroundDrawable(dabg);
			break;
		case 1:
			bmp = BitmapFactory.decodeResource(this.getBaseContext()
					.getResources(), R.drawable.sensor_bg1, opts);
			Drawable dabg1 = new BitmapDrawable(bmp);
			output.setBackgroundDrawable(dabg1);
			break;
		default:
			break;
		}

		return output;
	}

}
