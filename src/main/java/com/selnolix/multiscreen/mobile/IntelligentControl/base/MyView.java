/*
 * A SurfaceView that can take focus in touch mode and hands the keyboard a single reused
 * MyInputConnection, configured for plain text with a Next action. recallDestroyed and recallStart
 * flip that connection's flags to close or reopen the remote input session. The context must be an
 * Activity, because the constructor casts it.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class MyView extends SurfaceView {
	private static final String TAG = "MyView";
	private TextView txtview;
	private Activity m_context = null;
	private MyInputConnection inputconnect = null;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "---------MyView(Context context, AttributeSet attrs)-------");
		m_context = (Activity) context;
		setFocusableInTouchMode(true);
		inputconnect = null;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event){
		Log.d(TAG, "dispatchKeyEventPreIme");
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		Log.d(TAG, "---------onCreateInputConnection");
		// Reusing one connection keeps its polling thread and flags across repeated keyboard
		// attachments.
		if (inputconnect == null) {
			MyInputConnection fic = new MyInputConnection(this, true);
			inputconnect = fic;
		}
		outAttrs.actionLabel = null;
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
		return inputconnect;
	}

	/**
	 * inputconnect stays null until onCreateInputConnection has run, so this requires the keyboard
	 * to have attached first.
	 */
	public void recallDestroyed() {
		Log.d(TAG, "---------recallDestroyed-------");
		inputconnect.needSendClose = true;
		inputconnect.needSendOpen = false;
		// Clearing start after requesting the close ends the polling loop at its next check.
		inputconnect.start = false;
	}

	public void recallStart() {
		Log.d(TAG, "---------recallStart-------");
		// Does nothing while no thread has been built. Otherwise it restarts a stopped thread and
		// requests an open.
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
		}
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
}
