/*
 * Lists images from the external media store through one cursor queried in the constructor. Each
 * GetPhoto overload moves that cursor forward without rewinding it and stages each row in a
 * PhotoInfo. It drops rows with no file path and appends the rest to the caller's list as maps or
 * as Image objects. One overload also keeps only images whose immediate folder name equals a given
 * string. Because the cursor is shared, once one call reaches the end, a later call on the same
 * instance adds nothing.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selnolix.multiscreen.mobile.Device.media.Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoFileStore {
	String[]    thumbColumns = {
			MediaStore.Images.Thumbnails.DATA,
			MediaStore.Images.Thumbnails._ID,
			MediaStore.Images.Thumbnails.IMAGE_ID }; 

	/**
	 * Every column read below with getColumnIndexOrThrow must appear in this projection, or that
	 * call throws IllegalArgumentException.
	 */
	String[] mediaColumns = {MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.SIZE
	};
	/**
	 * Opened once in the constructor and shared by all three readers; when it is null they add
	 * nothing.
	 */
	private Cursor cursor; 
	private Activity ati;     
	public PhotoFileStore(Activity ati )
	{	
		this.ati = ati;  
		cursor = ati.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns , null, null, null);	
	}

	/**
	 * Uses the same map keys as the audio and video stores: file_name is the title, file_len the
	 * size as text, and file_thumb_id the image's own row id.
	 */
	public void GetPhoto(List<HashMap<String,Object> > PhotoList) {
		if( cursor != null ) {
		while (cursor.moveToNext()) { 
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			photoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
			photoInfo.title    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
			photoInfo.size     =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
			photoInfo.thumbId  =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			
			HashMap<String,Object> map = new HashMap<String,Object>();
			// Because rows with a null data path are skipped, the count printed below can be lower
			// than the cursor's row count. It also includes anything that was already in the list.
			if(photoInfo.filePath!=null){
					map.put("file_thumb_id", photoInfo.thumbId);
			    	map.put("file_path", photoInfo.filePath);
			    	map.put("file_name", photoInfo.title);
			    	map.put("file_len",  photoInfo.size);
			    	map.put("file_mimeType", photoInfo.mimeType);
			    	PhotoList.add(map); 
		    	}
			
		}  
		System.out.println("total Photo File :"+ PhotoList.size());
		}
	}

	/**
	 * Same filtering as the map version; a row whose size is null or not a number is skipped.
	 */
	public void GetPhoto(ArrayList<Image> PhotoList){
		if( cursor != null ) {
			while (cursor.moveToNext()) { 
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				photoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				photoInfo.title    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				photoInfo.size     =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				photoInfo.thumbId  =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				if(photoInfo.filePath!=null){
					try {
						// The image's row id is the first argument, as file_thumb_id is in the map
						// form. Because parsing sits inside the try, a bad size drops only this
						// row and the loop goes on.
						Image pic = new Image(photoInfo.thumbId, photoInfo.title, null, photoInfo.mimeType, photoInfo.filePath, Long.parseLong(photoInfo.size));
						PhotoList.add(pic); 
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} 
		} 
	}

	/**
	 * Works like the previous overload, but keeps only images whose parent folder name exactly
	 * equals photoPath, using a case-sensitive String.equals; it prints no count.
	 */
	public void GetPhoto(ArrayList<Image> PhotoList, String photoPath){
		if( cursor != null ) {
			while (cursor.moveToNext()) { 
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				photoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				photoInfo.title    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				photoInfo.size     =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				photoInfo.thumbId  =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				if(photoInfo.filePath!=null){
					// keep only images whose parent folder name matches
					String filePathDir = photoInfo.filePath.substring(0, photoInfo.filePath.lastIndexOf("/"));
					// For /sdcard/DCIM/Camera/a.jpg the directory part is /sdcard/DCIM/Camera, and
					// this takes the text after its last slash, Camera. For /a.jpg the directory
					// part is empty, and so is dirPath.
					String dirPath = filePathDir.substring(filePathDir.lastIndexOf("/")+1);
					if (dirPath.equals(photoPath)) {
						try {
							Image pic = new Image(photoInfo.thumbId, photoInfo.title, null, photoInfo.mimeType, photoInfo.filePath, Long.parseLong(photoInfo.size));
							PhotoList.add(pic); 
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			} 
		} 
	}
}
