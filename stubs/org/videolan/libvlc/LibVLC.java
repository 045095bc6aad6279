package org.videolan.libvlc;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the newer video player library (native libvlc behind a Java class), which no
 * registry serves. It draws no video: it answers as the player does, so the screens that use it
 * run. playMRL puts the MRL in the media list, opens it and reports MediaPlayerPlaying and then
 * MediaPlayerVout with one video output; an MRL that cannot be parsed reports
 * MediaPlayerEncounteredError. Events go through EventHandler on the main looper. Made by
 * Util.getLibVlcInstance.
 */
public class LibVLC {
	private final MediaList mMediaList = new MediaList();

	LibVLC() {
	}

	public MediaList getMediaList() {
		return mMediaList;
	}

	public synchronized void playMRL(String mrl) {
		mMediaList.play(mrl);
		if (!canOpen(mrl)) {
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, 0);
			return;
		}
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, 0);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, 1);
	}

	/** An MRL opens when it parses as a URI with a scheme. */
	private static boolean canOpen(String mrl) {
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
