/*
 * Shown when no device is connected; its confirm button runs a device search through the shared
 * SensorSeviceInit. Depending on whether m_devList is then empty, it opens either the network
 * setup screen or the device list, and closes itself in both cases.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.MultiScreenAbroad.R;

public class SensorNoConnectActivity extends Activity implements View.OnClickListener{

	private SensorSeviceInit m_app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(m_app == null){
			setContentView(R.layout.sensor_no_connect_dev);
			
			Button btn = (Button)findViewById(R.id.btn_confirm);
			btn.setOnClickListener(this);
			
			m_app = SensorSeviceInit.sensorSeviceInit;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm:
			searchDevices();
			break;
		default:
			break;
		}
	}
	
	// 搜索设备,搜索到设备进入设备列表，否则进入提示界面
	private void searchDevices() {
		
		m_app.searchDevices();
		
		// The list is read right after searchDevices() returns, and the choice rests on what it
		// holds at that moment.
		if(m_app.m_devList.isEmpty() || m_app.m_devList.size() == 0){
			Intent intent = new Intent();
			intent.setClass(SensorNoConnectActivity.this, SensorSetNetActivity.class);
			startActivity(intent);
			
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(SensorNoConnectActivity.this, SensorDeviceActivity.class);
			// This screen finishes right after launching the list, and the request code 4 is not
			// handled in this class.
			startActivityForResult(intent, 4);
			
			finish();
		}
    }
	
}
