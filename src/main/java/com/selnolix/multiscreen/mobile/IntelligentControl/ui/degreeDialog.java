/*
 * Reads the stored ratio for the chosen screen and shows it on a seek bar whose progress is the
 * ratio in tenths minus 5. OK writes the new ratio to storage and also straight into the open
 * screen, so it takes effect at once. Cancel dismisses without saving anything.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvSensor;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;

/**
 * Sensitivity slider (layout tv_seekbar_1). Type 1 sets the motion sensor ratio of tvSensor, type 2
 * the touch pad ratio of tvInput. The ratio runs from 0.5 to 2.0 in steps of 0.1 (1.0 by default)
 * and is stored as a float string, which both screens read back when they start.
 */
public class degreeDialog extends Dialog {

	private static final String DB_FILE = "com.selnolix.multiscreen.mobile.IntelligentControl";
	private static final int TYPE_SENSOR = 1;
	private static final int TYPE_MOUSE = 2;
	/** The ratio at progress 0, in tenths. */
	private static final int MIN_TENTHS = 5;
	private static final int MAX_TENTHS = 20;

	private Activity mActivity;
	private int mType;
	private SeekBar mSeekBar;
	private TextView mTracking;

	public degreeDialog(Activity activity, int type) {
		super(activity);
		mActivity = activity;
		mType = type;
	}

	private String getKey() {
		// Any type other than TYPE_SENSOR falls back to the touch pad key.
		return mType == TYPE_SENSOR ? "tvSensor_sensitivity" : "tvInput_sensitivity";
	}

	private float getRadio(int progress) {
		// Progress 0 gives 0.5, progress 5 gives 1.0, and the maximum, 15, gives 2.0.
		return (progress + MIN_TENTHS) / 10.0f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mType == TYPE_MOUSE) {
			setTitle(mActivity.getResources().getText(R.string.mouse_sensitivity));
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.tv_seekbar_1);

		// This default applies when nothing has been stored yet.
		float radio = 1.0f;
		String val = new ShPfDB(mActivity).dbRead(DB_FILE, getKey());
		if (val != null) {
			radio = Float.parseFloat(val);
		}

		mTracking = (TextView) findViewById(R.id.tracking);
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setMax(MAX_TENTHS - MIN_TENTHS);
		// This is the inverse of getRadio, rounded so that a parsed float lying just under a whole
		// number of tenths still maps to the right step; for example, 1.5 gives 15 - 5 = progress
		// 10.
		mSeekBar.setProgress(Math.round(radio * 10) - MIN_TENTHS);
		// The change listener is not attached yet, so the label for the starting value is set by
		// hand.
		showTracking(mSeekBar.getProgress());
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showTracking(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.seek_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float radio = getRadio(mSeekBar.getProgress());
				// The ratio is saved as String.valueOf of the float, for example "1.5", which is
				// the form Float.parseFloat reads back in onCreate.
				new ShPfDB(mActivity).dbStore(DB_FILE, getKey(), String.valueOf(radio));
				if (mType == TYPE_SENSOR) {
					((tvSensor) mActivity).sensitivity_radio = radio;
				} else {
					// For the touch pad the ratio goes into a static field, and updateParam is
					// called on the activity, which must therefore be a tvInput.
					tvInput.sensitivity_radio = radio;
					((tvInput) mActivity).updateParam();
				}
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.use_sensitivity) + radio,
						Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});

		findViewById(R.id.seek_cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void showTracking(int progress) {
		mTracking.setText(mActivity.getResources().getString(R.string.sensitivity_now) + getRadio(progress));
	}
}
