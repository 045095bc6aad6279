/*
 * Adds nothing to MyImageView: it passes the context and the requested image width and height
 * straight to it.
 */
package com.selnolix.multiscreen.mobile.plug;

import android.content.Context;

import com.selnolix.multiscreen.mobile.MediaShare.MyImageView;

/**
 * The picture view of the plug photo gallery: the same view as the media cloud's.
 */
public class PlugImageView extends MyImageView {

	public PlugImageView(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}
}
