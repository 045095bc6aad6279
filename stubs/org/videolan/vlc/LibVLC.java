package org.videolan.vlc;

import android.content.Context;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the older video player library (native libvlc behind a Java class), which no
 * registry serves. It draws no video: it answers as the player does, so the screens that use it
 * run. The "library" is this class, so it is present unless the setting multiscreen.vlc.lib names
 * a library file: then it is present while that file exists (loadLibrary answers 2 while it does
 * not). getCpuVer reads the file of the setting multiscreen.vlc.cpuinfo (default /proc/cpuinfo).
 * readMedia opens the MRL and reports MediaPlayerPlaying and then, unless no video was asked for,
 * MediaPlayerVout with one video output; an MRL that cannot be parsed reports
 * MediaPlayerEncounteredError; stop reports MediaPlayerStopped when something was playing. Events go
 * through EventManager on the main looper. Its picture fills the surface handed to attachSurface:
 * while video plays on a surface, the screen that shows it is told that size through its
 * setSurfaceSize(int, int), the call the native side makes.
 */
public class LibVLC {
	private static LibVLC sInstance = null;
	private static boolean sLoaded = false;
	private static boolean sUseIOMX = false;

	/** CPU facts read by getCpuVer: NEON and VFP support. */
	public static boolean mWithNeon = false;
	public static boolean mWithFpu = false;

	private boolean mPlaying = false;
	private boolean mVideo = false;
	private Surface mSurface = null;
	private Object mVideoPlayer = null;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;

	/** 0 loaded; 1 no screen, 2 library missing, 3 load error never happen here. */
	public static synchronized int loadLibrary() {
		if (!isLibExist()) {
			return 2;
		}
		sLoaded = true;
		return 0;
	}

	/** Asks for hardware decoding; the stand-in decodes nothing and only keeps the choice. */
	public static void useIOMX(Context context) {
		sUseIOMX = true;
	}

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (!sLoaded) {
			throw new LibVlcException("LibVLC: library not loaded");
		}
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}

	/** Where the library lives: in the app, or the file of multiscreen.vlc.lib; always known. */
	public static boolean getLibPath() {
		return true;
	}

	public static boolean isLibExist() {
		String lib = System.getProperty("multiscreen.vlc.lib");
		return lib == null || new java.io.File(lib).exists();
	}

	/**
	 * The ARM architecture version from cpuinfo ("CPU architecture"), 0 when there is none
	 * (not ARM, or unreadable). Also sets mWithNeon and mWithFpu from its "Features" line.
	 */
	public static int getCpuVer() {
		int ver = 0;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(System.getProperty("multiscreen.vlc.cpuinfo", "/proc/cpuinfo")));
			String line;
			while ((line = in.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equals("CPU architecture") && ver == 0) {
					int end = 0;
					while (end < value.length() && Character.isDigit(value.charAt(end))) {
						end++;
					}
					if (end > 0) {
						ver = Integer.parseInt(value.substring(0, end));
					}
				} else if (key.equals("Features")) {
					String features = " " + value + " ";
					mWithNeon = features.contains(" neon ") || features.contains(" asimd ");
					mWithFpu = features.contains(" vfp") || features.contains(" fp ");
				}
			}
		} catch (IOException e) {
			ver = 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return ver;
	}

	public synchronized void readMedia(String mrl, boolean novideo) {
		if (!canOpen(mrl)) {
			mPlaying = false;
			EventManager.getInstance().callback(EventManager.MediaPlayerEncounteredError, 0);
			return;
		}
		// Any MRL with a scheme counts as opened, even a file that does not exist, and Vout
		// follows unless novideo, even for audio-only media; the real player reports these only
		// once the media actually opens and a video output appears.
		mPlaying = true;
		mVideo = !novideo;
		EventManager.getInstance().callback(EventManager.MediaPlayerPlaying, 0);
		if (!novideo) {
			EventManager.getInstance().callback(EventManager.MediaPlayerVout, 1);
			reportSize();
		}
	}

	public synchronized void stop() {
		if (mPlaying) {
			mPlaying = false;
			EventManager.getInstance().callback(EventManager.MediaPlayerStopped, 0);
		}
	}

	/** Holds the surface the video would be drawn on, and the screen that shows it. */
	public synchronized void attachSurface(Surface surface, Object player, int width, int height) {
		mSurface = surface;
		mVideoPlayer = player;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		reportSize();
	}

	/** While video plays on an attached surface, tells the screen the picture's size. */
	private void reportSize() {
		if (!mPlaying || !mVideo || mVideoPlayer == null) {
			return;
		}
		try {
			// The screen is told the surface size handed to attachSurface; the real player reports
			// the decoded video's own size through this call.
			mVideoPlayer.getClass().getMethod("setSurfaceSize", int.class, int.class)
					.invoke(mVideoPlayer, mSurfaceWidth, mSurfaceHeight);
		} catch (ReflectiveOperationException e) {
			// a screen without the call is told nothing
		}
	}

	public synchronized void detachSurface() {
		mSurface = null;
		mVideoPlayer = null;
	}

	/** An MRL opens when it parses as a URI with a scheme (both libraries' stand-ins). */
	public static boolean canOpen(String mrl) {
		if (mrl == null) {
			return false;
		}
		try {
			return new URI(mrl).getScheme() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
