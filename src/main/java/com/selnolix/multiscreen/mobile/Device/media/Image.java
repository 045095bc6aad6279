/*
 * Image is a Serializable MediaItem whose constructors only pass their arguments on to the
 * matching MediaItem constructors, adding no fields or behaviour of its own.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import java.io.Serializable;

/**
 * Description: an image has many attributes
 */
public class Image extends MediaItem implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized Image objects readable as long as later class
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = -3124352091331924961L;
   
	public Image()
	{
		super();
	}
	
	public Image(int id, String title, String displayName, String mimeType, String path, long size)
    {
       super(id, title, displayName, mimeType, path, size);
    }

    public Image(String title, String path, String mimeType, long size, String url)
    {
        super(title, path, mimeType, size, url);
    }

    public Image(String title, String path, String mimeType, long size)
    {
        super(title, path, mimeType, size);
    }

}
