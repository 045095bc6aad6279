/*
 * Shows a dialog saying no device is connected for sharing and lets the user search for one or
 * leave; the dialog is the activity's only UI. Confirm runs searchDevices. That method asks
 * MultiServiceManager to search, then opens SetNetActivity when deviceInfos is empty or
 * DeviceActivity when it is not, and finishes. Cancel, or backing out of the dialog, dismisses it
 * and finishes the activity.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

public class NoConnectActivity extends Activity
{
	private MobileApplication m_app = null;
	private Dialog mDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// m_app is null on a fresh instance and is assigned only at the end of this block, so the
		// dialog is built once per onCreate.
		if (m_app == null)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.dev_title));
			builder.setMessage(getResources().getText(R.string.no_share));
			builder.setPositiveButton(getResources().getText(R.string.confirm),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							searchDevices();
						}
					});
			builder.setNegativeButton(getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							NoConnectActivity.this.finish();
						}
					});
			mDialog = builder.create();
			initDialog();
			m_app = (MobileApplication) getApplication();
		}
	}

	private void initDialog()
	{
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// Touch-outside cancel is off, so this listener handles cancelling through the back key
		// and closes the activity along with the dialog.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				mDialog.dismiss();
				finish();
			}
		});
	}

	private void searchDevices()
	{

		MultiServiceManager.getInstance(getApplication()).searchDevices()
		;
		// deviceInfos is read right after searchDevices returns, so the choice of screen depends
		// on what the list holds at that moment.
		if (MultiServiceManager.deviceInfos.isEmpty() || MultiServiceManager.deviceInfos.size()==0)
		{
			// 跳转到wifi设定界面
			Intent intent = new Intent();
			intent.setClass(this, SetNetActivity.class);
			startActivity(intent);

		} else
		{
			if(MultiServiceManager.deviceInfos.equals("|"))
			{
				
			}else{
			// 跳转到浏览界面
			Intent intent = new Intent();
			intent.setClass(this, DeviceActivity.class);
			startActivity(intent);
			}
		}
		// Both branches end here, so the dialog is dismissed and the activity finished whichever
		// screen was opened.
		mDialog.dismiss();
		finish();
	}
}
