/*
 * Turns an image view into a touchpad for a remote device and sends control packets through the
 * shared multi-screen service. Single-finger moves go through a move helper that fills a packet
 * buffer. Taps, double taps and two-finger swipes are recognized from timing and distance
 * thresholds in the touch listener. A polling thread sends the delayed single-tap packet that the
 * listener arms. A main-thread handler keyed by bundle values shows the input view with the soft
 * keyboard, hides it, or opens a degreeDialog. The stored sensitivity ratio scales every threshold
 * through updateParam, which onCreate runs before any touch is handled.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.LinearLayoutThatDetectsSoftKeyboard;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.inputView;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.BottomRelativeLayout;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.degreeDialog;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;
import com.selnolix.multiscreen.mobile.protocol.AMouseEvent;

import java.util.List;

@SuppressLint("NewApi")
public class tvInput extends Activity  {
	
	/**
	 * Bundle keys and the values the handler compares them with. getInt returns 0 for a missing
	 * key, so a message without one of these keys never matches its nonzero value.
	 */
	public final static String INPUTMSGTYPE = "OPENINPUTVIEW";
	public final static int INPUTMSGVAL = 6700;
	public final static String CLOSEINPUTDLG = "CLOSEINPUTDLG";
	public final static int CLOSEINPUTDLGVAL = 3357;
	public final static String DEGREE = "DEGREE";
	public final static int DEGREEOPEN = 3377;
	
	public final static int DEGREEVAL = 1;
	private static final String LOG_TAG = "CInputView";
	
	private BottomRelativeLayout mBottom = null;
	/**
	 * Static scale factor for all gesture thresholds, kept across instances. At 1.0 the thresholds
	 * are 300 ms, 200 ms, 3 moves and 15 px; at 2.0 they double.
	 */
	public static float sensitivity_radio = 1.0f;
	
	/**
	 * Static handle to the running instance, so quitActivity and onStop can finish it from outside
	 * the instance.
	 */
	private static Activity act = null;
	// 鼠标触摸板
	private OnTouchListener toucher = null;

	private OnClickListener clicker = null;

	private ImageView area_mouse = null;
	private CMoveCalcHelper movecalchelper = new CMoveCalcHelper();
	private AMouseEvent packet = new AMouseEvent();
	/**
	 * One 11-byte buffer is reused for every packet: packet.format and onDealEvent write into it
	 * just before each sendCtrCmd, both from the touch listener and from the polling thread.
	 */
	private byte[] buffer = new byte[11];

	/**
	 * Public static, so other code can record a time here. This class only compares it in
	 * onSoftKeyboardShown and resets it to 0.
	 */
	public static long finishComposingCacheTime = 0;
	public Object lock_obj = new Object();
	
	public static boolean isStart = false;

	private inputView mMyview = null;
	private static boolean isVAFStart = false;
	
	private InputMethodManager imm = null;
	
	private LinearLayoutThatDetectsSoftKeyboard mLayout = null;	// 输入法窗口层，检测软键盘事件
	private LinearLayoutThatDetectsSoftKeyboard.Listener listener = null;

	/**
	 * Runs on the main thread; the three checks are independent ifs, so one message carrying
	 * several keys triggers each matching action in order.
	 */
	public final Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// 1: 收到,显示键盘输入界面
			if ( msg.getData().getInt(INPUTMSGTYPE) == INPUTMSGVAL){
				// 加载自定义输入法控件
				mMyview = (inputView) findViewById(R.id.Myview);
				// The view is made visible and focused before showSoftInput, because the keyboard
				// attaches to the focused view.
				mMyview.setVisibility(View.VISIBLE);
				mMyview.setBackgroundColor(Color.TRANSPARENT);
				mMyview.requestFocus();
				
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mMyview, InputMethodManager.SHOW_FORCED);
				// The request with argument 5 goes out only while sendServer[4] is false. The flag
				// becomes true only if the device is connected, so the request is repeated on
				// later opens while disconnected.
				if ( ((MobileApplication)getApplication()).sendServer[4] == false){	// 尚未请求过服务时发送请求
					HomeActivity.mediaControl.sendService(5);
				}
				try {
					// 检测是否连接上了服务器
					if (MultiServiceManager.multiService.isDevConnect()) {
						((MobileApplication)getApplication()).sendServer[4] = true;
					} 
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
				// recallStart runs after the keyboard has been requested.
				if ( mMyview != null ){
					mMyview.recallStart();
				}
				
				// 打印已启用的输入法及当前默认输入法
				List<InputMethodInfo> InputMethods = imm.getEnabledInputMethodList();  
			    for (int j = 0; j < InputMethods.size();j++) {  
			          String nameIME = InputMethods.get(j).getServiceName(); 
			          Log.i(LOG_TAG, "SWITCHING TO: " + nameIME);  
			            String NewInputMethodName = InputMethods.get(j).getId();  
			            Log.i(LOG_TAG, "SWITCHING TO: " + NewInputMethodName);  
			            String curInputMethodId = Settings.Secure.getString( getContentResolver(), "default_input_method");
			            Log.i(LOG_TAG, "CURRENT IME: " + curInputMethodId);  
			          }       
				mLayout = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.cinput);
				// 设定软键盘事件监听
				listener = null;
				listener = new LinearLayoutThatDetectsSoftKeyboard.Listener()
				{
					@Override
					public void onSoftKeyboardShown(long cacheTime)
					{
						Log.e(LOG_TAG,"---------------------onSoftKeyboardShown--------------------- ");
						// Stops the input view only when the keyboard event comes within 500 ms of
						// finishComposingCacheTime and more than 666 ms after the open button was
						// clicked. For example, a click at t=1000 and a check at t=1500 gives 500,
						// not above 666, so the view stays.
						if ( (cacheTime - finishComposingCacheTime < 500)
								 && mMyview != null
								 && ((System.currentTimeMillis() - mMyview.clickOpenBtTime) > 666 ))
						{
							mMyview.onStop();
						}
						finishComposingCacheTime = 0;
					}

					@Override
					public void onDispatchKeyEventPreIme(boolean isShowing)
					{
						// recallDestroyed runs whatever the value of isShowing.
						Log.v(LOG_TAG,"---------------------onDispatchKeyEventPreIme--------------------- " + isShowing);
						if(mMyview!=null){
							mMyview.recallDestroyed();
						}
					}
				};
				mLayout.setListener(listener);
			}
			// 2: 收到,关闭键盘输入界面
			if ( msg.getData().getInt(CLOSEINPUTDLG) == CLOSEINPUTDLGVAL){
				// If the input view was never opened there is nothing to hide. The early return
				// also skips a DEGREE key carried in the same message.
				if (mMyview == null) {
					return;
				}
				// Hides the keyboard using the input view's window token, and only when the input
				// method manager reports itself active.
				InputMethodManager imm = (InputMethodManager) mMyview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mMyview.getApplicationWindowToken(), 0 );
				}
			}
			if ( msg.getData().getInt(DEGREE) == DEGREEOPEN ){
				// 打开窗口
				Log.v(LOG_TAG,"tvSensor getInt(DEGREE) == DEGREEOPEN ");
				Dialog dig = new degreeDialog(tvInput.this, 2);
				if (dig != null) {
					dig.show();
				}
			}
		}
	};
	
	/**
	 * Field initializers use the ratio as it was at construction, so this must run after the
	 * stored ratio is loaded. With a ratio of 1.5: 450 ms, 300 ms, 4 moves (4.5 truncated by the
	 * int cast) and 22.5 px.
	 */
	public void updateParam()
	{
		seconddiffTime = (long) (300.0 * sensitivity_radio);
		sigdiffTime = (long) (200.0 * sensitivity_radio);
		max_slope_count = (int) (3.0 * sensitivity_radio);
		sig_max_dis = 15.0 * sensitivity_radio;
	}
	
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvinputmethod);
		act = this;
		// The stored ratio is a string. A non-numeric value makes parseFloat throw out of
		// onCreate. A missing value leaves the static ratio at whatever it already held, 1.0 by
		// default.
		String val = (new ShPfDB( tvInput.this )).dbRead("com.selnolix.multiscreen.mobile.IntelligentControl", "tvInput_sensitivity");
		if (val != null) {
			sensitivity_radio = Float.parseFloat(val);
		}
		updateParam();
		// The thread is created only when the field is null; its finally block clears the field
		// when the loop ends.
		if(splashTread1==null){
			splashTread1 = new Thread() {

				@Override
				public void run() {
					try {		
						// Polls every 10 ms until thread_run is cleared by the back key or
						// onDestroy.
						while(thread_run){
							SystemClock.sleep(10);
							if(issigtouch){
								// issigtouch is set by a short tap on ACTION_UP. Waiting 150 ms
								// (at ratio 1.0) lets a following press or a double tap clear the
								// flag first, in which case nothing is sent.
								SystemClock.sleep((int) (150.0 * sensitivity_radio));
								//确实需要按住的效果
								if(issigtouch&&sig_event!=null){
									Log.e(LOG_TAG,"---------------------singer click had happen---------------------!");
									clickCount = 0;
									// Sends type 11 with the raw coordinates of the stored down
									// event. Resetting clickCount makes the next release start a
									// new click sequence.
									packet.SetData((byte) 11, (short) sig_event
											.getRawX(), (short) sig_event
											.getRawY(), (short) 0);
									packet.format(buffer);
									
									//向连接的服务端发送数据包
									if (MultiServiceManager.multiService
											.isDevConnect()) {
										if (!istwofingeraction) {
											MultiServiceManager.multiService
													.sendCtrCmd(buffer);
										}
									} else {
										// 关闭键盘
										Message msg = handler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt(CLOSEINPUTDLG, CLOSEINPUTDLGVAL);
										msg.setData(b);
										handler.sendMessage(msg);
										// 设备连接中断的处理方法
										Intent intent = new Intent(tvInput.this,
												NoConnectActivity.class);
										startActivity(intent);
									}
								}
								// Cleared whether or not a packet went out, so each tap yields at
								// most one type-11 packet.
								sig_event = null;
								issigtouch = false;
							}
						}
						} catch (Exception e) {
						e.printStackTrace();
						Log.e("CInputView", "splashTread1 is quit......"
								+ e.getMessage());
					} finally {
						Log.e(LOG_TAG, "splashTread1 is quit......");
						interrupt();
						splashTread1 = null;
					}
				}
			};
			splashTread1.start();
		}
		
		toucher = new OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				// One timestamp per event is used for every timing comparison below.
				long time = System.currentTimeMillis(); 
				
				int pointerCount = event.getPointerCount();
				
				if (pointerCount==1) {
					// 手指在触控板上移动时的数据包计算，计算完毕发包
					int size = movecalchelper.onDealEvent(v, event, buffer);
					
					if (size > 0) {
						try {
							//向连接的服务端发送数据包
							if (MultiServiceManager.multiService.isDevConnect()) {
								if (!istwofingeraction) {
									MultiServiceManager.multiService.sendCtrCmd(buffer);
								}
							} 
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
										
					// 单击：ACTION_DOWN，ACTION_UP，两个动作横向距离小于x
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isSigClickX = event.getX();
						isSigClickY = event.getY();
						// lastDownX is still 0 before the first press, so it is seeded from this
						// press. A press at x below 1 also reseeds it.
						if(lastDownX<1){
							lastDownX = isSigClickX ;
							lastDownY = isSigClickY ;
						}
						sigcacheTime = time;
						mutiCacheTime = time;
						//按下的时候，上一次是按住状态，则取消按住状态，抬起时的后续操作不做
						if(issigtouch){
							issigtouch = false;
							sig_event = null;
							break;
						}
						sig_event = event;
						
						break;
					case MotionEvent.ACTION_UP:
						_isSigClickX = event.getX();
						_isSigClickY = event.getY();
						float f11 = _isSigClickX - isSigClickX;
						float f22 = _isSigClickY - isSigClickY;
						// Tap test: release within sig_max_dis of the press and before
						// sigdiffTime. For example, a press at (100,100) and a release at
						// (108,106) after 120 ms gives a distance of 10, which is below 15, and
						// 120 is below 200, so the tap is armed.
						if (Math.sqrt((f11 * f11) + (f22 * f22)) < sig_max_dis 
								&& (time - sigcacheTime < sigdiffTime)) {
							Log.e(LOG_TAG,"1 time: "+(time - sigcacheTime)+" dis: " + Math.sqrt((f11 * f11) + (f22 * f22)));
							issigtouch = true;
						}
						else{
							Log.e(LOG_TAG,"2 time: "+(time - sigcacheTime)+" dis: " + Math.sqrt((f11 * f11) + (f22 * f22)));
						}
						//触发第一次
						if(clickCount==0){
							clickCount ++ ;
							secondcacheTime = time;
							sigcacheTime = time;
							lastDownX = isSigClickX ;
							lastDownY = isSigClickY ;
							break;
						}
						//双击：两次抬起间隔不超过seconddiffTime，且距上次按下位置小于sig_max_dis
						Log.e(LOG_TAG,"clickCount "+clickCount +" time: "+(time - sigcacheTime)+" dis: " + 
								Math.sqrt((f11 * f11) + (f22 * f22)));
						// The second release is compared with the previous press position and the
						// previous release time. For example, a previous release at t=1000 from a
						// press at (100,100), then a release at t=1250 at (105,103): 250 ≤ 300 and
						// the distance of about 5.8 is below 15, so it is a double tap.
						f11 = _isSigClickX - lastDownX;
						f22 = _isSigClickY - lastDownY;
						if ((time - secondcacheTime) <= seconddiffTime && Math.sqrt((f11 * f11) + (f22 * f22)) < sig_max_dis) {
							// Clearing issigtouch keeps the polling thread from also sending a
							// single tap.
							issigtouch = false;
							Log.e(LOG_TAG,"---------------------double click had happen---------------------!");
							clickCount = 0;
							packet.SetData((byte) 5, (short) 0, (short) 0,
									(short) 0);
							packet.format(buffer);
							try {
								if (MultiServiceManager.multiService.isDevConnect()) {
									if (!istwofingeraction) {
										MultiServiceManager.multiService.sendCtrCmd(buffer);
									}
								} else {
									// 设备连接中断的处理方法
									Intent intent = new Intent(tvInput.this,
											NoConnectActivity.class);
									startActivity(intent);
									
									// 关闭键盘
									Message msg = handler.obtainMessage();
									Bundle b = new Bundle();
									b.putInt(CLOSEINPUTDLG, CLOSEINPUTDLGVAL);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							
							// Type 5 and type 6 are sent as a pair, spaced 50 ms apart.
							SystemClock.sleep(50);
							packet.SetData((byte) 6, (short) 0, (short) 0,
									(short) 0);
							packet.format(buffer);
							try {
								if (MultiServiceManager.multiService.isDevConnect()) {
									if (!istwofingeraction) {
										MultiServiceManager.multiService.sendCtrCmd(buffer);
									}
								}  else {
									// 设备连接中断的处理方法
									Intent intent = new Intent(tvInput.this,
											NoConnectActivity.class);
									startActivity(intent);
									
									// 关闭键盘
									Message msg = handler.obtainMessage();
									Bundle b = new Bundle();
									b.putInt(CLOSEINPUTDLG, CLOSEINPUTDLGVAL);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						else{
							// Not a double tap, so this release opens the next window instead.
							secondcacheTime = time;
						}
						// Stores this click's press position for the next double-tap comparison.
						lastDownX = isSigClickX ;
						lastDownY = isSigClickY ;
						break;
					case MotionEvent.ACTION_CANCEL:	// 滑动时铺满整个手机屏幕了，touch事件就会被捕捉为ACTION_CANCEL
						sigcacheTime = time;
						break;
					default:
						break;
					}

				}
				// Two-finger handling works on move windows. Each finger's step is counted by
				// whether the absolute value of CTools.slope is below 1.
				if(pointerCount==2){

					Log.v(LOG_TAG,"-----pointerCount: "+pointerCount);
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {
						lastPacket1.x=event.getX(0);
						lastPacket1.y=event.getY(0);
						lastPacket2.x=event.getX(1);
						lastPacket2.y=event.getY(1);
						mutiCacheTime = System.currentTimeMillis();
						
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						curPacket1.x=event.getX(0);
						curPacket1.y=event.getY(0);
						curPacket2.x=event.getX(1);
						curPacket2.y=event.getY(1);
						// Raw position at the start of each window; the window's end position is
						// later compared with it.
						if(slopecount==0){
							fristPacket.x=event.getRawX();
							fristPacket.y=event.getRawY();
						}

						float k1 = (float)CTools.slope(lastPacket1.x,lastPacket1.y,curPacket1.x,curPacket1.y);
						Log.v(LOG_TAG,"ACTION_MOVE  CTools.slope "
								+ new Float(k1).toString());
						if(Math.abs(k1)<1){
							slopelow1 ++;
						}
						else{
							slopebig1 ++;
						}

						k1 = (float)CTools.slope(lastPacket2.x,lastPacket2.y,curPacket2.x,curPacket2.y);
						Log.v(LOG_TAG,"ACTION_MOVE  CTools.slope "
								+ new Float(k1).toString());
						if(Math.abs(k1)<1){
							slopelow1 ++;
						}
						else{
							slopebig1 ++;
						}
						lastPacket1.x = curPacket1.x;
						lastPacket1.y = curPacket1.y;
						lastPacket2.x = curPacket2.x;
						lastPacket2.y = curPacket2.y;
						
						slopecount ++;
						// A window closes after more than max_slope_count moves, so at ratio 1.0
						// it closes on the 4th move. The first closed window sends type 12 and
						// sets istwofingeraction, but only when the device is connected; that flag
						// blocks single-finger packets.
						if(slopecount>max_slope_count){
							endPacket.x=event.getRawX();
							endPacket.y=event.getRawY();
							// 向服务端发送数据包
							if(!istwofingeraction){
								packet.SetData((byte) 12, (short) 0, (short) 0, (short) 0);
								packet.format(buffer);
								try {
									if (MultiServiceManager.multiService.isDevConnect()) {						
										MultiServiceManager.multiService.sendCtrCmd(buffer);
										istwofingeraction = true;
									}
								}catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							// The first window of a gesture is only consumed: counters reset and
							// no swipe packet is sent.
							if(actionnumber==0){
								actionnumber ++;
								slopecount = 0;
								slopelow1 = 0;
								slopebig1 = 0;
								return true;
							}
							
							actionnumber ++;
							// One kind of count must exceed twice the other. For example, 8
							// classifications split 7 to 1 gives 7 > 2, so type 14 carries the x
							// delta, cast to short.
							if(slopelow1>slopebig1*2){
								packet.SetData((byte) 14, (short) 0, (short) 0, 
										(short) (endPacket.x - fristPacket.x));
								if (endPacket.x - fristPacket.x > 0){
									Log.v(LOG_TAG,"ACTION_MOVE --------------right---------------");
								}
								else{
									Log.v(LOG_TAG,"ACTION_MOVE --------------left---------------");
								}
							}
							else if(slopebig1>slopelow1*2){
								packet.SetData((byte) 14, (short) 0, (short) 0, 
										(short) (endPacket.y - fristPacket.y));
								if (endPacket.y - fristPacket.y > 0){
									Log.v(LOG_TAG,"ACTION_MOVE ||||||||||||||||down||||||||||||||");
								}
								else{
									Log.v(LOG_TAG,"ACTION_MOVE ||||||||||||||||up||||||||||||||");
								}
							}
							
							packet.format(buffer);
							try {
								if (MultiServiceManager.multiService.isDevConnect()) {						
									MultiServiceManager.multiService.sendCtrCmd(buffer);
								}
							}catch (RemoteException e) {
								e.printStackTrace();
							}
							

							slopecount = 0;
							slopelow1 = 0;
							slopebig1 = 0;
						}
						
						break;
					}
					default:
						break;
					}
					
				}
				

				//抬起，触发后需要做什么
				if ((event.getAction() == MotionEvent.ACTION_CANCEL)
						|| (event.getAction() == MotionEvent.ACTION_UP)) {
					Log.v(LOG_TAG," sensitivity_radio: "+sensitivity_radio+" max_slope_count "+max_slope_count+" sigdiffTime "+sigdiffTime+" seconddiffTime "+
					seconddiffTime+" sig_max_dis "+sig_max_dis);
					// Action is compared unmasked, so this runs on a plain up or cancel. Ending an
					// active two-finger gesture sends type 13 and clears the flag so single-finger
					// packets flow again.
					actionnumber = 0;
					// 向服务端发送数据包
					if(istwofingeraction){
						packet.SetData((byte) 13, (short) 0, (short) 0, (short) 0);
						packet.format(buffer);
						try {
							if (MultiServiceManager.multiService.isDevConnect()) {						
								MultiServiceManager.multiService.sendCtrCmd(buffer);
							}
							else {
								// 设备连接中断的处理方法
								Intent intent = new Intent(tvInput.this,
										NoConnectActivity.class);
								startActivity(intent);
								 
								// 关闭键盘
								Message msg = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putInt(CLOSEINPUTDLG, CLOSEINPUTDLGVAL);
								msg.setData(b);
								handler.sendMessage(msg);
							}	
						}catch (RemoteException e) {
							e.printStackTrace();
						}	
						istwofingeraction = false;
					}
				}
				// Consuming every event, ACTION_DOWN included, is what keeps the rest of the
				// gesture coming to this listener.
				return true;
			}
		};

		area_mouse = (ImageView) findViewById(R.id.area_mouse);
		area_mouse.setOnTouchListener(toucher);
		
	}
	
	
	@Override
	public void onStart() {

		mBottom = (BottomRelativeLayout) findViewById(R.id.main_bottomlayout);
		// Sets up the bottom bar with tab2.
		mBottom.recallInit(R.id.tab2);

		// Resets click counting so a release left over from before the stop is not paired into a
		// double tap.
		clickCount = 0;
		Toast.makeText(this, getResources().getString(R.string.input_toast),
				Toast.LENGTH_SHORT).show();
		System.gc();
		super.onStart();
	}
	@Override
	public void onStop() {
		Log.e( LOG_TAG, "onStop: " + this.toString());
		if ( mMyview != null){
			mMyview.recallDestroyed();
			mMyview.setVisibility(View.VISIBLE);
			
		}
		
		
		// Finishing through act on every stop means the activity never stays in the background.
		if (act != null) {
			act.finish();
		}
		
		super.onStop();
	}
	
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(LOG_TAG, "dispatchKeyEvent: " + event.getKeyCode() + " " + event.getAction());
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// Stops the polling loop, goes to HomeActivity and finishes both this activity and
			// RemoteIRActivity. Returning true skips the default back handling.
			case KeyEvent.KEYCODE_BACK:
			{
				Log.e( LOG_TAG, "dispatchKeyEvent: KEYCODE_BACK");
				thread_run = false;
				if ( mMyview != null){
					mMyview.setVisibility(View.VISIBLE);
				}
				
				 Intent intent = new Intent(this,HomeActivity.class); 
				 startActivity(intent);
				quitActivity();
				RemoteIRActivity.quitActivity();
				return true;	
			}		
			default:
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onDestroy() {
		Log.e( LOG_TAG, "--onDestroy: --" + this.toString());
		// The polling loop sees this on its next check and exits.
		thread_run = false;
		act = null;
		super.onDestroy();
	}
	
	/**
	 * Static so other activities can close this one; clearing act makes repeated calls do nothing.
	 */
	public static void quitActivity() {	
		if (act != null) {
			act.finish();
		}
		act = null;
	}
	
	public Thread splashTread1 = null;
	/**
	 * Volatile because it is written on the main thread and read by the polling thread.
	 */
	private volatile boolean thread_run = true;
	private float lastDownX = 0;
	private float lastDownY = 0;
	public Vibrator vibrator = null;
	private VAFPopwindow menu;
	private ImageView animateView;
	private LayoutInflater inflater;
	private View layout;
	private AnimationDrawable recordingDrawable;
	private Button but;
	/**
	 * The down event of a tap that is waiting for the polling thread; null when no tap is pending.
	 */
	private MotionEvent sig_event = null;
	private long secondcacheTime = 0;
	private long seconddiffTime = (long) (300.0 * sensitivity_radio);
	/**
	 * 0 before the first release of a sequence, 1 while a double tap is possible.
	 */
	private int clickCount = 0;
	private float isSigClickX = 0.0f;
	private float isSigClickY = 0.0f;
	private float _isSigClickX = 0.0f;
	private float _isSigClickY = 0.0f;
	private long sigcacheTime = 0;
	private long sigdiffTime = (long) (200.0 * sensitivity_radio);
	private boolean issigtouch = false;
	private double sig_max_dis = 15.0 * sensitivity_radio;

	private Object lock_obj1 = new Object();
	private Object lock_obj2 = new Object();

	/**
	 * True from the first closed two-finger window until the closing up or cancel; while true,
	 * single-finger and tap packets are not sent.
	 */
	private boolean istwofingeraction = false;
	private floatPoint lastPacket1=new floatPoint(0,0);
	private floatPoint lastPacket2=new floatPoint(0,0);
	private floatPoint curPacket1=new floatPoint(0,0);
	private floatPoint curPacket2=new floatPoint(0,0);
	private long mutiCacheTime = 0;
	private int slopelow1 = 0;
	private int slopebig1 = 0;
	private int slopecount  = 0;
	private int max_slope_count  = (int) (3.0 * sensitivity_radio);
	private floatPoint fristPacket=new floatPoint(0,0);
	private floatPoint endPacket=new floatPoint(0,0);
	/**
	 * Counts the closed windows of the current two-finger gesture; reset on up or cancel.
	 */
	private int actionnumber = 0;
}
