/*
 * Reads the accelerometer, sends each reading to SensorSeviceInit.m_tcpClient as an ASonsorPacket
 * while that client is connected, and detects shakes from the same readings. The constructor loads
 * a stored sensitivity and registers at once through resume(); pause() unregisters. Each event
 * first goes to the hosting SensorMainActivity's sensor_view, so the context must be that
 * activity. A shake is six strong readings (any axis above 16) with no gap over 200 ms, where the
 * last one arrives under 30 ms after the reading before it.
 */
package android.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;

import java.io.UnsupportedEncodingException;

import valrodex.protocol.AMouseEvent;
import valrodex.protocol.ASonsorPacket;

import dorviro.log.CLog;

public class ShakeListener implements SensorEventListener
{
	/**
	 * Per-axis magnitude, in the accelerometer's m/s² units, that a reading must exceed to count
	 * toward a shake.
	 */
	private static final int ACCELER_VALUE = 16;
	private static final int SHAKE_TIMEOUT = 200;
	private static final int SHAKE_DURATION = 500;
	private static final int SHAKE_COUNT = 6;
	private static final int SHAKE_DIFFTIME = 30;
	private static final int TIME_THRESHOLD = 100;
	private static final int FORCE_THRESHOLD = 400;
	/**
	 * Read by sensorView.Draw to pick ball bitmap 0 or 1.
	 */
	public static int imgIndex = 0;//图片索引
	private SensorManager mSensorMgr;
	private OnShakeListener mShakeListener;
	private Context mContext;

	private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
	private long mLastTime;
	/**
	 * Strong readings since the last reset; cleared after a 200 ms gap or when a shake fires.
	 */
	private int mShakeCount = 0;
	private long mLastShake;
	/**
	 * Time of the last strong reading, used for the 200 ms gap test.
	 */
	private long mLastForce;

	/**
	 * onShake receives a running sum for one axis, not a single reading.
	 */
	public static interface OnShakeListener{
		public void onShake(double disx);
	}

	public ShakeListener(Context context){
		mContext=context;
		// The stored value goes through Float.parseFloat, so a non-numeric string throws
		// NumberFormatException here.
		ShPfDB sensorShPfDB = new ShPfDB((Activity)context);
		String sensitivity = sensorShPfDB.dbRead("com.selnolix.IntelligentControl", 
				"tvSensor_sensitivity");
		if(sensitivity != null){
			sensitivity_radio = Float.parseFloat(sensitivity);
		}
		resume();
	}
	public void setOnShakeListener(OnShakeListener listener){
		mShakeListener = listener;
	}

	/**
	 * Throws UnsupportedOperationException if there is no sensor service or registration fails,
	 * unregistering first in the second case.
	 */
	public void resume(){
		mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorMgr == null){
			throw new UnsupportedOperationException("Sensors not supported");
		}
		boolean supported = mSensorMgr.registerListener(this, mSensorMgr
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
		if (!supported){
			mSensorMgr.unregisterListener(this);
			throw new UnsupportedOperationException("Accelerometer not supported");
		}
	}

	public void pause(){
		// pause() sets mSensorMgr to null, so calling it again does nothing.
		if (mSensorMgr != null){
			mSensorMgr.unregisterListener(this);
			mSensorMgr = null;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy){
	}
	/**
	 * Scales the values put into each packet; stays 1.0 when nothing is stored.
	 */
	public float sensitivity_radio = 1.0f;
	// accumulated acceleration of the strong readings
	private double disx = 0;
	/**
	 * These sums are never cleared, so they cover every strong reading since construction.
	 */
	private double disy = 0;
	private double disz = 0;
	byte[] buffer = null;
	public void onSensorChanged(SensorEvent event)
	{
		((SensorMainActivity)mContext).sensor_view.onSensorChanged(event);
		int sensor = event.sensor.getType();
		float[] values = event.values;

		if(sensor == Sensor.TYPE_ACCELEROMETER){

			// Packet fields are y, -x and -z times the sensitivity, cast to short toward zero:
			// values[0]=3.7 with sensitivity 2 gives (short)-7.4 = -7.
			ASonsorPacket message_packet = new ASonsorPacket((short)1, (short)(values[1]*sensitivity_radio), (short)(-1.0*values[0]*sensitivity_radio), (short)(-1.0*values[2]*sensitivity_radio));
			try {
				buffer = null;
				buffer = new byte[message_packet.SizeOf()];
				message_packet.Format(buffer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(null != SensorSeviceInit.m_tcpClient)
			{
				if(SensorSeviceInit.m_tcpClient.isConnSuccess == true)
				{
					SensorSeviceInit.m_tcpClient.toSendData(buffer);
				}
			}

			long now = System.currentTimeMillis();

			if ((now - mLastForce) > SHAKE_TIMEOUT)
			{
				mShakeCount = 0;
			}

			// mLastTime is updated on every event, so this is the gap to the previous reading of
			// any strength.
			long diffTime = now - mLastTime;
			double disx1 = values[0];
			double disy1 = values[1];
			double disz1 = values[2];
			if ((Math.abs(disx1) > ACCELER_VALUE) || (Math.abs(disy1) > ACCELER_VALUE) || (Math.abs(disz1)>ACCELER_VALUE))
			{
				disx += disx1;
				disy += disy1;
				disz += disz1;
				CLog.eLog("ShakeListener", " x " + Math.abs(values[0])+ " y: " + Math.abs(values[1])+" z: "+Math.abs(values[2]));
				CLog.eLog("ShakeListener", "mShakeCount: " + mShakeCount + " now - mLastTime: " + diffTime);
				mShakeCount++;
				// Example: six strong readings, none more than 200 ms apart; on the sixth, if the
				// previous event came under 30 ms before, the shake fires. If not, the count stays
				// at six or more and the next strong reading is tested again.
				if ((mShakeCount >= SHAKE_COUNT) && (diffTime < SHAKE_DIFFTIME))
				{
					mShakeCount = 0;
					// The count is already reset here. When two axes tie for largest magnitude, no
					// branch matches and nothing is reported.
					if(mShakeListener != null){
						// report the axis with the strongest current reading
						if(Math.abs(disx1) > Math.abs(disy1) && Math.abs(disx1) > Math.abs(disz1))
						{
							mShakeListener.onShake(disx);
						}else if(Math.abs(disy1) > Math.abs(disx1) && Math.abs(disy1) > Math.abs(disz1)){
							mShakeListener.onShake(disy);
						}else if(Math.abs(disz1) > Math.abs(disy1) && Math.abs(disz1) > Math.abs(disx1)){
							mShakeListener.onShake(disz);
						}
					}
				}
				mLastForce = now;
			}

			mLastTime = now;
			mLastX = values[0];
			mLastY = values[1];
			mLastZ = values[2];
		}
	}


	/**
	 * Sends four AMouseEvent packets with first fields 1, 11, 5 and 6 and zero for the rest. Each
	 * is sent only while the client is connected, and the calls are 3 ms apart, so the caller
	 * blocks for about 9 ms. One buffer is reused for all four.
	 */
	public static void testMouseEventEffect()
	{
		{
			AMouseEvent test_packet = new AMouseEvent();
			byte[] test_buffer = new byte[AMouseEvent.SizeOf()];

			test_packet.SetData((byte)1, (short)0, (short)0, (short)0);
			test_packet.Format(test_buffer);

			if(null != SensorSeviceInit.m_tcpClient)
			{
				if(SensorSeviceInit.m_tcpClient.isConnSuccess == true)
				{
					SensorSeviceInit.m_tcpClient.toSendData(test_buffer);
				}
			}
			SystemClock.sleep(3);

			test_packet.SetData((byte)11, (short)0, (short)0, (short)0);
			test_packet.Format(test_buffer);

			if(null != SensorSeviceInit.m_tcpClient)
			{
				if(SensorSeviceInit.m_tcpClient.isConnSuccess == true)
				{
					SensorSeviceInit.m_tcpClient.toSendData(test_buffer);
				}
			}
			SystemClock.sleep(3);

			test_packet.SetData((byte)5, (short)0, (short)0, (short)0);
			test_packet.Format(test_buffer);

			if(null != SensorSeviceInit.m_tcpClient)
			{
				if(SensorSeviceInit.m_tcpClient.isConnSuccess == true)
				{
					SensorSeviceInit.m_tcpClient.toSendData(test_buffer);
				}
			}
			SystemClock.sleep(3);

			test_packet.SetData((byte)6, (short)0, (short)0, (short)0);
			test_packet.Format(test_buffer);

			if(null != SensorSeviceInit.m_tcpClient)
			{
				if(SensorSeviceInit.m_tcpClient.isConnSuccess == true)
				{
					SensorSeviceInit.m_tcpClient.toSendData(test_buffer);
				}
			}
		}
	}
}
