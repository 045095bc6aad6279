/*
 * Adds an artist to MediaItem; it is serialized with the other fields and stays null when built
 * with a constructor that takes none.
 */
package com.selnolix.multiscreen.mobile.Device.media;

/**
 * Description: an audio file, with its artist
 */
public class Audio extends MediaItem
{
	private static final long serialVersionUID = 1L;

	private String artist;

	public Audio()
	{
		super();
	}

	public Audio(int id, String title, String displayName, String mimeType, String path, long size)
	{
		super(id, title, displayName, mimeType, path, size);
	}

	public Audio(int id, String title, String displayName, String mimeType, String path, String artist, long size)
	{
		super(id, title, displayName, mimeType, path, size);
		this.artist = artist;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}
}
