/*
 * Runs the phone-side touch pad for a mirrored TV picture. Touches on the picture are checked
 * against the picture rectangle, scaled to a 1920x1080 frame and sent as touch packets through
 * MultiServiceManager.multiService, while a horizontal button strip sends remote-key packets and
 * repeats some of them while held. Pinches, and one-finger drags on a zoomed picture, are not
 * forwarded: they update shared tvScreen fields (ratio, focus, offsets) and post redraw messages
 * to tvScreen.handler. State is shared through statics on this class and on tvScreen. onCreate
 * must run before any touch, because it builds rt, the packet buffer, the interpolation arrays and
 * the detectors that onTouch uses.
 */
package com.selnolix.multiscreen.mobile.TvScreenTouch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.CTools;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.floatPoint;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.LinearLayoutThatDetectsSoftKeyboard;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.inputView;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.ButtontListAdapter;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.HorizontialScrollView;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;
import com.selnolix.multiscreen.mobile.protocol.ATVRemotePacket;
import com.selnolix.multiscreen.mobile.protocol.touchEventPacket;

import java.util.ArrayList;
import java.util.List;

public class GestureAnalyse extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private final static String LOG_TAG = "GestureAnalyse";
	private LinearLayoutThatDetectsSoftKeyboard ans_zoom = null;
	private LinearLayout ans_zoom1 = null;
	/**
	 * Most recent touch packet; a new one is built for each send and serialized into buffer.
	 */
	private touchEventPacket muti = null;
	/**
	 * Output bytes for every touch packet, sized in onCreate from a touchEventPacket's sizeOf().
	 */
	private byte[] buffer = null;

	/**
	 * Screen-space rectangle of the mirrored TV picture, built from tvScreen.pt1/pt2. Touches
	 * outside it are dropped, except releases that end a stroke begun inside, and coordinates are
	 * made relative to its top-left corner.
	 */
	public static Rect rt = null;

	/**
	 * Compared with the cache time that onSoftKeyboardShown receives: a gap under 500 ms stops the
	 * input view, and the value is reset to 0 after each check. Being static, it is shared by all
	 * instances.
	 */
	public static long finishComposingCacheTime = 0;

	/**
	 * Current instance, set in onCreate and cleared in onClose and onStop; the download dialog
	 * posts MSG_DOWNLOAD through act.handler.
	 */
	public static GestureAnalyse act = null;

	/*
	 * 输入法
	 * -------------------------------------------------------------------
	 * -----------
	 */
	private inputView mMyview = null;
	private InputMethodManager imm = null;
	private LinearLayoutThatDetectsSoftKeyboard mLayout = null;
	private LinearLayoutThatDetectsSoftKeyboard.Listener listener = null;
	private LinearLayout touch_layout = null;
	private PopupWindow mPopup = null;

	/**
	 * Bundle keys and values that handler checks: OPENREMOTEVIEW with 6701 rebuilds the popup, and
	 * OPENINPUTVIEW with 6700 shows the soft keyboard.
	 */
	public final static String OPENREMOTETYPE = "OPENREMOTEVIEW";
	public final static int OPENREMOTEVAL = 6701;

	public final static String INPUTMSGTYPE = "OPENINPUTVIEW";
	public final static int INPUTMSGVAL = 6700;

	/**
	 * Bundle key whose value 7001 dismisses the popup and 7002 closes the screen.
	 */
	public final static String REMOTEOTHERTYPE = "REMOTEOTHERTYPE";
	/*
	 * zooming
	 * -------------------------------------------------------------------
	 * -----------
	 */
	private ScaleGestureDetector mScaleGestureDetector = null;

	/*
	 * GestureDetector
	 * -------------------------------------------------------------------
	 * -----------
	 */
	private GestureDetector mGestureDetector = null;

	/**
	 * what codes that make handler show an error or downloading notice; confirming either notice
	 * closes the screen.
	 */
	public final static int MSG_VLCERR = 10;
	public final static int MSG_DOWNLOAD = 2;

	/**
	 * Checks msg.what first and then the bundle, so one message can both raise a notice and
	 * trigger a bundle action. Bundle.getInt returns 0 for a missing key, so a message without
	 * these keys matches no bundle branch.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VLCERR:
				dialogBox(getResources()
						.getString(R.string.failto_connect_tv));
				break;
			case MSG_DOWNLOAD:
				dialogBox(getResources()
						.getString(R.string.downloading_now));
				break;
			}
			// Shows the input view, forces the soft keyboard and then installs a listener on
			// ans_zoom that stops or releases the input view as the keyboard appears or keys
			// arrive before the IME.
			if (msg.getData().getInt(INPUTMSGTYPE) == INPUTMSGVAL) {

				mMyview = (inputView) findViewById(R.id.inputview);

				mMyview.setVisibility(View.VISIBLE);

				mMyview.setBackgroundColor(0);

				mMyview.requestFocus();

				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.showSoftInput(mMyview, InputMethodManager.SHOW_FORCED);

				try {
					if (mMyview != null) {
						mMyview.recallStart();
					}
					// Only logs each enabled input method and the current default; nothing is
					// switched.
					List<InputMethodInfo> InputMethods = imm
							.getEnabledInputMethodList();
					for (int j = 0; j < InputMethods.size(); j++) {
						String nameIME = InputMethods.get(j).getServiceName();
						Log.i(LOG_TAG, "SWITCHING TO: " + nameIME);
						String NewInputMethodName = InputMethods.get(j).getId();
						Log.i(LOG_TAG, "SWITCHING TO: "
								+ NewInputMethodName);
						String curInputMethodId = Settings.Secure.getString(
								getContentResolver(),
								Settings.Secure.DEFAULT_INPUT_METHOD);
						Log.i(LOG_TAG, "CURRENT IME: " + curInputMethodId);
					}

					mLayout = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.ans_zoom);

					listener = null;
					listener = new LinearLayoutThatDetectsSoftKeyboard.Listener() {

						@Override
						public void onSoftKeyboardShown(long cacheTime) {
							Log.e(LOG_TAG,
									"---------------------onSoftKeyboardShown--------------------- ");
							// Example: finishComposingCacheTime 1000 and cacheTime 1300 give 300,
							// which is under 500, so the input view is stopped.
							long diffTime = cacheTime - finishComposingCacheTime;
							if ((diffTime < 500) && (mMyview != null)) {
								mMyview.onStop();
							}
							finishComposingCacheTime = 0;
						}

						@Override
						public void onDispatchKeyEventPreIme(boolean isShowing) {
							Log.v("GestureAnalyse",
									"---------------------onDispatchKeyEventPreIme--------------------- "
											+ isShowing);
							if (mMyview != null) {
								mMyview.recallDestroyed();
							}
						}

					};

					mLayout.setListener(listener);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.getData().getInt(OPENREMOTETYPE) == OPENREMOTEVAL) {

				// Dismisses any earlier popup so that only one exists; this branch builds the new
				// popup but does not show it.
				if (mPopup != null) {
					mPopup.dismiss();
					mPopup = null;
				}

				mPopup = new PopupWindow(touch_layout,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, true);

				// Not focusable, so key and IME input stay with the activity, while touches on the
				// popup still work.
				mPopup.setFocusable(false);
				mPopup.setTouchable(true);
				mPopup.setAnimationStyle(R.style.popup_right_in_out);
			} else if (msg.getData().getInt(REMOTEOTHERTYPE) == 7001) {
				if (mPopup != null) {
					mPopup.dismiss();
					mPopup = null;
				}
			} else if (msg.getData().getInt(REMOTEOTHERTYPE) == 7002) {
				onClose();
			}

		}

	};

	/**
	 * Every notice raised through here has a single confirm button that calls onClose, so
	 * confirming any of them ends the session.
	 */
	public void dialogBox(String s) {
		AlertDialog.Builder d = new AlertDialog.Builder(GestureAnalyse.this);
		d.setTitle(getResources().getText(R.string.wifi_prompt_title));
		d.setMessage(s);

		d.setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onClose();
					}
				});
		d.create().show();

	}

	/*********************** 平滑的列表菜单 ***************************************/
	private HorizontialScrollView touchScrollView;
	private ButtontListAdapter areaAdapter;
	/**
	 * Button images in the order they are added in onCreate; a button's index in this list is the
	 * position the click listeners switch on.
	 */
	private ArrayList<ButtontListAdapter.sNode> mScrollButtons = new ArrayList<ButtontListAdapter.sNode>();
	/**
	 * One remote-key packet and its byte buffer are shared by the tap listener and the long-press
	 * thread; remoteBuffer is sized from packet.sizeOf().
	 */
	private ATVRemotePacket packet = new ATVRemotePacket();
	private byte[] remoteBuffer = new byte[packet.sizeOf()];
	/**
	 * Gives 50 ms of feedback after each key is sent; it is null-checked before each use.
	 */
	public Vibrator vibrator = null;

	/**
	 * Builds the strip's tap listener. It maps the item position to a key code, formats it into
	 * remoteBuffer and sends it once while connected, or opens NoConnectActivity when
	 * disconnected. Nothing happens while multiService is null, and a RemoteException is only
	 * printed.
	 */
	public android.widget.AdapterView.OnItemClickListener setScrollItemClickListener() {
		return new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				Integer val_id = 0;

				// Positions follow the order of mScrollButtons in onCreate, so adding or
				// reordering a button there needs matching cases here and in the long-press
				// listener. A position outside 0..12 keeps val_id 0 and still sends it.
				switch (paramInt) {
				case 0:
					val_id = 102;
					break;
				case 1:
					val_id = 139;
					break;
				case 2:
					val_id = 158;
					break;
				case 3:
					val_id = 114;
					break;

				case 4:
					val_id = 115;
					break;
				case 5:
					val_id = 113;
					break;

				case 6:
					val_id = 402;
					break;
				case 7:
					val_id = 403;
					break;

				case 8:
					val_id = 105;
					break;
				case 9:
					val_id = 106;
					break;
				case 10:
					val_id = 28;
					break;
				case 11:
					val_id = 108;
					break;
				case 12:
					val_id = 103;
					break;
				default:
					break;
				}

				packet.SetData(val_id.shortValue());
				packet.format(remoteBuffer);

				Log.v("GestureAnalyse", "OnItemClickListener "
						+ packet.printf(remoteBuffer));

				try {
					if (MultiServiceManager.multiService != null) {
						if (MultiServiceManager.multiService.isDevConnect()) {
							MultiServiceManager.multiService
									.sendCtrCmd(remoteBuffer);
							if (vibrator != null) {
								vibrator.vibrate(50);
							}
						} else {
							Intent intent = new Intent(GestureAnalyse.this,
									NoConnectActivity.class);
							startActivity(intent);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Long press repeats only positions 3, 4, 6 and 7. Any other position returns true at once and
	 * sends nothing; a repeating position starts a sender thread and returns false.
	 */
	public android.widget.AdapterView.OnItemLongClickListener setScrollItemLongClickListener() {
		return new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Integer val_id = 0;
				switch (arg2) {
				case 3:

					val_id = 114;
					break;

				case 4:

					val_id = 115;
					break;

				case 6:

					val_id = 402;
					break;
				case 7:

					val_id = 403;
					break;

				default:
					return true;
				}

				packet.SetData(val_id.shortValue());
				packet.format(remoteBuffer);

				Log.v("GestureAnalyse", "OnItemLongClickListener "
						+ packet.printf(remoteBuffer));

				// Keep resending the key until the finger is lifted
				Thread splashTread = new Thread() {
					@Override
					public void run() {
						try {

							// Polls isUpAction every 60 ms on a background thread, so the first
							// repeat goes out 60 ms after the long press. While disconnected,
							// sends are skipped but the loop keeps polling. A RemoteException, or
							// a null multiService, throws into the catch and ends the loop.
							while (!touchScrollView.isUpAction) {
								SystemClock.sleep(60);
								Log.e("GestureAnalyse",
										"OnItemLongClickListener is long pressing. ");
								if (MultiServiceManager.multiService
										.isDevConnect()) {
									MultiServiceManager.multiService
											.sendCtrCmd(remoteBuffer);
									if (vibrator != null) {
										vibrator.vibrate(50);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							interrupt();
							Log.e("GestureAnalyse",
									"OnItemLongClickListener is up. ");
						}
					}
				};
				splashTread.start();
				return false;
			}
		};
	}

	/**
	 * Builds the button strip and its listeners, raises any notice flagged in tvScreen, then sets
	 * up the touch surface: rt, the packet buffer, the interpolation arrays and both detectors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_touch_ui);
		// Set before any dialog is shown, so the download dialog's confirm button can reach
		// act.handler.
		GestureAnalyse.act = this;

		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		/*********************** 平滑的列表菜单 ***************************************/
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_home0, R.drawable.tv_screen_home1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_menu0, R.drawable.tv_screen_menu1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_back0, R.drawable.tv_screen_back1));

		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_yinliang_sub0,
				R.drawable.tv_screen_yinliang_sub1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_yinliang_add0,
				R.drawable.tv_screen_yinliang_add1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_jingyin0,
				R.drawable.tv_screen_jingyin1));

		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_pindao_add0,
				R.drawable.tv_screen_pindao_add1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_pindao_sub0,
				R.drawable.tv_screen_pindao_sub1));

		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_left0, R.drawable.tv_screen_left1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_right0, R.drawable.tv_screen_right1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_ok0, R.drawable.tv_screen_ok1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_down0, R.drawable.tv_screen_down1));
		mScrollButtons.add(new ButtontListAdapter.sNode(
				R.drawable.tv_screen_up0, R.drawable.tv_screen_up1));

		touchScrollView = (HorizontialScrollView) findViewById(R.id.touchRemoButtons);

		areaAdapter = new ButtontListAdapter(this, mScrollButtons);

		touchScrollView.setAdapter(areaAdapter);

		touchScrollView.setOnItemClickListener(setScrollItemClickListener());

		touchScrollView
				.setOnItemLongClickListener(setScrollItemLongClickListener());

		// Each tvScreen flag raises its own notice, so several notices can stack when more than
		// one flag is set; confirming any of them closes the screen.
		if (tvScreen.m_gestureAnsExit) {
			dialogBox(getResources().getString(R.string.noteing));
			tvScreen.m_gestureAnsExit = false;
		}
		if (tvScreen.m_noScreen) {
			dialogBox(getResources().getString(R.string.nosupport_screen));
			tvScreen.m_noScreen = false;
		}

		if (tvScreen.m_downloadLib) {
			dialogBox(getResources()
					.getString(R.string.downloading_now));
			tvScreen.m_noScreen = false;
		}
		if (tvScreen.m_laodLibErr) {
			dialogBox(getResources().getString(R.string.init_fail));
			tvScreen.m_noScreen = false;
		}

		// Offers the library download. Confirm broadcasts the download action and posts
		// MSG_DOWNLOAD, which shows a downloading notice that closes the screen when confirmed;
		// cancel closes the screen at once.
		if (tvScreen.m_isDownloadLib) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(
					GestureAnalyse.this);

			dlg.setTitle(getResources().getText(R.string.wifi_prompt_title));
			dlg.setMessage(getResources().getString(R.string.need_download));

			dlg.setPositiveButton(
					getResources().getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(
									"com.selnolix.multiscreen.mobile.MultiScreen.download.vlclib");
							sendBroadcast(it);
							act.handler.sendEmptyMessage(MSG_DOWNLOAD);
						}
					});

			dlg.setNegativeButton(
					getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onClose();
						}
					});
			dlg.create().show();
			tvScreen.m_isDownloadLib = true;

		}

		ans_zoom = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.ans_zoom);
		ans_zoom.setBackgroundColor(0);
		ans_zoom1 = (LinearLayout) findViewById(R.id.ans_zoom1);
		ans_zoom1.setBackgroundColor(0);
		// rt spans pt1 to pt2 in raw screen coordinates, the same space as the getRawX/getRawY
		// values that onTouch tests against it.
		rt = new Rect(tvScreen.pt1.x, tvScreen.pt1.y, tvScreen.pt2.x,
				tvScreen.pt2.y);
		// A packet is built here only to learn the serialized size; every touch packet is then
		// formatted into this one buffer.
		buffer = new byte[new touchEventPacket((short) 1, (short) 1, (short) 1).sizeOf()];

		ans_zoom1.setOnTouchListener(this);
		ans_zoom1.setFocusableInTouchMode(true);
		// Fills the 36 slots of each interpolation buffer once; CTools.Interpolation writes into
		// these objects on every move.
		for (int loop = 0; loop < arr1.length; loop++) {
			arr1[loop] = new floatPoint();
			arr2[loop] = new floatPoint();
			arr3[loop] = new floatPoint();
		}
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureListener());
		// The activity is its own gesture listener; its callbacks below do nothing except report a
		// fling as handled.
		mGestureDetector = new GestureDetector(this);
	}

	/**
	 * Turns pinches into zoom requests for tvScreen instead of packets. It skips the first scale
	 * event of each pinch and ignores zooming in once allRatio exceeds 2.5. Otherwise it averages
	 * three events and then posts REDRAWRATIO to tvScreen.handler.
	 */
	public class ScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		public boolean onScale(ScaleGestureDetector detector) {
			// Focus is added into tvScreen.mFoucs on every call, including the early returns
			// below, and divided by count when a batch of three completes.
			if (tvScreen.mFoucs == null) {
				tvScreen.mFoucs = new Point((int) detector.getFocusX(),
						(int) detector.getFocusY());
			} else {
				tvScreen.mFoucs.x += detector.getFocusX();
				tvScreen.mFoucs.y += detector.getFocusY();
			}

			// Returning true tells ScaleGestureDetector to take this event as the new baseline for
			// the scale factor; the averaging branch returns false, so its factors keep building
			// from the last true return.
			if (fristTag < 1) {
				fristTag++;
				return true;
			} else if ((tvScreen.allRatio > 2.5)
					&& (detector.getScaleFactor() > 1.0f))

			{
				return true;
			} else {
				// Average the scale factor over three events before redrawing
				tvScreen.ratio = detector.getScaleFactor();
				// Damps each factor by averaging it with 1 twice: three events of 1.3 each add
				// 1.1, scale becomes 3.3, and ratio becomes 1.1.
				scale += (tvScreen.ratio + 2.0) / 3.0;
				count++;
				if (count == 3) {
					tvScreen.ratio = (float) (scale / 3.0);
					// Keeps allRatio*ratio at or above 1. Example: allRatio 1.25 and ratio 0.7
					// give 0.875, so ratio becomes 1/1.25 = 0.8.
					if (tvScreen.allRatio * tvScreen.ratio <= 1) {
						tvScreen.ratio = (float) (1.0 / tvScreen.allRatio);
					}
					tvScreen.mFoucs.x /= count;
					tvScreen.mFoucs.y /= count;
					Log.e("----------", " onScale ratio " + tvScreen.ratio
							+ " tvScreen.allRatio " + tvScreen.allRatio);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("REDRAWRATIO", 1);
					msg.setData(data);
					// tvScreen.handler receives REDRAWRATIO after ratio and mFoucs have been set
					// for this batch.
					tvScreen.handler.sendMessage(msg);

					count = 0;
					scale = 0;
				}
				return false;
			}
		}

		/**
		 * A new pinch turns canFling off and resets fristTag to 0, so the next onScale is skipped.
		 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.e("----------", " onScaleBegin ");
			 canFling = false;
			fristTag = 0;
			return true;
		}

		/**
		 * onTouch turns canFling back on only for a touch-down more than 2000 ms after this time.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.e("----------", " onScaleEnd ");
			onScaleEndTime = System.currentTimeMillis();
			fristTag = 1;
		}

	}

	/**
	 * Batch state for ScaleGestureListener: count is the number of events gathered and scale is
	 * their damped sum.
	 */
	int count = 0;
	float scale = 0;
	boolean canFling = true;
	long onScaleEndTime = 0;
	int fristTag = 0;

	private int x = 500;
	private int y = 300;

	private floatPoint p1 = new floatPoint();
	private floatPoint p2 = new floatPoint();
	private floatPoint p3 = new floatPoint();

	private Point t1 = new Point();
	private Point t2 = new Point();
	private Point t3 = new Point();

	/**
	 * Previous position of each pointer, used as the start of the next interpolation. The
	 * one-finger path stores raw screen coordinates here, while the two- and three-finger paths
	 * store view-relative getX/getY values in the same fields.
	 */
	private floatPoint lastPacket1 = new floatPoint(0, 0);
	private floatPoint lastPacket2 = new floatPoint(0, 0);
	private floatPoint lastPacket3 = new floatPoint(0, 0);

	private floatPoint curPacket1 = new floatPoint(0, 0);
	private floatPoint curPacket2 = new floatPoint(0, 0);
	private floatPoint curPacket3 = new floatPoint(0, 0);

	/**
	 * Interpolated points for each pointer, filled by CTools.Interpolation.
	 */
	private floatPoint arr1[] = new floatPoint[36];
	private floatPoint arr2[] = new floatPoint[36];
	private floatPoint arr3[] = new floatPoint[36];

	/**
	 * Start time of the open one-, two- or three-finger stroke, with 0 meaning none is open. A
	 * non-zero value lets a release outside rt still be handled.
	 */
	private long twoCacheTime = 0;
	private long sigCacheTime = 0;
	private long threeCacheTime = 0;
	private int sendcount = 50;

	/**
	 * Raw down position of a possible click; it is zeroed once a second pointer appears.
	 */
	private float isSigClickX = 0;
	private float isSigClickY = 0;

	private float _isSigClickX = 0;
	private float _isSigClickY = 0;

	/**
	 * isTouchNum counts downs not yet released; isClick is true only when the current down was the
	 * first one.
	 */
	private int isTouchNum = 0;
	private boolean isClick = false;

	/**
	 * Raw anchor for panning a zoomed picture; it is reset to 0 on release.
	 */
	private float flingPosX = 0.0f;
	private float flingPosY = 0.0f;

	/**
	 * Mean view-relative position of the pointers when a two- or three-finger stroke starts.
	 */
	public static int touchCenterX = 0;
	public static int touchCenterY = 0;

	/**
	 * Longest press, in ms, that is still sent as a click.
	 */
	private static long sigdiffTime = 200;

	/**
	 * Feeds every event to both detectors, drops events outside rt unless they end an open stroke,
	 * then dispatches on the action. A release may send a click packet for a short, still tap,
	 * then sends a packet whose first field is 4 and closes every stroke. Down and move events go
	 * on to code chosen by pointer count. Events with four or more pointers are passed to the
	 * detectors and otherwise ignored. The method returns true for every event, so the view keeps
	 * receiving the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// calcTag, which onClose sets, asks for the picture rectangle to be recomputed; zoom goes
		// back to 1 at the same time.
		if (tvScreen.calcTag == true) {
			tvScreen.act.calcSreenRect();

			rt = new Rect(tvScreen.pt1.x, tvScreen.pt1.y, tvScreen.pt2.x,
					tvScreen.pt2.y);
			tvScreen.allRatio = 1.0f;
			tvScreen.calcTag = false;
		}

		// The detectors see every event, including those then dropped as outside rt.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Without this exception, a finger lifted outside the picture would leave the cache times
		// set and skip the release packet.
		boolean strokeOpen = sigCacheTime != 0 || twoCacheTime != 0 || threeCacheTime != 0;
		if (!rt.contains((int) event.getRawX(), (int) event.getRawY())
				&& !(strokeOpen && (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_POINTER_UP))) {
			Log.e("GestureAnalyse", "error outof rt !! ");

			return true;
		}
		long time = System.currentTimeMillis();

		int pointerCount = event.getPointerCount();
		if (pointerCount == 1 || pointerCount == 2 || pointerCount == 3) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				flingPosX = event.getRawX();
				flingPosY = event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE: // 移动
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// Falls through to ACTION_POINTER_UP, so every release runs the click check and sends
			// the release packet.
			case MotionEvent.ACTION_OUTSIDE:
				flingPosX = 0.0f;
				flingPosY = 0.0f;
			case MotionEvent.ACTION_POINTER_UP:
				if (isTouchNum > 0)
					isTouchNum--;
				// A short, nearly stationary single touch is sent as a click
				if ((pointerCount == 1) && (sigCacheTime != 0))
				{
					Log.e("GestureAnalyse",
							"(pointerCount == 1)&&(sigCacheTime != 0) ");
					_isSigClickX = event.getRawX();
					_isSigClickY = event.getRawY();
					float disX = _isSigClickX - isSigClickX;
					float disY = _isSigClickY - isSigClickY;
					double dis = Math.sqrt(disX * disX + disY * disY);
					Log.e("GestureAnalyse", "time diff: " + (time - sigCacheTime)
							+ " dis: " + dis + " X " +
							isSigClickX + " y " + _isSigClickY);
					// A click needs under 15 px of movement, under 200 ms and isClick still set.
					// Example: down at (400,300) and up at (406,308) after 120 ms gives dis 10, so
					// one packet is sent at the down point.
					if ((dis < 15.0) && ((time - sigCacheTime) < sigdiffTime)
							&& (isClick == true)) {
						isClick = false;
						p1.x = isSigClickX;
						p1.y = isSigClickY;
						// CoordinateConvert changes its argument in place, which is why the down
						// point is copied into p1 first.
						t1 = CoordinateConvert(p1);
						muti = new touchEventPacket((short) 1, (short) t1.x,
								(short) t1.y);
						try {
							muti.format(buffer);
							Log.e("GestureAnalyse", muti.printf(buffer));
							if (MultiServiceManager.multiService != null
									&& MultiServiceManager.multiService.isDevConnect()) {
								MultiServiceManager.multiService
										.sendCtrCmd(buffer);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

				// Every release closes all strokes, even a pointer-up with fingers still down; the
				// next move then starts a fresh stroke.
				sigCacheTime = 0;
				twoCacheTime = 0;
				threeCacheTime = 0;
				isSigClickX = 0;
				isSigClickY = 0;
				_isSigClickX = 0;
				_isSigClickY = 0;

				// On a zoomed picture only the final ACTION_UP sends the release packet; lifting
				// one of several fingers returns here.
				if ((tvScreen.allRatio > 1.0f)
						&& (event.getAction() != MotionEvent.ACTION_UP))
				{
					return true;
				}
				// Pauses 1 ms on the UI thread before the release packet, spacing it from any
				// click packet sent just above.
				SystemClock.sleep(1);
				muti = new touchEventPacket((short) 4, (short) 0, (short) 0);
				try {

					muti.format(buffer);
					// When connected the packet is sent; with the service present but disconnected
					// NoConnectActivity opens; with no service nothing happens.
					if (MultiServiceManager.multiService != null
							&& MultiServiceManager.multiService.isDevConnect()) {
						MultiServiceManager.multiService.sendCtrCmd(buffer);
					} else if (MultiServiceManager.multiService != null) {
						Intent intent = new Intent(this,
								NoConnectActivity.class);
						startActivity(intent);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return true;
			// Every other action is consumed here without further handling.
			default:
				return true;
			}

			if (pointerCount == 1) {

				// On a zoomed picture one finger pans instead of touching. A move more than 10 px
				// from the anchor posts its delta as offet_x/offet_y and moves the anchor. From
				// anchor (100,100), a move to (108,106) is exactly 10 px and sends nothing; a move
				// to (112,109) is 15 px and sends offsets 12 and 9.
				if (tvScreen.allRatio > 1.0f) {
					Log.e("GestureAnalyse", "tvScreen.allRatio > 1.0 "
							+ tvScreen.allRatio);
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						float disx = (event.getRawX() - flingPosX)
								* (event.getRawX() - flingPosX);
						float disy = (event.getRawY() - flingPosY)
								* (event.getRawY() - flingPosY);
						if (Math.sqrt(disx + disy) > 10.0) {
							tvScreen.offet_x = (int) (event.getRawX() - flingPosX);
							tvScreen.offet_y = (int) (event.getRawY() - flingPosY);
							flingPosX = event.getRawX();
							flingPosY = event.getRawY();
							Log.e("GestureAnalyse", "onTouch: "
									+ tvScreen.offet_x + " " + tvScreen.offet_y);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("REDRAWOFFET", 1);
							msg.setData(data);
							tvScreen.handler.sendMessage(msg);
						}
					}
					// Only ACTION_DOWN goes on to record stroke and click state; moves never reach
					// the packet code while zoomed.
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						return true;
					}

				}

				// A down, or a move with no open stroke, only opens a stroke and sends nothing;
				// points are sent from the next move.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)
						|| sigCacheTime == 0
						|| event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
					Log.v("GestureAnalyse", "pointerCount == 1 ACTION_****_DOWN sigCacheTime == 0");
					curPacket1.x = event.getRawX();
					curPacket1.y = event.getRawY();
					if ((time - onScaleEndTime) > 2000)
						canFling = true;
					isTouchNum++;
					if (isTouchNum == 1) {
						isClick = true;
						isSigClickX = event.getRawX();
						isSigClickY = event.getRawY();
					} else {
						isClick = false;
						isSigClickX = 0;
						isSigClickY = 0;
					}
					sigCacheTime = time;
				} else {
					Log.v("GestureAnalyse",
							"pointerCount == 1 ACTION_MOVE ");
					// Steps are one per 8 ms since the stroke opened, with 0 or more than 10
					// replaced by 8: 40 ms gives 5, 5 ms gives 8, and 90 ms gives 11, which
					// becomes 8. Moves do not refresh sigCacheTime, so from 88 ms on every move
					// uses 8.
					sendcount = (int) ((time - sigCacheTime) / 8);
					if (sendcount == 0) {
						sendcount = 8;
					} else if (sendcount > 10) {
						sendcount = 8;
					}
					curPacket1.x = event.getRawX();
					curPacket1.y = event.getRawY();
					// Fills arr1 between the last and current raw points; the returned count
					// bounds the loop, and each filled point is sent as its own packet.
					int i = CTools.Interpolation(lastPacket1, curPacket1, arr1,
							sendcount);
					Log.v("GestureAnalyse", "ACTION_MOVE  sendcount "
							+ sendcount + " " + (time - sigCacheTime) + " i "
							+ i);
					for (int k = 0; k < i; k++) {
						// CoordinateConvert shifts arr1[k] in place before scaling it.
						t1 = CoordinateConvert(arr1[k]);
						muti = new touchEventPacket((short) 1, (short) t1.x,
								(short) t1.y);
						try {
							muti.format(buffer);
							if (MultiServiceManager.multiService != null
									&& MultiServiceManager.multiService.isDevConnect()) {
								MultiServiceManager.multiService
										.sendCtrCmd(buffer);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				}
				// Becomes the start of the next interpolation after both the down and the move
				// branch.
				lastPacket1.x = curPacket1.x;
				lastPacket1.y = curPacket1.y;
			}

			// Two fingers cancel any pending click. While zoomed they stop here; otherwise they
			// track positions, the midpoint and timing.
			if (pointerCount == 2) {

				isClick = false;
				isSigClickX = 0;
				isSigClickY = 0;

				if (tvScreen.allRatio > 1.0f)
					return true;

				if ((event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
						|| twoCacheTime == 0) {
					// Example: pointers at (100,200) and (300,400) give touchCenter (200,300).
					lastPacket1.x = event.getX(0);
					lastPacket1.y = event.getY(0);

					lastPacket2.x = event.getX(1);
					lastPacket2.y = event.getY(1);
					touchCenterX = (int) ((lastPacket1.x + lastPacket2.x) / 2);
					touchCenterY = (int) ((lastPacket1.y + lastPacket2.y) / 2);

					twoCacheTime = time;
				} else {
					// Unlike the one-finger path, twoCacheTime is refreshed on every move, so the
					// step count follows the gap between moves: 24 ms gives 3.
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

					int i = CTools.Interpolation(lastPacket1, curPacket1, arr1,
							sendcount);
					int j = CTools.Interpolation(lastPacket2, curPacket2, arr2,
							sendcount);
					final int h = Math.min(i, j);

					Log.v("GestureAnalyse", "ACTION_MOVE  sendcount "
							+ sendcount + " " + (time - twoCacheTime) + " h "
							+ h);

					lastPacket1.x = curPacket1.x;
					lastPacket1.y = curPacket1.y;

					lastPacket2.x = curPacket2.x;
					lastPacket2.y = curPacket2.y;
					twoCacheTime = time;
				}
			}

			// Three fingers follow the same pattern as two, tracking one more pointer.
			if (pointerCount == 3) {
				isClick = false;
				isSigClickX = 0;
				isSigClickY = 0;

				if (tvScreen.allRatio > 1.0f)
					return true;
				if ((event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
						|| threeCacheTime == 0) {
					lastPacket1.x = event.getX(0);
					lastPacket1.y = event.getY(0);

					lastPacket2.x = event.getX(1);
					lastPacket2.y = event.getY(1);

					lastPacket3.x = event.getX(2);
					lastPacket3.y = event.getY(2);
					// Example: pointers at (0,0), (300,0) and (0,300) give touchCenter (100,100).
					touchCenterX = (int) ((lastPacket1.x + lastPacket2.x + lastPacket3.x) / 3);
					touchCenterY = (int) ((lastPacket1.y + lastPacket2.y + lastPacket3.y) / 3);

					threeCacheTime = time;
				} else {
					// threeCacheTime is refreshed on every move, so the step count follows the gap
					// since the previous move.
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

					int i = CTools.Interpolation(lastPacket1, curPacket1, arr1,
							sendcount);
					int j = CTools.Interpolation(lastPacket2, curPacket2, arr2,
							sendcount);
					int n = CTools.Interpolation(lastPacket3, curPacket3, arr3,
							sendcount);
					final int h = Math
							.min(Math.min(Math.min(i, j), Math.min(n, j)), j);

					Log.v("GestureAnalyse", "ACTION_MOVE  sendcount "
							+ sendcount + " " + (time - threeCacheTime) + " h "
							+ h);

					lastPacket1.x = curPacket1.x;
					lastPacket1.y = curPacket1.y;

					lastPacket2.x = curPacket2.x;
					lastPacket2.y = curPacket2.y;

					lastPacket3.x = curPacket3.x;
					lastPacket3.y = curPacket3.y;

					threeCacheTime = time;
				}
			}
		}
		return true;

	}

	/**
	 * Maps a raw screen point to a 1920x1080 frame: it subtracts rt's top-left corner, then scales
	 * by the picture size from pt1/pt2. The subtraction is written into the argument itself.
	 * Example: with rt.left 100 and a width of 960, raw x 580 gives (480*1920)/960 = 960. The cast
	 * truncates toward zero.
	 */
	private Point CoordinateConvert(floatPoint in) {
		Point out = new Point();
		in.x -= rt.left;
		in.y -= rt.top;

		// convert to 1920x1080
		out.x = (int) ((in.x * 1920.0) / (tvScreen.pt2.x - tvScreen.pt1.x));
		out.y = (int) ((in.y * 1080.0) / (tvScreen.pt2.y - tvScreen.pt1.y));
		return out;
	}

	/**
	 * 监听手机上的建
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog: confirm closes through onClose and cancel only
		// dismisses it. Back returns true, so the superclass never handles it; every other key
		// goes to the superclass.
		boolean ret = true;
		Log.v("GestureAnalyse", "onKeyDown " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GestureAnalyse.this);
			builder.setTitle(getResources().getText(R.string.wifi_prompt_title));
			builder.setMessage(
					getResources().getString(R.string.exitornot))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									onClose();
								}
							})
					.setNegativeButton(
							getResources().getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			if (mMyview != null) {
				mMyview.setVisibility(View.VISIBLE);
			}

			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(LOG_TAG, "onStart: " + this.toString());
		// onStop clears palyState, so this check closes the screen whenever the flag has not been
		// set again.
		if (tvScreen.palyState == false) {
			Log.d(LOG_TAG, "not start play ");
			onClose();
		}
	}

	/**
	 * One static Intent is reused by every onClose, and setClass replaces its target each time.
	 */
	private static Intent intent = new Intent();

	/**
	 * Dismisses the popup, marks tvScreen to recompute its rectangle on the next touch, starts
	 * HomeActivity and finishes both this activity and tvScreen.act. A repeated call starts
	 * HomeActivity again but skips finishing act once act is null.
	 */
	private void onClose() {

		Log.e(LOG_TAG, "onClose: " + this.toString());
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}

		tvScreen.calcTag = true;
		intent.setClass(GestureAnalyse.this, HomeActivity.class);
		startActivity(intent);

		if (GestureAnalyse.act != null) {
			GestureAnalyse.act.finish();
			GestureAnalyse.act = null;
		}
		if (tvScreen.act != null) {
			tvScreen.act.finish();
			GestureAnalyse.act = null;
		}
		System.gc();
		return;

	}

	@Override
	public void onStop() {

		// Leaving the foreground ends the session: the input view is released, palyState is
		// cleared, and both this activity and tvScreen.act are finished.
		super.onStop();
		Log.e(LOG_TAG, "onStop: " + this.toString());
		if (mMyview != null) {
			mMyview.recallDestroyed();
			if (imm.isActive()) {
			}
			mMyview.setVisibility(View.VISIBLE);
		}
		if (tvScreen.palyState == true) {
			tvScreen.palyState = false;
		}

		if (GestureAnalyse.act != null) {
			GestureAnalyse.act.finish();
			GestureAnalyse.act = null;
		}
		if (tvScreen.act != null) {
			tvScreen.act.finish();
			GestureAnalyse.act = null;
		}
		System.gc();
	}

	/**
	 * onDown declines the event; the other GestureDetector callbacks below are likewise empty, and
	 * only onFling reports the event as handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
