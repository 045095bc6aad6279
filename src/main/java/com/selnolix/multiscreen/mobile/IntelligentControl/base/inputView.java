/*
 * A SurfaceView that declares itself a text editor so the soft keyboard can attach. It supplies
 * one MyInputConnection built with this view, letting the connection read clickOpenBtTime. The
 * keyboard shows a Done action and no full-screen extract UI. onStop, recallDestroyed and
 * recallStart set the connection's open, close and start flags, which its polling thread acts on.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class inputView extends SurfaceView {
	private static final String TAG = "inputView";
	private TextView txtview;
	private Activity m_context = null;
	private MyInputConnection inputconnect = null;
	/**
	 * Set by recallStart and read by the connection's finishComposingText to measure time since
	 * the session was reopened.
	 */
	public long clickOpenBtTime = 0;
	
	public inputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (Activity) context;
		setFocusableInTouchMode(true);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.d(TAG, "---------onCreateInputConnection----------");
		// Only the first call builds a connection, so later calls return the same thread and
		// flags.
		if (inputconnect == null) {
			MyInputConnection fic = new MyInputConnection(this, true);
			inputconnect = fic;
		}
		outAttrs.actionLabel = null;
		// IME_ACTION_DONE (6) makes the keyboard's action key show Done.
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard out of full-screen extract mode.
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return inputconnect;
	}

	/**
	 * Unlike recallDestroyed, this keeps start set, so the thread stays alive to send the close
	 * buffer.
	 */
	public void onStop() {
		Log.d(TAG, "---------onStop-------");
		inputconnect.needSendClose = true;
		inputconnect.needSendOpen = false;
	}

	public void recallDestroyed() {
		Log.d(TAG, "---------recallDestroyed-------");
		inputconnect.needSendClose = true;
		inputconnect.needSendOpen = false;
		// The pause gives the polling thread, which checks every 50 ms, a chance to send the close
		// buffer before its loop is stopped.
		SystemClock.sleep(100);
		inputconnect.start = false;
	}

	public void recallStart() {
		Log.d(TAG, "---------recallStart-------");
		// Nothing happens until a connection with a thread exists. A stopped thread is replaced
		// before the open is requested.
		if(inputconnect.splashTread1 != null){
			if(inputconnect.start == false){
				inputconnect.start = true;
				if(inputconnect.splashTread1.isAlive() == false){
					inputconnect.splashTread1 = null;
					inputconnect.commSet();
				}
			}
			
			inputconnect.needSendOpen = true;
			inputconnect.needSendClose = false;
			
			// Recording the reopen time lets finishComposingText compare later calls against it.
			clickOpenBtTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true tells the framework that this view accepts text input from the soft
		// keyboard.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "---------onSizeChanged------- w " + w + " h " + h + " oldw " + oldw + " oldh " + oldh);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		Log.d(TAG, "---------onFocusChanged-------" +
				gainFocus + "  " + direction + "  " + previouslyFocusedRect);
	}
}
