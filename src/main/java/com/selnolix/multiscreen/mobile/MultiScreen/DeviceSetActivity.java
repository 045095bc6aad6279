/*
 * Screen for typing a device's IPv4 address and connecting to it by hand. A tap on the connect
 * button checks the text as four dot-separated numbers, then goes through the shared
 * MultiServiceManager.multiService. It closes any open connection, opens the new one, and waits
 * for the link before choosing whether to finish or show an error dialog. The cancel button leaves
 * for another screen, chosen from static flags on MobileApplication and HomeActivity.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.plug.PlugActivity;

public class DeviceSetActivity extends Activity {
	boolean IsConn = false;
	String ip = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.device_setting);

		final EditText edit = (EditText) findViewById(R.id.dev_ip_text);

		Button conBtn = (Button) findViewById(R.id.dev_conn);
		conBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check uses the raw text, so whitespace-only input passes here and
				// is rejected at the split instead.
				ip = edit.getText().toString();
				if (ip.length() == 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.input_device_ip), Toast.LENGTH_SHORT).show();
				} else{
					// String.split drops trailing empty parts, so "1.2.3.4." still gives four
					// parts. "1..3.4" yields an empty part, which then fails parsing.
					String[] substr = ip.trim().split("\\.");
					if (substr.length != 4) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.input_right_ip), Toast.LENGTH_SHORT).show();
					} else{
						for (int i = 0; i < 4; i++) {
							int num;
							try {
								// parseInt also accepts a leading sign or leading zeros: "010"
								// gives 10, and "-1" is caught by the range check.
								num = Integer.parseInt(substr[i]);
							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.input_right_ip), Toast.LENGTH_SHORT).show();
								return;
							}
							if (i == 0) {
								if (num <= 0 || num > 255) {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.input_right_ip), Toast.LENGTH_SHORT)
											.show();
									return;
								}
							} else if (num < 0 || num > 255) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.input_right_ip), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						// When the service is not bound, a toast is shown and no connection is
						// tried.
						if (MultiServiceManager.multiService == null) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.binder_service_fail), Toast.LENGTH_SHORT).show();
						} else {
							MobileApplication mobileApplication = (MobileApplication)getApplication();
							try {
								if (MultiServiceManager.multiService.isDevConnect()) {
									MultiServiceManager.multiService.closeDevConnect();
								}
								// The address is passed trimmed, as checked, with an empty model
								// name.
								MultiServiceManager.multiService.openDevConnect(ip.trim(), "");
								// The service links on its own thread, retrying once after 1 s: the
								// state is checked every 100 ms for up to 2 s.
								for (int i = 0; i < 20 && !MultiServiceManager.multiService.isDevConnect(); i++) {
									// The sleep runs inside the click handler on the main thread,
									// so the screen takes no input until the loop ends.
									SystemClock.sleep(100);
								}
								
								// Checked once more after the loop, so a link that came up on the
								// last wait still counts as a success.
								if(MultiServiceManager.multiService.isDevConnect()) {
									finish();
								} else {
									AlertDialog.Builder connErrorDlg = new AlertDialog.Builder(DeviceSetActivity.this);
	                                connErrorDlg.setTitle(getResources().getString(R.string.conn_error_title));
	                                connErrorDlg.setMessage(getResources().getString(R.string.conn_error_msg));
	                                // Retry only closes the dialog. The typed address stays in the
	                                // field for another tap on connect.
	                                connErrorDlg.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                    }
	                                });
	                                connErrorDlg.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                    	finish();
	                                    }
	                                });
	                                connErrorDlg.create().show();
								}
							} catch (RemoteException e) {
								// A remote failure is only printed, and the screen stays open.
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		Button canelBtn = (Button) findViewById(R.id.dev_cancel);
		canelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The share flag is cleared before leaving so that it does not send a later cancel
				// to PlugActivity as well.
				if (MobileApplication.mIsShareFlag) {
					MobileApplication.mIsShareFlag = false;
					intent.setClass(DeviceSetActivity.this, PlugActivity.class);
					DeviceSetActivity.this.startActivity(intent);
				}else if(!HomeActivity.isHomeFlag)
				{
					intent.setClass(DeviceSetActivity.this, HomeActivity.class);
					DeviceSetActivity.this.startActivity(intent);
				}
				
				// The activity finishes on every branch, including when neither flag starts a new
				// screen.
				DeviceSetActivity.this.finish();
			}
		});
	};
	
}
