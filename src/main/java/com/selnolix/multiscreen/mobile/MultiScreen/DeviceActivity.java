/*
 * Shows the devices in MultiServiceManager.deviceInfos as a list inside a dialog and connects to
 * the device the user taps. The adapter reads that shared static list on every call, and the click
 * handler looks up the tapped row by the same position. So a row maps to the right device only
 * while the list stays unchanged between drawing and tapping. A successful pick closes any open
 * connection before opening a new one, then dismisses the dialog and finishes the activity.
 * Cancelling the dialog or pressing back also finishes it.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;
import com.selnolix.multiscreen.service.DeviceInfo;

public class DeviceActivity extends Activity {
	static String TAG = "DeviceActivity";
	private View layout;
	private Dialog mDialog;
	DevlistAdapter devAdapter;
	ListView devListView;

	MobileApplication m_app = null;

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			DeviceInfo info = MultiServiceManager.deviceInfos.get(arg2);
			String ip = info.getIp();
			MobileApplication mobileApplication = (MobileApplication)getApplication();
			// The chosen model name and version go onto the application object before the version
			// check, so they are recorded even when the device is refused.
			mobileApplication.deviceNameSaved = info.getModel();
			
			short version = info.getVersion();
			MobileApplication.connectDeviceVersion = version;
			Log.i(TAG, "Version \ufffd\ufffd" + version);
			// Versions below 3, and the exact value 511, get a toast and the dialog stays open.
			if (version < 3 || version == 511) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_matchtv), Toast.LENGTH_SHORT).show();
				
			}
			else
			{
				// An address without a dot after its first character is ignored without any
				// message, and the dialog stays up.
				if (ip.indexOf(".") > 0) {
					try {
						if (MultiServiceManager.multiService.isDevConnect()) {
							MultiServiceManager.multiService.closeDevConnect();
						}
						// Only the text before the first tab is used as the address.
						MultiServiceManager.multiService.openDevConnect(ip.split("\t")[0], info.getModel());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Runs even after a RemoteException was caught, so the screen closes whether
					// or not the connect call succeeded.
					mDialog.dismiss();
					finish();
				}
				
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_app = (MobileApplication) getApplication();
		devAdapter = new DevlistAdapter();
		devAdapter.notifyDataSetChanged();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dev_title));
		LayoutInflater inflater = getLayoutInflater();
		layout = inflater.inflate(R.layout.listview_device,
				(ViewGroup) findViewById(R.id.listView_layout_device));

		devListView = (ListView) layout.findViewById(R.id.list_device);
		devListView.setOnItemClickListener(new ItemClickEvent());
		devListView.setAdapter(devAdapter);
		builder.setView(layout);
		// The dialog is only built here. initDialog() shows it and adds the cancel handling.
		mDialog = builder.create();

		initDialog();
	}

	private void initDialog() {
		// Touching outside does not close the dialog. The back key cancels it, which fires the
		// listener below.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Finishing here means the activity does not stay open behind a closed dialog.
				mDialog.dismiss();
				finish();
			}
		});
	}

	// listview adapter
	public class DevlistAdapter extends BaseAdapter {
		// mlayoutInflater
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return MultiServiceManager.deviceInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return MultiServiceManager.deviceInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A recycled row is reused. Otherwise the template is inflated with no parent.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.device_item_templete,
						null);

			// IP
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvIP = (TextView) convertView.findViewById(R.id.tv_ip);

			DeviceInfo info = MultiServiceManager.deviceInfos.get(position);
			if (info != null) {
				String ip = info.getIp();
				short version = info.getVersion();
				short type = info.getType();
				String name = info.getModel();
				// Rows whose version or type is zero are not shown; a recycled row is cleared for
				// them.
				if (version != 0 && type != 0) {
					tvName.setText(name);
					tvIP.setText(ip);
				} else {
					tvName.setText("");
					tvIP.setText("");
				}
				// Logged for every non-null entry, including the rows left blank.
				Log.v(TAG, "info:" + ip + "&" + version + "&" + type + "&"
						+ name);
			}

			return convertView;
		};
	}

	/**
	 * Opens the manual address screen and closes this one.
	 */
	private class DevSetListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DeviceActivity.this, DeviceSetActivity.class);
			DeviceActivity.this.startActivity(intent);
			DeviceActivity.this.finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and returns false. All other keys go to the default
			// handling.
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
