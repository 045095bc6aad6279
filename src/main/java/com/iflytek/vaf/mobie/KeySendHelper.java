/*
 * A stateless lookup. Each call builds a new Intent, so a caller may add extras to it without
 * changing what later calls return.
 */
package com.iflytek.vaf.mobie;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Maps a key code to the Intent that does the key's work on the TV, for RemoteVAF.sendKey to
 * send as a broadcast. Only HOME has one (the home screen Intent); every other key has none and
 * is sent as its code.
 */
public class KeySendHelper {

	public static Intent getIntent(int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_HOME:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			return intent;
		default:
			return null;
		}
	}
}
