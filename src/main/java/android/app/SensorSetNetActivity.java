/*
 * Offers three routes when no device is found: open the system Wi-Fi settings, go back, or type a
 * device address by hand. On return from Wi-Fi settings it searches again on a background thread
 * and then opens the device list. The screen itself closes at once without waiting for the search.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.MultiScreenAbroad.R;

public class SensorSetNetActivity extends Activity implements View.OnClickListener{

	private Button btnSetBtn;
	private Button btnConfirm;
	private Button btnCancel;
	
	private SensorSeviceInit m_app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sensor_set_network);
		
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		
		btnSetBtn = (Button)findViewById(R.id.btn_dev);
		btnSetBtn.setOnClickListener(this);
		
		m_app = SensorSeviceInit.sensorSeviceInit;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();	
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 设置按钮，进行网络模式设置
			intent.setAction("android.settings.WIFI_SETTINGS");
			// Request code 3 is matched in onActivityResult, where any result, including a
			// cancelled one, starts a new search.
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_cancel:
			// The main screen is opened only when getCurActivity() is 0 and m_isShareFlag is
			// false; otherwise cancel just closes this screen.
			if (SensorSeviceInit.sensorSeviceInit.getCurActivity() == 0 && !SensorSeviceInit.m_isShareFlag) {
				intent.setClass(this, SensorMainActivity.class);
				startActivity(intent);
			}
			// 返回按钮
			finish();
			break;
		case R.id.btn_dev:
			// 手动输入设备按钮
			intent.setClass(SensorSetNetActivity.this, SensorDeviceSetActivity.class);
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
		
		if(requestCode == 3){
			// The search runs off the UI thread, and the device list is started with this activity
			// as context even after it has finished.
			Thread splashTread = new Thread() {
				
	            @Override
	            public void run() {
	            	try {
	            		SensorSeviceInit.sensorSeviceInit.searchDevices();
	            		
	            		Intent intent = new Intent();
						intent.setClass(SensorSetNetActivity.this, SensorDeviceActivity.class);
						startActivity(intent);
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		return;
	            	} finally {
	            		// Sets the thread's own interrupt flag as run() ends, on both the normal
	            		// and the failing path.
	            		interrupt();
	            	}
	            	
	            }
	        };
	        
	        splashTread.start();
	        
            // Closes this screen while the search thread may still be running.
            finish();
		}
    }
	
}
