package org.videolan.libvlc;

import android.content.Context;

import org.videolan.vlc.LibVlcException;

/**
 * Stand-in for the newer video player library's helper that hands out the one player of the
 * process. The stand-in player needs no native code, so making it does not fail; the exception
 * is the library's way of saying it could not be set up.
 */
public class Util {
	private static LibVLC sInstance = null;

	public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}
}
