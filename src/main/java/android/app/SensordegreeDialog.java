/*
 * Reads the stored ratio once in onCreate, shows it on the slider and updates the label as the
 * slider moves. Only OK writes the new ratio to ShPfDB and to the live shaker, so Cancel or Back
 * leaves both unchanged. The marker buttons act at once on sensorView's static flags and cache,
 * without waiting for OK. getRadio and its inverse in onCreate tie slider progress to the ratio.
 */
package android.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;

/**
 * Game screen settings (layout sensor_tv_seekbar_1): the motion sensitivity slider and the switches
 * of the long-press hotpoint markers. The ratio runs from 0.5 to 2.0 in steps of 0.1 (1.0 by
 * default) and is stored as a float string under tvSensor_sensitivity, which ShakeListener reads
 * back; the marker switch is stored under check ("1" or "0"), which sensorView reads back.
 */
public class SensordegreeDialog extends Dialog {

	private static final String DB_FILE = "com.selnolix.IntelligentControl";
	private static final String KEY_SENSITIVITY = "tvSensor_sensitivity";
	private static final String KEY_CHECK = "check";
	/** The ratio at progress 0, in tenths. */
	private static final int MIN_TENTHS = 5;
	/**
	 * The ratio at full progress (2.0) in tenths, so setMax gets 20 - 5 = 15 steps.
	 */
	private static final int MAX_TENTHS = 20;

	private SensorMainActivity mActivity;
	private SeekBar mSeekBar;
	private TextView mTracking;

	/**
	 * @param type 1 when opened from the game screen's menu, its only use
	 */
	public SensordegreeDialog(SensorMainActivity activity, int type) {
		super(activity);
		mActivity = activity;
	}

	private float getRadio(int progress) {
		// Progress 0 gives 0.5, progress 5 gives 1.0 and progress 15 gives 2.0.
		return (progress + MIN_TENTHS) / 10.0f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_tv_seekbar_1);

		float radio = 1.0f;
		// A missing value keeps the 1.0 default. A stored text that is not a float makes
		// parseFloat throw NumberFormatException.
		String val = new ShPfDB(mActivity).dbRead(DB_FILE, KEY_SENSITIVITY);
		if (val != null) {
			radio = Float.parseFloat(val);
		}

		mTracking = (TextView) findViewById(R.id.tracking);
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setMax(MAX_TENTHS - MIN_TENTHS);
		// The inverse of getRadio: 1.3 gives 13 - 5 = 8. Math.round absorbs float error such as
		// 12.9999; a stored ratio outside 0.5 to 2.0 is clamped by the SeekBar to 0..15.
		mSeekBar.setProgress(Math.round(radio * 10) - MIN_TENTHS);
		// The listener is not set yet, so setProgress fired nothing and the label is filled in
		// here.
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
				// Stored as String.valueOf(float), such as "1.3", the form parseFloat reads back
				// in onCreate.
				new ShPfDB(mActivity).dbStore(DB_FILE, KEY_SENSITIVITY, String.valueOf(radio));
				// When mShaker does not exist, only the stored value changes.
				if (mActivity.mShaker != null) {
					mActivity.mShaker.sensitivity_radio = radio;
				}
				dismiss();
			}
		});

		findViewById(R.id.seek_cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Markers: open lets long presses add them, close stops that, fix keeps the current ones,
		// clear removes them all (and unfixes).
		findViewById(R.id.hotpoint_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static flag changes at once; the stored "1" is what remains after a restart.
				sensorView.canDrawTag = true;
				new ShPfDB(mActivity).dbStore(DB_FILE, KEY_CHECK, "1");
				showToast(R.string.position_open);
			}
		});

		findViewById(R.id.hotpoint_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sensorView.canDrawTag = false;
				new ShPfDB(mActivity).dbStore(DB_FILE, KEY_CHECK, "0");
				showToast(R.string.position_close);
			}
		});

		findViewById(R.id.hotpoint_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike open and close, fix is not stored, so it lasts only as long as
				// sensorView's static flag.
				sensorView.fixDrawTag = true;
				showToast(R.string.position_fixed);
			}
		});

		findViewById(R.id.hotpoint_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sensorView.clearLongPressCache();
				showToast(R.string.position_empty);
			}
		});
	}

	private void showTracking(int progress) {
		// The ratio is appended as float text; progress 8 shows as "1.3".
		mTracking.setText(mActivity.getResources().getString(R.string.sensitivity_hint) + getRadio(progress));
	}

	private void showToast(int resId) {
		Toast.makeText(mActivity, mActivity.getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
}
