/*
 * Lets the user type a TV's IPv4 address and connect to it. The submit handler rejects text that
 * is too short, then requires four dot-separated numbers, the first 1–255 and the rest 0–255. When
 * they pass, it stops any existing client, asks SensorSeviceInit to connect, then waits on the UI
 * thread for m_tcpClient.isConnSuccess. Success sets isReLoginBestv and closes the screen; failure
 * shows a dialog with retry and cancel.
 */
package android.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;

public class SensorDeviceSetActivity extends Activity {

	/**
	 * Holds the text read on the latest submit; it is reset at the start of each click.
	 */
	String ip = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.sensor_device_setting);
        
        // 输入设备IP编辑框
        final EditText edit = (EditText)findViewById(R.id.dev_ip_text);
        
        // 提交按钮
        Button conBtn = (Button)findViewById(R.id.dev_conn);
        conBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ip = null;
				
				ip = edit.getText().toString();
				
				if(ip.length() < 7){
					Toast.makeText(getApplicationContext(), SensorDeviceSetActivity.this.getResources().getString(R.string.input_linkip), Toast.LENGTH_SHORT).show();
				}else{
					// The regex splits on literal dots; "1.2.3" gives three parts and is rejected,
					// while an empty part such as in "1..2.3" fails parseInt below.
					String substr[] = ip.trim().split("\\.");
			         
			        if(substr.length != 4)
			        {
			        	Toast.makeText(getApplicationContext(), SensorDeviceSetActivity.this.getResources().getString(R.string.input_rightip), Toast.LENGTH_SHORT).show();
			        	return;
			        }else{
			        	for(int i = 0;i<substr.length;i++){
			        		int num;
			        		try {
			        			num = Integer.parseInt(substr[i]);
			        		} catch (NumberFormatException e) {
			        			Toast.makeText(getApplicationContext(), SensorDeviceSetActivity.this.getResources().getString(R.string.input_rightip), Toast.LENGTH_SHORT).show();
			        			return;
			        		}
			        		
			        		if(i == 0){
			        			if(num <= 0 || num > 255){
			        				Toast.makeText(getApplicationContext(), SensorDeviceSetActivity.this.getResources().getString(R.string.input_rightip), Toast.LENGTH_SHORT).show();
						        	return;
			        			}
			        		}
			        		
			        		if(num < 0 || num > 255){
			        			Toast.makeText(getApplicationContext(), SensorDeviceSetActivity.this.getResources().getString(R.string.input_rightip), Toast.LENGTH_SHORT).show();
					        	return;
			        		}
			        	}
			        	
					    // Drops any current link so the new address does not run alongside it.
					    if(null != SensorSeviceInit.m_tcpClient)
					    {
					    	SensorSeviceInit.m_tcpClient.stopConn();
					    }
			        	
			        	SensorSeviceInit.sensorSeviceInit.ToServiceConnTv(ip);
				    	
						// The service links on its own thread, retrying once after 1 s: the state
						// is checked every 100 ms for up to 2 s, on the UI thread.
						for (int i = 0; i < 20 && (null == SensorSeviceInit.m_tcpClient || !SensorSeviceInit.m_tcpClient.isConnSuccess); i++) {
							SystemClock.sleep(100);
						}
						
				    	// Checked again because the wait loop may have ended by timing out rather
				    	// than by connecting.
				    	if(null != SensorSeviceInit.m_tcpClient && SensorSeviceInit.m_tcpClient.isConnSuccess){
				    		SensorSeviceInit.sensorSeviceInit.isReLoginBestv = true;
					    	finish();
				    	}else{
				    		AlertDialog.Builder connErrorDlg = new AlertDialog.Builder(SensorDeviceSetActivity.this);
							connErrorDlg.setTitle(SensorDeviceSetActivity.this.getResources().getString(R.string.conn_error_title));
							connErrorDlg.setMessage(SensorDeviceSetActivity.this.getResources().getString(R.string.conn_error_msg));
							// This button only closes the dialog; the typed address stays in the
							// box so the user can submit again.
							connErrorDlg.setPositiveButton(SensorDeviceSetActivity.this.getResources().getString(R.string.retry), new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
								
							});
							connErrorDlg.setNegativeButton(SensorDeviceSetActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling after a failed link leaves the entry screen.
									SensorDeviceSetActivity.this.finish();
								}
								
							});
							connErrorDlg.create().show();
				    	}
			        	
			        }	
				}
			}
		});
        
        // 取消按钮
        Button canelBtn = (Button)findViewById(R.id.dev_cancel);
        canelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SensorDeviceSetActivity.this.finish();
			}
		});
        
    }

}
