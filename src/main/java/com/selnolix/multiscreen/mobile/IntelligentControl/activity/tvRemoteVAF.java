/*
 * Hosts a voice-input screen that drives a single animated image from RemoteVAF callbacks. On
 * creation it reads the saved connection address from the "connIP" preferences, initializes
 * RemoteVAF with it, and wires a button that starts RemoteVAF with this activity as listener.
 * Volume callbacks pick one of five frames, onRecognizing starts a looping animation, and onEnd or
 * onResult stop it and show the off image. A static handle to the running instance lets other
 * screens finish it through quitActivity.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.vaf.mobie.RemoteVAF;
import com.iflytek.vaf.mobie.TVFinder;
import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.BottomRelativeLayout;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.CFButton;

public class tvRemoteVAF extends Activity implements RemoteVAF.IVAFRecListener{
	
	private CFButton VAFButton;
	private ImageView animateView;
	private AnimationDrawable recordingDrawable ;
	private BottomRelativeLayout mBottom = null;
	/**
	 * Holds the most recently created instance; each onCreate overwrites it and quitActivity
	 * clears it.
	 */
	public static Activity act = null;
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvremotevaf);
		act = this;
		// Must follow setContentView, because voiceControl looks up views in the inflated layout.
		voiceControl();
	}
	private void voiceControl(){
		
		animateView=(ImageView)findViewById(R.id.animate_view);
		TVFinder.init();
		SharedPreferences shareInfo = getSharedPreferences("connIP", MODE_PRIVATE);
	    // Empty string when no address was saved; it is passed to RemoteVAF.init unchanged.
	    String IP = shareInfo.getString("connect_ip", "");
		RemoteVAF.init(this, IP);
		VAFButton = (CFButton)findViewById(R.id.tv_inputkey);
		VAFButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				animateView.setBackgroundResource(R.drawable.donghua_run_bg01);
				// This activity is the listener, so the callbacks below run for this recording
				// session.
				RemoteVAF.start(tvRemoteVAF.this,true,true);				
			}
		});
	}
	@Override public void onStart(){
		System.gc();
		// onStart runs after onCreate, so the layout set there is already inflated.
		mBottom = (BottomRelativeLayout)findViewById(R.id.main_bottomlayout);
		super.onStart();
	}

	@Override
	public void onDone() {
		animateView.setBackgroundResource(R.drawable.donghua_run_bg01);
	}

	@Override
	public void onEnd() {	    
	    resetMicButton();
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		animateView.setBackgroundResource(R.drawable.donghua_off_bg);
	}

	@Override
	public void onRec() {
		animateView.setBackgroundResource(R.drawable.donghua_run_bg01);
	}
	
	@Override
    public void onRecognizing() {
	    animateView.setBackgroundResource(R.drawable.recording_animation);
        // getBackground returns the drawable just inflated from recording_animation, and the cast
        // relies on that resource being an animation drawable.
        recordingDrawable = (AnimationDrawable) animateView.getBackground();
        // Loops until resetMicButton stops it.
        recordingDrawable.setOneShot(false);
        recordingDrawable.start();
    }

	@Override
	public void onResult(RemoteVAF.IVAFRecResult result) {
		resetMicButton();
	}

	@Override
	public void onVolume(int vol) {

		// Volumes map in bands of three: vol 4 gives bg02, vol 11 gives bg04, and anything above
		// 11 or below 0 falls to bg05.
		switch(vol){
		case 0: 
		case 1: 
		case 2:
			animateView.setBackgroundResource(R.drawable.donghua_run_bg01);
			break;
		case 3:
		case 4:
		case 5:
			animateView.setBackgroundResource(R.drawable.donghua_run_bg02);
			break;
		case 6:
		case 7:
		case 8:
			animateView.setBackgroundResource(R.drawable.donghua_run_bg03);
			break;
		case 9:
		case 10:
		case 11:
			animateView.setBackgroundResource(R.drawable.donghua_run_bg04);
			break;
		default:
			animateView.setBackgroundResource(R.drawable.donghua_run_bg05);
			break;
		}
	}
	private void resetMicButton() {
        // onEnd and onResult can both call this; after the first call the drawable is null, so a
        // later call only sets the off image.
        if (recordingDrawable != null) {
            recordingDrawable.stop();
            recordingDrawable = null;
        }
        animateView.setBackgroundResource(R.drawable.donghua_off_bg);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the Back key-down is consumed here; every other event goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:					
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
					tvInput.quitActivity();
					// With act pointing at this instance, this finishes the current screen.
					tvRemoteVAF.quitActivity();
					tvSensor.quitActivity();
					System.gc();
					return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	public static void quitActivity(){
		if (act != null) {
			act.finish();
		}
		act = null;
	}
}
