package org.videolan.libvlc;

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
		if (!org.videolan.vlc.LibVLC.canOpen(mrl)) {
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, 0);
			return;
		}
		// Unlike the real player, Playing and Vout follow even for missing or audio-only media.
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, 0);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, 1);
	}
}
