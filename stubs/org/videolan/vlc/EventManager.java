package org.videolan.vlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Stand-in for the older video player library's event dispatcher. LibVLC reports each player
 * event here; it is delivered on the main looper to every handler registered at that moment, as a
 * Message whose Bundle holds the int "event" and the int "data".
 */
public class EventManager {
	public static final int MediaPlayerPlaying = 260;
	public static final int MediaPlayerStopped = 262;
	public static final int MediaPlayerEncounteredError = 266;
	public static final int MediaPlayerVout = 274;

	private static EventManager sInstance = null;

	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventManager getInstance() {
		if (sInstance == null) {
			sInstance = new EventManager();
		}
		return sInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/** Posts one event; called by LibVLC (both libraries' stand-ins). */
	public void callback(final int event, final int data) {
		// Unlike the library's dispatcher, which sends to each handler at once from the calling
		// thread, delivery here waits for the main looper.
		mMainHandler.post(new Runnable() {
			public void run() {
				ArrayList<Handler> handlers;
				synchronized (EventManager.this) {
					handlers = new ArrayList<Handler>(mHandlers);
				}
				for (Handler h : handlers) {
					Bundle b = new Bundle();
					b.putInt("event", event);
					b.putInt("data", data);
					Message msg = Message.obtain(h);
					msg.setData(b);
					h.sendMessage(msg);
				}
			}
		});
	}
}
