/*
 * Hosts a ViewFlipper whose pages are changed by vertical drags, which a GestureDetector reports
 * through onDown and onScroll. Each flip also moves a selector image among three vertical slots
 * derived from the display height. indexFliper bounds the flips to three page states, and flyState
 * limits each touch to one flip. A static reference to the running instance lets quitActivity
 * finish it from elsewhere, and both onStop and the back key end the screen.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.BottomRelativeLayout;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.CAreaImageView;

public class RemoteIRActivity extends Activity implements
		GestureDetector.OnGestureListener {
	private static final String LOG_TAG = "RemoteIRActivity";


	/**
	 * The running instance; onDestroy and quitActivity set it to null.
	 */
	public static Activity act = null;
	public static boolean isStart = false;

	private static boolean isVAFStart = false;

	public View.OnTouchListener onTouchListener = null;
	private BottomRelativeLayout mBottom = null;

	private ImageView animateView;
	private AnimationDrawable recordingDrawable;
	private Rect rt_image = new Rect();
	private Point pt = new Point();
	private Rect rt_image0 = new Rect();
	private Point pt0 = new Point();

	private CAreaImageView area = null;
	public ScrollView scrollview = null;
	private LinearLayout layout1 = null;
	private LinearLayout layout2 = null;
	private LinearLayout layout3 = null;

	private int index = (int) 2;

	private int DEFDIFFDIS = 40;

	private int oldRawY = 0;

	private int jumpori = 0;

	private int jumpcount = 0;

	/**
	 * Ensures ProgressThread is started only on the first onStart of this instance.
	 */
	private boolean isTheFrist = true;
	private int initPos1 = 0;
	private int initPos2 = 0;
	private int initPos3 = 0;
	/**
	 * Selector slot from 0 to 2, matching initPos1 to initPos3.
	 */
	private int curPos = 1;

	private Button but;

	public Vibrator vibrator = null;

	ProgressThread progressThread = null;

	private LayoutInflater inflater;

	private View layout;

	private VAFPopwindow menu;

	public GestureDetector detector;

	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	private ViewFlipper flipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvremote);
		RemoteIRActivity.act = this;
		CLog.e("RemoteIRActivity---onCreate: --");
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		mSelecter = (ImageView) findViewById(R.id.selecter);
		// Integer arithmetic: a height of 1200 gives slots at 250, 600 and 950.
		initPos1 = getWindowManager().getDefaultDisplay().getHeight() / 6 + 50;
		initPos2 = getWindowManager().getDefaultDisplay().getHeight() / 2;
		initPos3 = getWindowManager().getDefaultDisplay().getHeight() / 6 * 5 - 50;

		// Advances one child from the first, in step with indexFliper and curPos both starting at
		// 1.
		flipper.showNext();

	}

	@Override
	public void onStart() {
		mBottom = (BottomRelativeLayout) findViewById(R.id.main_bottomlayout);
		mBottom.recallInit(R.id.tab1);
		System.gc();
		if (isTheFrist) {
			progressThread = new ProgressThread();
			progressThread.start();
			isTheFrist = false;
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		Log.e(LOG_TAG, "--onDestroy: --" + toString());

		RemoteIRActivity.act = null;

		super.onDestroy();
	}

	@Override
	public void onStop() {
		Log.e(LOG_TAG, "--onStop: --" + toString());

		// Finishes the instance held in act, normally this one, so leaving the screen ends it.
		if (RemoteIRActivity.act != null) {
			RemoteIRActivity.act.finish();
		}

		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: {
					// A back press opens HomeActivity, calls tvInput.quitActivity(), then finishes
					// this screen; returning true stops the default back handling.
					Intent intent = new Intent(this, HomeActivity.class);

					this.startActivity(intent);
					tvInput.quitActivity();

					RemoteIRActivity.quitActivity();
					return true;

				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Clearing act afterwards makes repeated calls do nothing.
	 */
	public static void quitActivity() {

		if (RemoteIRActivity.act != null) {
			RemoteIRActivity.act.finish();
		}
		RemoteIRActivity.act = null;

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the detector, which calls onDown and onScroll below.
		return this.detector.onTouchEvent(event);
	}

	private float distanceCacheX;
	private float distanceCacheY;
	private MotionEvent downEvent;
	private MotionEvent upEvent;

	/**
	 * Moves the selector one slot with wraparound; the shown callers pass only 1 or -1. Example
	 * with height 1200: curPos 1 and diff -1 go from 600 to 950, then curPos becomes 2.
	 */
	public void onScroll(int diff) {
		if (curPos < 0)
			curPos = 2;
		if (curPos > 2)
			curPos = 0;

		int y1 = 0;
		int y2 = 0;
		if (curPos == 0)
			y1 = initPos1;
		if (curPos == 1)
			y1 = initPos2;
		if (curPos == 2)
			y1 = initPos3;
		if (diff > 0) {
			if (curPos == 0)
				y2 = initPos3;
			if (curPos == 1)
				y2 = initPos1;
			if (curPos == 2)
				y2 = initPos2;
		} else if (diff < 0) {
			if (curPos == 0)
				y2 = initPos2;
			if (curPos == 1)
				y2 = initPos3;
			if (curPos == 2)
				y2 = initPos1;
		}

		// Offsets are measured from initPos2. A zero duration with fillAfter makes the selector
		// jump and stay at the target.
		TranslateAnimation animation = new TranslateAnimation(0, 0, y1
				- initPos2, y2 - initPos2);
		animation.setDuration(0);
		animation.setFillAfter(true);
		mSelecter.bringToFront();
		mSelecter.startAnimation(animation);

		// The result may fall to -1 or rise to 3; the checks at the top of the next call wrap it
		// back to 2 or 0.
		curPos -= diff;
	}

	private ImageView mSelecter;

	@Override
	public boolean onDown(MotionEvent e) {
		// Arms one flip for this touch and resets the distance caches.
		downEvent = e;
		flyState = true;
		distanceCacheX = 0;
		distanceCacheY = 0;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	private boolean flyState = false;

	/**
	 * Page state from 0 to 2: each upward flip lowers it and each downward flip raises it, and
	 * flips stop at either end.
	 */
	int indexFliper = 1;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {

		Log.e(LOG_TAG, "--onScroll distanceY --" + distanceY
				+ " distanceCacheY " + distanceCacheY);

		if (flyState) {

			// e1 is the touch-down event, so this compares the whole drag; a rise of more than 30
			// px counts as upward.
			if (e1.getY() - e2.getY() > 30) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_up_in));

				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_up_out));

				if (indexFliper > 0) {
					flipper.showNext();
					onScroll(-1);
					indexFliper--;
				}

				Log.e(LOG_TAG, "--onScroll: --showNext" + toString());
				// Disarmed even when indexFliper blocks the flip, so further dragging in this
				// touch does nothing.
				flyState = false;
				distanceCacheY = distanceY;

			} else if (e1.getY() - e2.getY() < -30) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_down_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_down_out));

				if (indexFliper < 2) {
					flipper.showPrevious();
					onScroll(1);

					indexFliper++;

					Log.e(LOG_TAG, "--onScroll: --showPrevious" + toString());
				}
				flyState = false;
				distanceCacheY = distanceY;

			}

		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The last tap-up event is stored.
		upEvent = e;

		return true;
	}


	private class ProgressThread extends Thread {
		ProgressThread() {
		}

		@Override
		public void run() {

		}
	}
}
