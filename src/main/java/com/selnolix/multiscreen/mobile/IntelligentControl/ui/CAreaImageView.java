/*
 * Turns an image into a five-zone directional pad that sends remote-control key codes through
 * MultiServiceManager.multiService. onTouch resets state on each press, passes events to a
 * GestureDetector whose fling, show-press and long-press callbacks react to the gesture, and calls
 * returnRawState on release or cancel. getRectMyArea must run on each press before any zone test,
 * because it fills the screen rectangles that the hit tests check raw touch coordinates against.
 * stateShowPress, pressRt, curPressRt and longPressState carry one gesture across callbacks, and
 * packet with buffer is reused for every key sent.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.protocol.ATVRemotePacket;

import java.util.HashMap;
import java.util.Map;

public class CAreaImageView extends ImageView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Built with this view as its listener, so the onDown, onFling, onLongPress, onShowPress,
     * onScroll and onSingleTapUp methods below receive the gestures that onTouch passes to it.
     */
    public GestureDetector MyDetector = null;
    private static final String LOG_TAG = "CAreaImageView";
    /**
     * getGlobalVisibleRect fills rt_image and writes the view's global offset into pt, which
     * becomes the origin of the five zones.
     */
    private Rect rt_image = new Rect();
    private Point pt = new Point();
    /**
     * The zone rectangles are in the same coordinate space as getRawX/getRawY and are recomputed
     * on every ACTION_DOWN. They start empty, and Rect.contains is false for an empty rect, so no
     * zone matches until getRectMyArea has filled them.
     */
    public Rect rt_left = new Rect();
    public Rect rt_right = new Rect();
    public Rect rt_down = new Rect();
    public Rect rt_up = new Rect();
    public Rect rt_center = new Rect();
    /**
     * One-shot flag: w and h are read on the first press only and reused afterwards, so a later
     * size change is not picked up.
     */
    private boolean tag = true;

    /**
     * Stay 0 unless id is 0 or 2. With zero size every zone collapses to an empty rect and no
     * touch ever matches.
     */
    private float w = 0.0f;
    private float h = 0.0f;

    /**
     * Zone held by a long press, or null. Moving outside it clears longPressState, which stops the
     * repeating sender.
     */
    private Rect pressRt = new Rect();
    /**
     * Zone highlighted by onShowPress. getClickVal sends a key on release only when the release
     * lands in this same zone.
     */
    private Rect curPressRt = new Rect();

    private LayoutInflater mInflater;

    private Paint textPaint = new Paint();
    private float scale = 1;
    private int[] colors = new int[3];
    private Point pos = new Point();
    private Integer id = -1;
    private boolean tag1 = true;
    /**
     * volatile because the UI thread clears it while the long-press thread polls it in its loop.
     */
    private volatile boolean longPressState = false;
    /**
     * Gesture progress: -1 reset on press, 0 once a zone was shown pressed, 1 after a move from 0,
     * 2 after a fling from 1, 3 once a click key was sent. Only 0 and 1 let returnRawState send a
     * click.
     */
    private int stateShowPress = -1;
    private ATVRemotePacket packet = new ATVRemotePacket();
    /**
     * Sized to the packet's encoded length. Both the UI-thread handlers and the long-press thread
     * format into this one array before sending.
     */
    private byte[] buffer = new byte[packet.sizeOf()];
    /**
     * Static registry of instances keyed by the id attribute, filled from the constructor.
     */
    private static Map<Integer, CAreaImageView> imageMap = new HashMap<Integer, CAreaImageView>();
    private Bitmap mIconLeft;
    private Bitmap mIconRight;
    private Bitmap mIconDown;
    private Bitmap mIconUp;
    private Bitmap mIconCenter;
    private Bitmap mIconNormal;

    public CAreaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        MyDetector = new GestureDetector(this);
        colors[0] = android.graphics.Color.BLUE;
        colors[1] = android.graphics.Color.RED;
        colors[2] = android.graphics.Color.GREEN;
        getMyAttrs(context, attrs);
        mIconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.nor_all_btn);
        mIconCenter = BitmapFactory.decodeResource(getResources(), R.drawable.ok_sel_btn);
        mIconLeft = BitmapFactory.decodeResource(getResources(), R.drawable.left_sel_btn);
        mIconRight = BitmapFactory.decodeResource(getResources(), R.drawable.right_sel_btn);
        mIconUp = BitmapFactory.decodeResource(getResources(), R.drawable.up_sel_btn);
        mIconDown = BitmapFactory.decodeResource(getResources(), R.drawable.down_sel_btn);
        // 将设置了 id 属性的控件加入 map
        if (id.intValue() != -1) {
            imageMap.put(id, this);
            Log.e(LOG_TAG, "my attr tag: " + id);
        }

    }

    /**
     * Reads the first attribute of the CAreaImageView styleable into id, defaulting to -1. If
     * reading throws, the trace is printed and id keeps -1, so the view is not registered.
     */
    private void getMyAttrs(Context context, AttributeSet attrs) {
        try {
            TypedArray arra = context.obtainStyledAttributes(attrs,
                    R.styleable.CAreaImageView);
            id = arra.getInteger(0, -1);
            arra.recycle();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    // 获取屏幕上的位置
    public Rect getRectMyArea() {
        if (tag) {
            // id 2 takes the measured size, and id 0 takes the width and height declared in its
            // LinearLayout params. Any other id leaves w and h at 0.
            if (id == 2) {
                h = this.getHeight();
                w = this.getWidth();
            } else if (id == 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
                w = lp.width;
                h = lp.height;
            }
            tag = false;
            Log.v(LOG_TAG, "getConnectedDevIpList width height: " + w + " "
                    + h);
        }

        this.getGlobalVisibleRect(rt_image, pt);
        // If either offset is 0, the zones keep their previous values, which are empty before the
        // first successful pass.
        if (pt.x != 0 && pt.y != 0) {

            // Each zone is a quarter or half band of the view. Example: pt=(100,300), w=h=200
            // gives left (100,350)-(150,450), up (150,300)-(250,350), center (150,350)-(250,450).
            // Rect.contains excludes the right and bottom edges, so x=150 falls in center, not
            // left.
            rt_left.left = pt.x;
            rt_left.top = (int) (pt.y + h * 0.25);
            rt_left.right = (int) (pt.x + w * 0.25);
            rt_left.bottom = (int) (pt.y + h * 0.75);

            rt_right.left = (int) (pt.x + w * 0.75);
            rt_right.top = (int) (pt.y + h * 0.25);
            rt_right.right = (int) (pt.x + w * 1);
            rt_right.bottom = (int) (pt.y + h * 0.75);

            rt_up.left = (int) (pt.x + w * 0.25);
            rt_up.top = pt.y;
            rt_up.right = (int) (pt.x + w * 0.75);
            rt_up.bottom = (int) (pt.y + h * 0.25);

            rt_down.left = (int) (pt.x + w * 0.25);
            rt_down.top = (int) (pt.y + h * 0.75);
            rt_down.right = (int) (pt.x + w * 0.75);
            rt_down.bottom = (int) (pt.y + h * 1);

            rt_center.left = (int) (pt.x + w * 0.25);
            rt_center.top = (int) (pt.y + h * 0.25);
            rt_center.right = (int) (pt.x + w * 0.75);
            rt_center.bottom = (int) (pt.y + h * 0.75);

            // Both branches return rt_image, and callers in this file ignore the return value.
            return rt_image;
        } else {
            Log.v(LOG_TAG, "getPoint: error 12345");
            return rt_image;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(LOG_TAG, "onTouchEvent: ACTION_DOWN");
                // The zones must be current before the detector delivers show-press or long-press
                // for this touch.
                getRectMyArea();
                // Clears the previous gesture so a stale held zone or a still-running repeat does
                // not carry into the new touch.
                pressRt = null;
                longPressState = false;
                stateShowPress = -1;
                break;
            case MotionEvent.ACTION_UP:
                Log.v(LOG_TAG, "onTouchEvent: ACTION_UP");
                // This branch returns early, so the detector is fed here for the release.
                // returnRawState then reads the stateShowPress left by any fling.
                MyDetector.onTouchEvent(event);
                returnRawState(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Stops the long-press repeat as soon as the finger leaves the held zone.
                // onDealPos also nulls pressRt, so later moves skip this check.
                if (pressRt != null) {
                    boolean ispress = onDealPos((int) (event.getRawX()),
                            (int) (event.getRawY()), pressRt);
                    if (!ispress) {
                        longPressState = false;
                    }
                }
                Log.v(LOG_TAG, "onTouchEvent: ACTION_MOVE");
                // Marks that the finger moved after show-press. The tap is still valid, but a
                // fling can now cancel it by moving the state to 2.
                if (stateShowPress == 0) {
                    stateShowPress = 1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.v(LOG_TAG, "onTouchEvent: ACTION_CANCEL");
                stateShowPress = -1;
                returnRawState(event);
                break;
            default:
                break;
        }
        // The detector sees every other event after the switch above has handled it, so the
        // ACTION_DOWN reset happens before any gesture callbacks. A release reaches the detector
        // first, so a fling is known before the tap check.
        MyDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Ends a gesture. It sends the click key only if show-press happened and no fling intervened
     * (state 0 or 1), then always resets the image, held zone and repeat flag.
     */
    private void returnRawState(MotionEvent event) {
        if (stateShowPress == 0 || stateShowPress == 1) {
            // Returns -1 when the release is outside every zone or in a different zone than the
            // one shown pressed, so a finger that slides from left to up sends nothing.
            int KeyVal = getClickVal(event);
            if (KeyVal > 0) { // 发送 keyCode
                invalidate();
                // Blocks the calling touch thread for 200 ms between the invalidate and the send.
                SystemClock.sleep(200);
                // State 3 prevents a second click for this gesture.
                stateShowPress = 3;
                packet.SetData((short) KeyVal);
                packet.format(buffer);
                Log.v(LOG_TAG, "onSensorChanged " + packet.printf(buffer));
                try {
                    if (MultiServiceManager.multiService.isDevConnect()) {
                        MultiServiceManager.multiService.sendCtrCmd(buffer);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            }
        }
        longPressState = false;
        setImageBitmap(mIconNormal);
        pressRt = null;
        invalidate();
    }

    private void drawCircle(int x, int y, Paint mPaint, Canvas canvas) {
        // Radius is 40 multiplied by scale, which is 1 unless changed.
        canvas.drawCircle(x, y, 40 * scale, mPaint);
    }

    // 点击的时候响应该event事件
    @Override
    public boolean onDown(MotionEvent arg0) {
        Log.v(LOG_TAG, "onDown");
        // The returned value has no effect here, since onTouch ignores the detector's result and
        // always returns true.
        return true;
    }

    // 手指在触摸屏上滑动时，用户松开前我们发出了一个”扔”的动作
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.v(LOG_TAG, "onFling");
        if (e1 == null || e2 == null) {
            return false;
        }
        // Moving from 1 to 2 makes returnRawState skip the click key, so a swipe sends only the
        // fling direction.
        if (stateShowPress == 1) {
            stateShowPress = 2;
        }
        // The larger velocity picks the axis. On a tie the vertical branch runs. Example:
        // velocityX=-800, velocityY=300 picks horizontal.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            Log.i(LOG_TAG, "onFling  X.....");
            // The direction comes from start and end raw positions, not from the velocity sign. A
            // start at x=400 and an end at x=200 takes the else branch and sends 105.
            if (e1.getRawX() < e2.getRawX()) {

                Log.i(LOG_TAG, "onFling  X.....right");
                packet.SetData((short) 106);
                packet.format(buffer);
                Log.v(LOG_TAG, "onSensorChanged " + packet.printf(buffer));
                try {
                    if (MultiServiceManager.multiService.isDevConnect()) {
                        MultiServiceManager.multiService.sendCtrCmd(buffer);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            } else {
                Log.i(LOG_TAG, "onFling  X.....left");
                packet.SetData((short) 105);
                packet.format(buffer);
                Log.v(LOG_TAG, "onSensorChanged " + packet.printf(buffer));
                try {
                    if (MultiServiceManager.multiService.isDevConnect()) {
                        MultiServiceManager.multiService.sendCtrCmd(buffer);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            }

        } else {
            Log.i(LOG_TAG, "onFling  Y.....");
            if (e1.getRawY() < e2.getRawY()) {
                Log.i(LOG_TAG, "onFling  Y.....down");
                packet.SetData((short) 108);
                packet.format(buffer);
                Log.v(LOG_TAG, "onSensorChanged " + packet.printf(buffer));
                try {
                    if (MultiServiceManager.multiService.isDevConnect()) {
                        MultiServiceManager.multiService.sendCtrCmd(buffer);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            } else {
                Log.i(LOG_TAG, "onFling  Y.....up");
                packet.SetData((short) 103);
                packet.format(buffer);
                Log.v(LOG_TAG, "onSensorChanged " + packet.printf(buffer));
                try {
                    if (MultiServiceManager.multiService.isDevConnect()) {
                        MultiServiceManager.multiService.sendCtrCmd(buffer);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            }

        }

        return true;
    }

    // 长按时，按下的方向区域持续发送按键
    @Override
    public void onLongPress(MotionEvent event) {
        // Raw coordinates match the screen-space zones computed in getRectMyArea.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Log.v(LOG_TAG, "onLongPress: " + x + " " + y + " "
                + rt_center.toString() + " " + this.toString());
        pressRt = null;
        int KeyVal = 0;
        // KeyVal is passed by value, so dealPosInfo chooses the real key itself and this local
        // stays 0.
        if (!dealPosInfo(x, y, KeyVal)) {
            return;
        }

    }

    /**
     * Hit-tests the long-press point, highlights the zone and, for the four directions, starts
     * repeating its key. Center returns false with pressRt set but no repeat. A point outside all
     * zones returns true with nothing started.
     */
    private boolean dealPosInfo(int x, int y, int KeyVal) {
        boolean bState = true;
        if (rt_left.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_left");
            pressRt = rt_left;
            KeyVal = 105;
            setImageBitmap(mIconLeft);
        } else if (rt_right.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_right");
            pressRt = rt_right;
            KeyVal = 106;
            setImageBitmap(mIconRight);

        } else if (rt_down.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_down");
            pressRt = rt_down;
            KeyVal = 108;
            setImageBitmap(mIconDown);

        } else if (rt_up.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_up");
            pressRt = rt_up;
            KeyVal = 103;
            setImageBitmap(mIconUp);

        } else if (rt_center.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_center");
            pressRt = rt_center;
            setImageBitmap(mIconCenter);
            return false;
        } else {
            pressRt = null;
        }
        // Only the four direction zones reach here, because center returned early.
        if (pressRt != null) {
            invalidate();
            longPressState = true;
            toSendKeyVal(KeyVal);
        }
        return bState;
    }

    /**
     * Starts a new thread that sends KeyVal every 200 ms for as long as longPressState stays true.
     * ACTION_DOWN, a move out of the zone, release and cancel all clear that flag.
     */
    private void toSendKeyVal(final int KeyVal) {
        Log.v(LOG_TAG, "toSendKeyVal ");
        final Thread splashTread = new Thread() {
            @Override
            public void run() {

                try {
                    Log.v(LOG_TAG, "1212 ");
                    while (longPressState) {
                        Log.v(LOG_TAG, "1324 ");
                        // The packet and buffer are shared with the UI thread, so each iteration
                        // reformats before sending.
                        packet.SetData((short) KeyVal);
                        packet.format(buffer);
                        Log.v(LOG_TAG,
                                "onSensorChanged " + packet.printf(buffer));
                        if (MultiServiceManager.multiService.isDevConnect()) {
                            MultiServiceManager.multiService.sendCtrCmd(buffer);
                        }
                        SystemClock.sleep(200);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    // Called on the thread that is finishing, after the loop or an exception has
                    // ended it.
                    interrupt();
                }
            }
        };
        splashTread.start();
    }

    /**
     * Reports whether the point is still inside rt. On a miss it also nulls pressRt as a side
     * effect.
     */
    private boolean onDealPos(int x, int y, Rect rt) {
        boolean isPress = false;
        Log.v(LOG_TAG, "onDealPos ");
        if (rt.contains(x, y)) { // 判断是否在此正方形内响应
            Log.v(LOG_TAG, "you press tab " + id + " Rect " + rt.toString());
            isPress = true;
        } else {
            pressRt = null;
        }
        return isPress;
    }

    // 手指在屏幕上拖动时触发
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        Log.v(LOG_TAG, "onScroll");
        // Returning false leaves scrolling unhandled, and direction keys come from onFling
        // instead.
        return false;
    }

    // 手指按在持续一段时间，并且没有松开时
    @Override
    public void onShowPress(MotionEvent event) {
        // Marks the zone under the finger and records it in curPressRt, the zone a later release
        // must match. Unlike the long-press path, center is recorded here as a normal zone.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Log.v(LOG_TAG, "onShowPress: " + x + " " + y + " "
                + rt_center.toString() + " " + this.toString());
        curPressRt = null;
        if (rt_left.contains(x, y)) {
            setImageBitmap(mIconLeft);
            curPressRt = rt_left;
        } else if (rt_right.contains(x, y)) {
            setImageBitmap(mIconRight);
            curPressRt = rt_right;
        } else if (rt_down.contains(x, y)) {
            setImageBitmap(mIconDown);
            curPressRt = rt_down;
        } else if (rt_up.contains(x, y)) {
            setImageBitmap(mIconUp);
            curPressRt = rt_up;
        } else if (rt_center.contains(x, y)) {
            setImageBitmap(mIconCenter);
            curPressRt = rt_center;
        }

        // Only a hit on a fresh gesture moves the state to 0, so a touch outside every zone never
        // produces a click.
        if (curPressRt != null && stateShowPress == -1) {
            stateShowPress = 0;
        }

    }

    // 单击后手指抬起时触发
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        Log.v(LOG_TAG, "onSingleTapUp");
        return true;
    }

    private void Print(Rect rt) {
        Log.v(LOG_TAG, "Print getRec: " + rt.left + " " + rt.top + " "
                + rt.right + " " + rt.bottom);
    }

    /**
     * Keys per zone: left 105, right 106, down 108, up 103, center 28. The match order is left,
     * right, down, up, center.
     */
    private int getClickVal(MotionEvent event) {
        Log.v(LOG_TAG, "getClickVal");
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int KeyVal = 0;
        // A local variable that shadows the field, so the field's long-press state is not
        // disturbed.
        Rect pressRt = null;
        if (rt_left.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_left");
            pressRt = rt_left;
            KeyVal = 105;

        } else if (rt_right.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_right");
            pressRt = rt_right;
            KeyVal = 106;

        } else if (rt_down.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_down");
            pressRt = rt_down;
            KeyVal = 108;

        } else if (rt_up.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_up");
            pressRt = rt_up;
            KeyVal = 103;

        } else if (rt_center.contains(x, y)) {
            Log.v(LOG_TAG, "you press tab " + id + " rt_center");
            pressRt = rt_center;
            KeyVal = 28;
        }

        // Any miss, or a release zone different from the shown-press zone, gives -1, which
        // returnRawState treats as no key.
        if ((pressRt == null) || !(curPressRt.equals(pressRt))) {
            KeyVal = -1;
        }

        return KeyVal;
    }
}
