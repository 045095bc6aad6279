package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.sensorView;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.BottomRelativeLayout;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.degreeDialog;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;
import com.selnolix.multiscreen.mobile.protocol.AMouseEvent;
import com.selnolix.multiscreen.mobile.protocol.ASonsorPacket;

public class tvSensor extends Activity implements SensorListener, View.OnTouchListener, GestureDetector.OnGestureListener{
	private static final String LOG_TAG = "tvSensor";
	
	private BottomRelativeLayout mBottom = null;
	private SensorManager sm = null;
	private LinearLayout ll = null;
	private SurfaceHolder surfaceholder;
	/**
	 * Multiplies each accelerometer axis before the cast to short, which truncates toward zero:
	 * 9.81 with 1.0 becomes 9, and with 2.0 it becomes 19.
	 */
	public float sensitivity_radio = 1.0f;
	/**
	 * Reassigned on every send by both the sensor and touch paths, so it holds only the latest
	 * formatted packet.
	 */
	private static byte[] buffer = null;
	public Object lock_obj = new Object();
	
	private sensorView mAnimView = null;
	public static final int DEGREEVAL = 1;
	public static final String DEGREE="DEGREE";
	/**
	 * A message whose bundle carries this value under DEGREE opens the dialog; DEGREEVAL is what
	 * the dialog is given.
	 */
	public static final int DEGREEOPEN = 3378;
	public final Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		// getInt yields 0 when the key is absent, so such messages open nothing.
    		int degree = msg.getData().getInt(DEGREE);
    		if(degree == DEGREEOPEN)
    		{
    			Log.v(LOG_TAG, "tvSensor getInt(DEGREE) == DEGREEOPEN ");
    			Dialog dig;
    			dig = new degreeDialog(tvSensor.this,DEGREEVAL);
    			if(dig!=null)
    				dig.show();
    		}
    	}
    };
	private static Activity act = null;
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvsensor);
		act = this;
		sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		ll = (LinearLayout)this.findViewById(R.id.sensorbody_frame);
		ll.setOnTouchListener(this);
		ll.setFocusableInTouchMode(true);
		
		// Null means no saved value, which keeps the default ratio of 1.0.
		String radio_str = new ShPfDB(this).dbRead("com.selnolix.multiscreen.mobile.IntelligentControl", "tvSensor_sensitivity");
		if(radio_str!=null)
			sensitivity_radio = Float.parseFloat(radio_str);
		
		mAnimView = (sensorView)findViewById(R.id.sensorview);
		surfaceholder = mAnimView.getHolder();
		// Registers mAnimView on its own holder so it receives the surface lifecycle callbacks.
		surfaceholder.addCallback(mAnimView);
		// When flag 5 is false this calls sendService(6), and the flag is set only once a device
		// reports connected. The request is therefore repeated on each creation until a connection
		// is seen.
		if(((MobileApplication) getApplication()).sendServer[5] == false)
			HomeActivity.mediaControl.sendService(6);
		try{
		    if (MultiServiceManager.multiService.isDevConnect()){
		        ((MobileApplication)getApplication()).sendServer[5] = true;
		    }
		}catch (RemoteException e){
		    e.printStackTrace();
		}
	}
	
	@Override public void onStart(){
		System.gc();
		 
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with the unregister in onStop, so readings arrive at game rate only between
		// onResume and onStop.
		sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onStop(){
		sm.unregisterListener(this);
		super.onStop();
	}
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}
	public void onSensorChanged(int sensor, float[] values) {
		// Serializes readings on this activity. Every reading is drawn, but only accelerometer
		// readings become packets.
		synchronized(this){
			mAnimView.onSensorChanged(sensor,values);
			if(sensor == SensorManager.SENSOR_ORIENTATION){
			}else if(sensor == SensorManager.SENSOR_ACCELEROMETER){
				synchronized(lock_obj)
				{
					// Type 1 packet with the three scaled axes.
					ASonsorPacket t = new ASonsorPacket((short) 1, (short) (values[0] * sensitivity_radio), (short) (values[1] * sensitivity_radio), (short) (values[2] * sensitivity_radio));
					buffer = new byte[t.sizeOf()];
					t.format(buffer);
					Log.v(LOG_TAG, "sensitivity_radio: "+ sensitivity_radio+" onSensorChanged " + t.printf(buffer));
				}
				try{
				    // When no device is connected, the reading is dropped without opening
				    // NoConnectActivity, unlike the touch path.
				    if (MultiServiceManager.multiService.isDevConnect()){
				        MultiServiceManager.multiService.sendCtrCmd(buffer);
				    }
				}catch (RemoteException e){
				    e.printStackTrace();
				}
			}
		}
	}
	
	@Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    private double radio1 = 1.0;
    private double radio2 = 1.0;
	@Override
	public boolean onTouch(View v, MotionEvent event){
	    int pointCount = event.getPointerCount();
	    // ACTION_MASK strips the pointer index so that secondary-pointer down and up events match
	    // the cases below.
	    switch (event.getAction()& MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                    Log.v(LOG_TAG,"ACTION_DOWN ");
                    // The condition holds only when exactly one pointer is down.
                    if ((pointCount == 1 || pointCount == 2 || pointCount == 3) && pointCount == 1){
                        AMouseEvent mouseEvent = new AMouseEvent();
                        // Code 12 with zero coordinates is the press sent to the device.
                        mouseEvent.SetData((byte) 12,(short) 0,(short) 0,(short) 0);
                        // send buf
                        buffer = new byte[mouseEvent.sizeOf()];
                        mouseEvent.format(buffer);
                        try{
                            if (MultiServiceManager.multiService.isDevConnect()){
                                MultiServiceManager.multiService.sendCtrCmd(buffer);
                            }else{
                                Intent intent = new Intent(this, NoConnectActivity.class);
                                startActivity(intent);
                                return true;
                            }
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                    }
                    break;
            // Falls through, so a cancelled gesture still sends the release packet below.
            case MotionEvent.ACTION_CANCEL:
                    Log.v(LOG_TAG,"ACTION_CANCEL ");
                    
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                    Log.v(LOG_TAG,"ACTION_UP ");
                    // For a pointer-up, the count still includes the leaving finger: lifting one
                    // of two fingers gives 2, so nothing is sent.
                    if ((pointCount == 1 || pointCount == 2 || pointCount == 3) && pointCount == 1){
                        AMouseEvent mouseEvent = new AMouseEvent();
                        // Code 13 is the release matching the press above.
                        mouseEvent.SetData((byte) 13,(short) 0,(short) 0,(short) 0);
                        // send buf
                        buffer = new byte[mouseEvent.sizeOf()];
                        mouseEvent.format(buffer);
                        try{
                            if (MultiServiceManager.multiService.isDevConnect()){
                                MultiServiceManager.multiService.sendCtrCmd(buffer);
                                return true;
                            }else{
                                Intent intent = new Intent(this, NoConnectActivity.class);
                                startActivity(intent);
                                return true;
                            }
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                    }
                    break;
            default:
                    break;
	    }
		// Each path returns true, so the frame keeps receiving the rest of the gesture.
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:					
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
					// Finishes tvInput and then this screen through their static handles after
					// starting HomeActivity.
					tvInput.quitActivity();	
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
		// Cleared even if already null, so repeated calls do nothing further.
		act = null;
	}
}
