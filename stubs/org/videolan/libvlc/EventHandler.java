package org.videolan.libvlc;

import org.videolan.vlc.EventManager;

/**
 * Stand-in for the newer video player library's event dispatcher. It dispatches as the older
 * library's stand-in does (EventManager): LibVLC reports each player event here, and it is
 * delivered on the main looper to every handler registered at that moment, as a Message whose
 * Bundle holds the int "event" and the int "data".
 */
public class EventHandler extends EventManager {
	private static EventHandler sInstance = null;

	public static synchronized EventHandler getInstance() {
		if (sInstance == null) {
			sInstance = new EventHandler();
		}
		return sInstance;
	}
}
