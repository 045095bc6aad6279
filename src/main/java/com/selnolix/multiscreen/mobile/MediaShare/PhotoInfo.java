package com.selnolix.multiscreen.mobile.MediaShare;

/**
 * Holds one image row between the cursor read and the conversion; size stays as text.
 */
class PhotoInfo {
	String 		filePath;
    String 		title;
    String 		size;
    int    		thumbId;    
    String      mimeType;	
};
