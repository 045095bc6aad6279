/*
 * Turns the button into a remote-control key for a connected TV. A quick tap sends one control
 * packet that carries the button's numeric id, and a held press on certain keys repeats that
 * packet every 120 ms. A set of special ids instead post messages to the hosting activity or
 * toggle views. The touch listener and a background UiWorker thread share the _active, start and
 * needShowBg flags: ACTION_DOWN starts a worker, ACTION_UP or ACTION_CANCEL clears _active to stop
 * it, and the worker swaps pressed and normal backgrounds through handler.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.RemoteIRActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvSensor;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;
import com.selnolix.multiscreen.mobile.TvScreenTouch.GestureAnalyse;
import com.selnolix.multiscreen.mobile.protocol.ATVRemotePacket;

public class CFButton extends Button {

    private final static String LOG_TAG = "CFButton";
    /**
     * Key code from layout attribute index 0. It is sent as a short in each packet and decides
     * whether the button sends packets, posts messages or passes events on; it stays -1 if reading
     * the attributes fails.
     */
    private Integer val_id = -1;
    /**
     * Resource ids for the normal background (index 1) and the pressed background (index 2); the
     * worker posts these through handler, which ignores values not above zero, such as the -1
     * default.
     */
    private Integer res_id_0 = -1;
    private Integer res_id_1 = -1;
    private Integer jump_tag = -1;
    /**
     * Bitmaps decoded from the two background resources at half width and height, because
     * opts.inSampleSize is 2.
     */
    private Bitmap clickSeletor_0 = null;
    private Bitmap clickSeletor_1 = null;

    private View.OnClickListener clicker = null;
    private OnTouchListener toucher = null;
    private Activity ParentObj = null;//CFButton所在的Activity

    /**
     * Latest event seen by the touch listener; UiWorker reads its raw screen coordinates to check
     * that the finger is still over the button during a long press.
     */
    private MotionEvent touchEvent = null;
    /**
     * Worker loop condition, cleared on release or cancel; ACTION_DOWN sets it only when no worker
     * is running (start false), while ACTION_MOVE sets it only when one is.
     */
    protected boolean _active = true;
    /**
     * Asks for the pressed background on the worker's next 120 ms tick; it is cleared once posted
     * or when the finger moves more than 6 pixels, so a drag does not show it.
     */
    protected boolean needShowBg = false;
    protected boolean start = false;
    private ATVRemotePacket packet = new ATVRemotePacket();
    private byte[] buffer = new byte[packet.sizeOf()];
    public Vibrator vibrator = null;
    public BitmapFactory.Options opts = new BitmapFactory.Options();
    /**
     * Static, so the press time is shared by every CFButton; a release counts as a tap only if it
     * comes less than sigdiffTime (300 ms) after the latest press on any button.
     */
    private static long sigcacheTime = 0;
    private static long sigdiffTime = 300;
    /**
     * Press position (isSig...) and latest position (_isSig...) in view coordinates, compared to
     * measure how far the finger travelled.
     */
    private float isSigClickX = 0;
    private float isSigClickY = 0;
    private float _isSigClickX = 0;
    private float _isSigClickY = 0;

    private CFButton bt = null;

    public CFButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity or this cast throws; the click branches later cast it
        // further to specific activity types.
        ParentObj = (Activity) context;
        bt = this;

        if (vibrator == null) {
            vibrator = (Vibrator) ParentObj.getSystemService(Context.VIBRATOR_SERVICE);
        }

        opts.inSampleSize = 2;
        TypedArray types = null;
        /**读取资源文件值**/
        try {
            types = context.obtainStyledAttributes(attrs, R.styleable.CFButton);
            val_id = types.getInteger(0, -1);
            res_id_0 = types.getResourceId(1, -1);
            res_id_1 = types.getResourceId(2, -1);
            jump_tag = types.getInteger(3, -1);
            clickSeletor_0 = BitmapFactory.decodeResource(context.getResources(), res_id_0, opts);
            clickSeletor_1 = BitmapFactory.decodeResource(context.getResources(), res_id_1, opts);
            types.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            types.recycle();
        }

        toucher = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

            	Log.e(LOG_TAG, "ok");

            	// Id 1133 gets no custom handling, because returning false leaves the event to the
            	// button's default processing.
            	if (val_id==1133){
            		return  false;}
            	else{
            		
                touchEvent = event;
                // While RemoteIRActivity is running, every event is also fed to its gesture
                // detector, which needs the parent to be that activity.
                if(RemoteIRActivity.isStart){
                ((RemoteIRActivity)ParentObj).detector.onTouchEvent(event);
                }

                long curTime = System.currentTimeMillis();
				// These ids act through the click listener set below instead of sending packets;
				// returning false lets the button's own click detection run so that clicker fires.
				if (val_id == 6001 || val_id == 3377 || val_id == 3378|| val_id == 6002 || val_id ==6003 || val_id ==7001 || val_id ==7002 || val_id ==7305 || val_id ==7306 || val_id ==30001 || val_id ==30002) {
					return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // A new UiWorker thread is started on every press, but _active is re-armed
                        // here only when no earlier worker is still looping.
                        if (!start) _active = true;
                        needShowBg = true;
                        isSigClickX = event.getX();
                        isSigClickY = event.getY();
                        sigcacheTime = curTime;
                        UiWorker createServer = new UiWorker();
                        Thread mThread = new Thread(createServer);
                        mThread.start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        float curTouchX = 0;
                        float curTouchY = 0;
                        _active = false;
                        _isSigClickX = event.getX();
                        _isSigClickY = event.getY();
                        curTouchX = _isSigClickX - isSigClickX;
                        curTouchY = _isSigClickY - isSigClickY;
                        // A release counts as a tap when the finger moved under 15 pixels and the
                        // press lasted under 300 ms. For example, down at (10,10) and up at
                        // (19,22) after 200 ms gives a distance of 15, which is not under 15, so
                        // nothing is sent.
                        if (Math.sqrt(curTouchX * curTouchX + curTouchY * curTouchY) < 15 && curTime - sigcacheTime < sigdiffTime) {
                            
                            Log.e(LOG_TAG, "1 time: " + (curTime - sigcacheTime) + " dis: " + Math.sqrt(curTouchX * curTouchX + curTouchY * curTouchY));
                            // The id is packed into the shared packet and serialized into buffer,
                            // which is sized from packet.sizeOf().
                            packet.SetData(val_id.shortValue());
                            packet.format(buffer);
                            Log.v(LOG_TAG, "MotionEvent.ACTION_UP " + packet.printf(buffer));
                            try {
                                // With no live device connection the user is sent to
                                // NoConnectActivity instead; a RemoteException from the service is
                                // only printed.
                                if (MultiServiceManager.multiService.isDevConnect()) {
                                    MultiServiceManager.multiService.sendCtrCmd(buffer);
                                    if (vibrator != null) vibrator.vibrate(50L);
                                } else {
                                    Intent it = new Intent(ParentObj, NoConnectActivity.class);
                                    ParentObj.startActivity(it);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX(); // 获取x坐标值
                        float y = event.getY(); // 获取y坐标值
                        _isSigClickX = x;
                        _isSigClickY = y;

                        x = _isSigClickX - isSigClickX;
                        y = _isSigClickY - isSigClickY;
                        // Moving more than 6 pixels from the press point cancels the pending
                        // pressed background, while the tap test on release uses the looser
                        // 15-pixel limit.
                        if (Math.sqrt(x * x + y * y) > 6) {
                            needShowBg = false;
                        }
                        // Keeps an already running worker looping while the finger moves.
                        if (start) _active = true;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        _active = false;
                        break;
                    default:
                        break;
                }

                // Every event is consumed except for id 110, whose events continue to default
                // handling.
                return !(val_id == 110);
            	}
            }
        };
        setOnTouchListener(toucher);

		// Same id list as the early return in the touch listener, so these buttons get a click
		// listener and never reach packet sending.
		if (val_id == 6001 || val_id == 3377 || val_id == 3378|| val_id == 6002 || val_id == 6003 || val_id == 7001 || val_id == 7002 || val_id == 7305 || val_id == 7306 || val_id == 30001 || val_id ==30002) {

			clicker = new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Log.e(LOG_TAG, "CFButton: " + String.valueOf(val_id));

					// Each branch casts the parent to the activity type whose handler serves that
					// id, so the button must sit in that activity or the cast throws. Ids 7305 and
					// 7306 do nothing, and 30001 and 30002 swap the visibility of the open and
					// close buttons and the touchRemoButtons panel.
					if (val_id == 6001) {
                        //跳转输入法
						tvInput act = (tvInput) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("OPENINPUTVIEW", 6700);
						msg.setData(b);
						act.handler.sendMessage(msg);
					} else if (val_id == 3378){
						//陀螺仪开关
						tvSensor act = (tvSensor) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("DEGREE", 3378);
						msg.setData(b);
						act.handler.sendMessage(msg);

					}else if (val_id == 3377){
						//跳转甩屏
						tvInput act = (tvInput) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("DEGREE", 3377);
						msg.setData(b);
						act.handler.sendMessage(msg);
					}else if (val_id == 6002) {
						//跳转输入法
						GestureAnalyse act = (GestureAnalyse) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("OPENINPUTVIEW", 6700);
						msg.setData(b);
						act.handler.sendMessage(msg);

					} else if(val_id==6003){
						//跳转遥控按钮
						GestureAnalyse act = (GestureAnalyse) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("OPENREMOTEVIEW", 6701);
						msg.setData(b);
						act.handler.sendMessage(msg);
					}else if(val_id == 7001 || val_id ==7002){
						//开关遥控其他按钮：微薄 ，分享
						GestureAnalyse act = (GestureAnalyse) ParentObj;
						android.os.Message msg = act.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("REMOTEOTHERTYPE",val_id );
						msg.setData(b);
						act.handler.sendMessage(msg);

					}else if(val_id == 7305 || val_id ==7306){
						
					}else if(val_id == 30001){//打开遥控按钮
						
						((Activity)ParentObj).findViewById(R.id.tv_screen_remote_open).setVisibility(View.INVISIBLE);
						((Activity)ParentObj).findViewById(R.id.tv_screen_remote_close).setVisibility(View.VISIBLE);
						((Activity)ParentObj).findViewById(R.id.touchRemoButtons).setVisibility(View.VISIBLE);
						
					}else if(val_id == 30002){//关闭遥控按钮
						
						((Activity)ParentObj).findViewById(R.id.tv_screen_remote_open).setVisibility(View.VISIBLE);
						((Activity)ParentObj).findViewById(R.id.tv_screen_remote_close).setVisibility(View.INVISIBLE);
						((Activity)ParentObj).findViewById(R.id.touchRemoButtons).setVisibility(View.INVISIBLE);
						
					}
				}
			};
			this.setOnClickListener(clicker);
		}
		
   }

    @Override
    protected void finalize() {
        handler = null;
        ParentObj = null;
        bt = null;
    }

    /**
     * Built with the looper of the thread that constructs the view, normally the UI thread, so
     * backgrounds posted by UiWorker are applied there; a STATE of zero or below, such as an
     * unread -1 id, changes nothing.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.getData().getInt("STATE") > 0) {
                CFButton.this.setBackgroundResource(msg.getData().getInt("STATE"));
                CFButton.this.invalidate();
            }
        }
    };

    /**
     * Worker ticks counted while the touch is inside the button's screen rectangle during the
     * current press; reset when the worker ends.
     */
    private int mRepeatCount;/////按键重复次数

    public static final String STATE = "STATE";

    /**
     * 按下状态背景与长按重复发送处理
     */
    public class UiWorker implements Runnable {

        private int[] location = new int[2];
        private Rect posRt = null;
        private boolean longPress = true;

        public UiWorker() {

        }

        public void run() {

            start = true;
            while (_active) {
                try {
                    // Each tick waits 120 ms, so the pressed background appears only if needShowBg
                    // is still set after at least one tick.
                    SystemClock.sleep(120);

                    if (needShowBg) {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt("STATE", res_id_1);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        needShowBg = false;
                    }

                    // Only these ids repeat on a long press.
                    if (val_id == 102 || val_id == 114 || val_id == 115 || val_id == 403 || val_id == 402 ||
                            val_id == 103 || val_id == 105 || val_id == 106 || val_id == 108) {
                        // The button's screen rectangle is captured once, on the first tick, and
                        // later compared with raw touch coordinates.
                        if (longPress) {
                            getLocationOnScreen(location);
                            posRt = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                            longPress = false;
                        }

                        {
                            // Counting pauses while the finger is outside the rectangle.
                            if (posRt.contains((int) touchEvent.getRawX(), (int) touchEvent.getRawY())) {
                                mRepeatCount++;

                                // More than 8 counted ticks, about 9 × 120 = 1080 ms held on the
                                // button, starts repeating.
                                if (mRepeatCount > 8) //按下超过一秒钟 触发事件
                                {
                                    ATVRemotePacket packet = new ATVRemotePacket();
                                    Log.d("debug", "---input val_key = " + String.valueOf(val_id));
                                    packet.SetData(val_id.shortValue());
                                    byte[] buffer = new byte[6];
                                    packet.format(buffer);
                                    // Sends the key every 120 ms until release or cancel clears
                                    // _active; ticks without a connection send nothing but keep
                                    // looping.
                                    while (_active) { //发送停止退出

                                        if (MultiServiceManager.multiService.isDevConnect()) {
                                            MultiServiceManager.multiService.sendCtrCmd(buffer);
                                            if (vibrator != null) vibrator.vibrate(50L);
                                        }

                                        SystemClock.sleep(120);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception in a tick is printed and the loop goes on to the next tick.
                    System.err.println("Exception " + e.getMessage());
                }
            }
            // Once the press ends, the shared state is reset for the next press and the normal
            // background is posted.
            start = false;
            mRepeatCount = 0;
            posRt = null;
            location = null;
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("STATE", res_id_0);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

}
