package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the video player library's WeakHandler: a Handler (on the thread that creates it)
 * that holds its owner only weakly, so a registered event handler does not keep a closed screen
 * alive. getOwner returns null once the owner is gone.
 */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
