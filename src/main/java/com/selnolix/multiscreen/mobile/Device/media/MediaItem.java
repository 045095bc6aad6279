/*
 * A Serializable value holding a media file's id, names, type, path, size and URL. The four
 * constructors each fill a different subset and leave the rest at Java defaults, 0 or null. Only
 * some fields have setters, so id and displayName are fixed after construction.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import java.io.Serializable;

/**
 * Description: what an image, an audio and a video file have in common
 */
public class MediaItem implements Serializable
{
	/**
	 * Keeping the same value lets instances written earlier be read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	protected String title;
	protected String displayName;
	protected String mimeType;
	protected String path;
	protected long size;
	protected String url;

	public MediaItem()
	{
	}

	public MediaItem(int id, String title, String displayName, String mimeType, String path, long size)
	{
		this.id = id;
		this.title = title;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
	}

	/**
	 * Delegates to the four-argument constructor, so id and displayName stay 0 and null.
	 */
	public MediaItem(String title, String path, String mimeType, long size, String url)
	{
		this(title, path, mimeType, size);
		this.url = url;
	}

	/**
	 * Sets no id, displayName or url.
	 */
	public MediaItem(String title, String path, String mimeType, long size)
	{
		this.title = title;
		this.path = path;
		this.mimeType = mimeType;
		this.size = size;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public long getSize()
	{
		return size;
	}

	/**
	 * Takes a boxed Long that is unboxed into the long field, so null throws NullPointerException.
	 */
	public void setSize(Long size)
	{
		this.size = size;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
