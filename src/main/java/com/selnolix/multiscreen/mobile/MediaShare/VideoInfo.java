package com.selnolix.multiscreen.mobile.MediaShare;

/**
 * Holds one video row between the cursor read and the conversion; size stays as text.
 */
class VideoInfo{
	String    filePath;
    String    title;
    String    size;
    int    	  duration;
    int       thumbId; 
    String    mimeType;        
}
