/*
 * Opens the mirror screen for one stream address: start() puts only the mrl into the Intent, and
 * onCreate lets tvScreen set itself up before replacing mMediaUrl with that mrl.
 */
package com.selnolix.multiscreen.mobile.TvScreenTouch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The TV mirror opened for a given stream: tvScreen playing the mrl it was started with, so the
 * mirror state GestureAnalyse reads (tvScreen.act, handler, pt1, pt2, palyState, ...) is set as on
 * the tvScreen path. The mirror is a live stream, so title, position and dontParse are not used.
 */
public class TVScreenActivity extends tvScreen {

	private static final String EXTRA_MRL = "mrl";

	public static void start(Context context, String mrl, String title, int position, Boolean dontParse) {
		Intent intent = new Intent(context, TVScreenActivity.class);
		intent.putExtra(EXTRA_MRL, mrl);
		// Started from the application context, outside any task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mrl = getIntent().getStringExtra(EXTRA_MRL);
		// Without the extra, mMediaUrl keeps the value it had after tvScreen's onCreate.
		if (mrl != null) {
			mMediaUrl = mrl;
		}
	}
}
