package org.videolan.vlc;

/**
 * Stand-in for the video player library's exception: the player could not be set up
 * (LibVLC.getInstance before the library was loaded).
 */
public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibVlcException(String msg) {
		super(msg);
	}
}
