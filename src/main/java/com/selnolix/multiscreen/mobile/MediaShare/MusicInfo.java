package com.selnolix.multiscreen.mobile.MediaShare;

/**
 * Holds one audio row between the cursor read and the conversion; size stays as text.
 */
class MusicInfo {
		String filePath; 
		String title;
		String artist;
		String size;	 
		int thumbId;
		int duration;
		String mimeType;
}
