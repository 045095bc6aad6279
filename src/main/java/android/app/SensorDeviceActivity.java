/*
 * Lists the devices held in the shared SensorSeviceInit instance's m_devList and connects to the
 * one the user picks. Choosing a row whose address has a dot stops any current TCP client, asks
 * the service to connect to that address, stores it through ShPfDB and sets isReLoginBestv. The
 * static act points to the live screen and is reset to null wherever the screen finishes. If the
 * list is empty when the screen starts, it starts a new search and closes instead of showing
 * nothing.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.service.DeviceInfo;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;

import java.util.ArrayList;

public class SensorDeviceActivity extends Activity {

	static String TAG = "SensorDeviceActivity";
	
	ListView devListView;               // 列表组件
	ArrayList<String> devList = null;   // 设备列表
	DevlistAdapter devAdapter;          // 列表适配器
	
	SensorSeviceInit m_app = null;
	
	/**
	 * Set in onCreate and onStart and cleared on every path that calls finish(), so it is non-null
	 * only while this list is on screen.
	 */
	public static SensorDeviceActivity act = null;
	
	/**
     * 主界面创建
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_device_list);
       
        act = this;
        
        // Must be set before the adapter is attached, because the adapter reads m_devList through
        // m_app on every call.
        m_app = SensorSeviceInit.sensorSeviceInit;
        
        TextView devTitle = (TextView)findViewById(R.id.dev_dlg_title);
        devTitle.setText(this.getResources().getString(R.string.dev_title));
        
        // 设置按钮初始化
        Button btn = (Button)findViewById(R.id.tv_setting);
        btn.setText(this.getResources().getString(R.string.dev_btn));
        btn.setOnClickListener(new DevSetListener());
        
        // 初始化列表
        devListView = (ListView)findViewById(R.id.tv_list);
        
        // 设置列表监听器
        devListView.setOnItemClickListener(new ItemClickEvent());
        
        devAdapter = new DevlistAdapter();
        devListView.setAdapter(devAdapter);
        devAdapter.notifyDataSetChanged();
    }

	@Override
	protected void onStart() {
		super.onStart();
				
		// An empty list closes the screen at once after starting a new search, and act is cleared
		// so the closing screen is not taken as showing.
		if(0 == m_app.m_devList.size()){
			m_app.searchDevices();
			finish();
			act = null;
		}else{
			act = this;
			// The list may have changed while the screen was stopped, so the rows are redrawn from
			// it.
			devAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ListView Item的事件响应
	 *
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener{

		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position indexes m_devList directly, the same list the adapter counts, so rows
			// hidden for a zero version or type still take up a position.
			DeviceInfo info = m_app.m_devList.get(position);
			
			String ip = info.getIp();
			
			short version = info.getVersion();
			
			Log.i(TAG,"Version \ufffd\ufffd"+version);
			
			if(ip.indexOf(".") > 0 ){
				if(null != m_app.m_tcpClient)
				{
					m_app.m_tcpClient.stopConn();
				}
			    m_app.ToServiceConnTv(ip.split("\t")[0]);
				
				ShPfDB db = new ShPfDB(SensorDeviceActivity.this);
				db.dbStore("connIP", "connect_ip", ip.split("\t")[0]);
				
				SensorSeviceInit.sensorSeviceInit.isReLoginBestv = true;
				
				finish();
				act = null;
			}else if(ip.indexOf("<R>") < 0 && ip.toString().indexOf("<Q>") >= 0){
				finish();
				act = null;
			}
		}
		
	}
	
	/**
	 * 设置按钮监听器，进入手动输入设备界面
	 * 
	 */
	private class DevSetListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SensorDeviceActivity.this, SensorDeviceSetActivity.class);
			startActivity(intent);
			
			finish();
			act = null;
		}
		
	}
	
	/**
	 * Reads m_devList live on every call and keeps no copy, so notifyDataSetChanged() must follow
	 * any change to the list.
	 */
	public class DevlistAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		        
        public DevlistAdapter(){
        	inflater = getLayoutInflater();
        }

		@Override
        public int getCount() {
			return m_app.m_devList.size();
		}
		
		@Override
        public Object getItem(int position) {
	        return m_app.m_devList.get(position);
        }

		@Override
        public long getItemId(int position) {
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        
        	// A recycled row is reused as is; a new one is inflated with no parent.
        	if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.sensor_device_item_templete, null);
			}
        	
        	TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvIP = (TextView) convertView.findViewById(R.id.tv_ip);
			
			DeviceInfo info = m_app.m_devList.get(position);
			// For a null entry the row is returned untouched, so a recycled row keeps the text it
			// last showed.
			if(null != info){
				String ip = info.getIp();
				short version = info.getVersion();
				short type = info.getType();
				String name = info.getModel();
				
				// Entries with a zero version or type are not shown; a recycled row is cleared
				// for them.
				if(version != 0 && type != 0){
					tvName.setText(name);
					tvIP.setText(ip);
				}else{
					tvName.setText("");
					tvIP.setText("");
				}
				Log.v(TAG, "info:"+ip+"&"+version+"&"+type+"&"+name);
			}
			
	        return convertView;
        }
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
		switch(keyCode){
		// Back finishes and clears act, then returns false, reporting the key as not handled.
		case KeyEvent.KEYCODE_BACK:
			finish();
			act = null;
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
}
