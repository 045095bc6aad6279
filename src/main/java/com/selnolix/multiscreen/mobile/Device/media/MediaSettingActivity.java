/*
 * A settings screen that switches local media sharing on or off and picks the default share
 * folders for images, audio and video. Toggling flips the global MobileApplication.bShareDevice,
 * then updates the checkbox, the share XML and the saved preference with the new value. Picking a
 * folder opens DirListActivity for a result. On return, the screen shows a spinner, messages the
 * media handler, reloads that type's share list through MediaData, copies it into the matching
 * fragment's static list, refreshes the folder-count label and closes the spinner. Counts shown
 * come from static fields on MediaCloudActivity.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.MediaShare.DirListActivity;
import com.selnolix.multiscreen.mobile.MediaShare.MediaData;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

public class MediaSettingActivity extends Activity implements View.OnClickListener{
    public static final String TAG = MediaSettingActivity.class.getSimpleName();
	private Button mBack;// 返回按钮
	private View mShareView, mSetImageView, mSetAudioView, mSetVideoView;
	private TextView mShareName, mImagePath, mAudioPath, mVideoPath;
	private CheckBox mShareCBox;
	private MobileApplication mApp;
	/**
	 * Created in initData and used in onActivityResult to reload a type's share folders.
	 */
	private MediaData mMediadata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_setting);
		// initView must run first, because initData writes into the checkbox and text views that
		// initView looks up.
		initView();
		initData();
	}

	/**
	 * 初始化布局控件并添加监听器
	 */
	private void initView() {
		mBack = (Button) findViewById(R.id.media_setting_back);
		mBack.setOnClickListener(this);
		mShareView = (View) findViewById(R.id.media_share_ll);
		mShareView.setOnClickListener(this);
		mShareCBox = (CheckBox) mShareView.findViewById(R.id.media_share_box);
		mShareCBox.setOnClickListener(this);
		mShareName = (TextView) mShareView.findViewById(R.id.media_share_name);
		mSetImageView = (View) findViewById(R.id.set_default_image_ll);
		mSetImageView.setOnClickListener(this);
		mImagePath = (TextView) mSetImageView
				.findViewById(R.id.set_default_image_text);
		mSetAudioView = (View) findViewById(R.id.set_default_audio_ll);
		mSetAudioView.setOnClickListener(this);
		mAudioPath = (TextView) mSetAudioView
				.findViewById(R.id.set_default_audio_text);
		mSetVideoView = (View) findViewById(R.id.set_default_video_ll);
		mSetVideoView.setOnClickListener(this);
		mVideoPath = (TextView) mSetVideoView
				.findViewById(R.id.set_default_video_text);
	}

	/**
	 * 初始化展示内容
	 */
	private void initData() {
		mApp = (MobileApplication) this.getApplication();
		mMediadata = new MediaData(mApp, this);
		mShareCBox.setChecked(MobileApplication.bShareDevice);
		mImagePath.setText(getResources().getString(R.string.haveadd)
				+ MediaCloudActivity.image_num
				+ getResources().getString(R.string.dir));
		mAudioPath.setText(getResources().getString(R.string.haveadd)
				+ MediaCloudActivity.audio_num
				+ getResources().getString(R.string.dir));
		mVideoPath.setText(getResources().getString(R.string.haveadd)
				+ MediaCloudActivity.video_num
				+ getResources().getString(R.string.dir));
	}

	/***
	 * 列表选择事件
	 */

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_setting_back:
			finish();
			break;
		case R.id.media_share_ll:
		// A click on the box toggles it by itself, so setShareXml then sets it explicitly from the
		// flipped flag to keep box and flag in step.
		case R.id.media_share_box:
			setShareXml();
			break;
		case R.id.set_default_image_ll:// 设置默认图片分享目录
			// Types 0, 1 and 2 mean image, audio and video, matching the switch in
			// onActivityResult.
			setdefaultMedia(0);
			break;
		case R.id.set_default_audio_ll:// 设置默认音频分享目录
			setdefaultMedia(1);
			break;
		case R.id.set_default_video_ll:// 设置默认视频分享目录
			setdefaultMedia(2);
			break;
		default:
			break;
		}
	}

	/***
	 * 增加删除分享按钮时，根据bShareDevice的值决定显示或隐藏分享文件夹。
	 */

	private void setShareXml() {
		// The flag is flipped first so the checkbox, the share XML and the saved preference all
		// receive the same new value.
		MobileApplication.bShareDevice = !MobileApplication.bShareDevice;
		mShareCBox.setChecked(MobileApplication.bShareDevice);
		WriteXml.setXml_hide_show(MobileApplication.bShareDevice);
		SharePreManager.Saveshare(MobileApplication.bShareDevice,
				MediaSettingActivity.this);

	}

	/***
	 * 选择默认媒体分享的文件夹
	 * 
	 * @param type
	 */

	private void setdefaultMedia(int type) {
		Intent intent = new Intent();
		intent.setClass(this, DirListActivity.class);
		intent.putExtra("data_type", type);
		// Sent as false, while onActivityResult acts only when the returned extras carry data_get
		// true.
		intent.putExtra("data_get", false);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	/***
	 * 添加选中内容到view上
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so only the presence of returned data decides whether
		// anything happens.
		if (requestCode == 1 && data != null) {
			if (data.getExtras().getBoolean("data_get")) {
				// Id 1 is LOADING; the spinner stays up until showDialog(0) at the end.
				showDialog(1);
				int type = data.getExtras().getInt("data_type");
				Message msg = new Message();
				msg.what = MediaCloudActivity.RESET_DEFAULT;
				msg.arg1 = type;
				// RESET_DEFAULT tells the media cloud's handler which type changed.
				mApp.mMediaHandler.sendMessage(msg);
				switch (type) {
				case 0:// 图片
					// The fragment list is cleared and refilled from
					// MobileApplication.photoShareFileList after getImageShareFile runs, so it
					// mirrors whatever that call leaves there. The audio and video cases repeat
					// this pattern with their own lists.
					ImageFragment.mShareFilePathList.clear();
					mMediadata.getImageShareFile();
					for (int i = 0; i < MobileApplication.photoShareFileList
							.size(); i++) {
						ImageFragment.mShareFilePathList
								.add(MobileApplication.photoShareFileList
										.get(i));
					}
					mImagePath.setText(getResources()
							.getString(R.string.haveadd)
							+ MediaCloudActivity.image_num
							+ getResources().getString(R.string.dir));
					break;
				case 1:// 音频
					AudioFragment.mShareFilePathList.clear();
					mMediadata.getAudioShareFile();
					for (int i = 0; i < MobileApplication.musicShareFileList
							.size(); i++) {
						AudioFragment.mShareFilePathList
								.add(MobileApplication.musicShareFileList
										.get(i));
					}
					mApp.sendTabMsg(1100);
					mAudioPath.setText(getResources()
							.getString(R.string.haveadd)
							+ MediaCloudActivity.audio_num
							+ getResources().getString(R.string.dir));
					break;
				case 2:// 视频
					VideoFragment.mShareFilePathList.clear();
					mMediadata.getVideoShareFile();
					for (int i = 0; i < MobileApplication.videoShareFileList
							.size(); i++) {
						VideoFragment.mShareFilePathList
								.add(MobileApplication.videoShareFileList
										.get(i));
					}
					mVideoPath.setText(getResources()
							.getString(R.string.haveadd)
							+ MediaCloudActivity.video_num
							+ getResources().getString(R.string.dir));
					break;

				default:
					break;
				}

				// Id 0 is CLOSE_ALERTDIALOG, which dismisses the spinner shown above.
				showDialog(0);
			}

		}
	}

	private final int CLOSE_ALERTDIALOG = 0;

	private final int LOADING = 1;

	/**
	 * Holds the progress dialog between the LOADING and CLOSE_ALERTDIALOG calls so it can be
	 * dismissed later.
	 */
	private Dialog alertDialog = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case CLOSE_ALERTDIALOG:
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
			// Returning null keeps Activity from caching a dialog for this id, so every showDialog
			// call runs this method again.
			return null;
		case LOADING: {
			alertDialog = new ProgressDialog(this);
			builder.setCancelable(false);

			((ProgressDialog) alertDialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) alertDialog).setMessage(getResources().getString(
					R.string.update_media));
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					alertDialog.dismiss();
				}
			});
			// The dialog is shown here directly, and the null return below keeps it out of
			// Activity's managed dialogs, so showDialog(1) creates a new spinner each time.
			alertDialog.show();
			return null;
		}

		default:
			// Only ids other than 0 and 1 return a dialog for Activity to manage and show.
			alertDialog = builder.create();
			break;
		}

		return alertDialog;
	}
}
