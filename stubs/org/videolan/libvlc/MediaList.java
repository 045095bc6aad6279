package org.videolan.libvlc;

import java.util.ArrayList;

/**
 * Stand-in for the newer video player library's media list: the MRLs the player was handed, in
 * order (LibVLC.playMRL puts the one it plays first).
 */
public class MediaList {
	private final ArrayList<String> mMrls = new ArrayList<String>();

	/** The MRL at position, or null when there is none. */
	public synchronized String getMRL(int position) {
		if (position < 0 || position >= mMrls.size()) {
			return null;
		}
		return mMrls.get(position);
	}

	synchronized void play(String mrl) {
		mMrls.clear();
		mMrls.add(mrl);
	}
}
