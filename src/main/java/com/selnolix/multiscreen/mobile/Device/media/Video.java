/*
 * A MediaItem of video kind; both constructors only pass their arguments on to MediaItem and add
 * no state.
 */
package com.selnolix.multiscreen.mobile.Device.media;

/**
 * Description: a video file
 */
public class Video extends MediaItem
{
	private static final long serialVersionUID = 1L;

	public Video()
	{
		super();
	}

	public Video(int id, String title, String displayName, String mimeType, String path, long size)
	{
		super(id, title, displayName, mimeType, path, size);
	}
}
