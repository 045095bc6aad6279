/*
 * Offers three ways on when the device search found nothing. Confirm opens the system Wi-Fi
 * settings for a result; on return, a new search starts on a worker thread and this screen
 * finishes. Cancel closes the screen, first reopening HomeActivity when no home screen is flagged
 * open and sharing is off. The device button moves to DeviceSetActivity and closes this screen.
 * Only request code 3 is acted on, so any other result is ignored.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

/**
 * Shown when no TV was found: opens the Wi-Fi settings and searches again on return, or goes to
 * the manual address screen. Same screen (layout sensor_set_network) as the game controller's
 * SensorSetNetActivity, on the main app's service and screens.
 */
public class SetNetActivity extends Activity implements View.OnClickListener {

	private Button btnSetBtn;
	private Button btnConfirm;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sensor_set_network);

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		btnSetBtn = (Button) findViewById(R.id.btn_dev);
		btnSetBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// One Intent serves every branch: the Wi-Fi case gives it an action, and the other cases
		// give it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Request code 3 marks the return from Wi-Fi settings, handled in onActivityResult.
			intent.setAction("android.settings.WIFI_SETTINGS");
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_cancel:
			// Returns to the home screen only when none is open and sharing is off.
			if (!HomeActivity.isHomeFlag && !MobileApplication.mIsShareFlag) {
				intent.setClass(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_dev:
			intent.setClass(SetNetActivity.this, DeviceSetActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 3) {
			// The search runs on a worker thread, which then opens the device list.
			new Thread() {
				@Override
				public void run() {
					// This call runs to its end before the device list is opened, so
					// DeviceActivity appears only after searchDevices() returns.
					MultiServiceManager.getInstance(getApplication()).searchDevices();

					Intent intent = new Intent();
					intent.setClass(SetNetActivity.this, DeviceActivity.class);
					startActivity(intent);
				}
			}.start();

			// This screen closes at once and does not wait for the search thread.
			finish();
		}
	}
}
