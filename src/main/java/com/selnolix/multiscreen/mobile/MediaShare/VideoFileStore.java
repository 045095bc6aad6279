/*
 * Lists videos from the external media store through one cursor queried in the constructor. Each
 * row is copied into a VideoInfo and then into a map or a Video object appended to the caller's
 * list. Both GetVideo overloads advance the same cursor without rewinding it, so once one call has
 * read to the end, a later call on the same instance adds nothing. Unlike the image store, no row
 * is filtered out.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.selnolix.multiscreen.mobile.Device.media.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFileStore {

	String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA,
			MediaStore.Video.Thumbnails.VIDEO_ID };
	/**
	 * Every column read below with getColumnIndexOrThrow must appear in this projection, or that
	 * call throws IllegalArgumentException.
	 */
	String[] mediaColumns = { MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };

	/**
	 * Opened once in the constructor and shared by both readers; when it is null they add nothing
	 * and print nothing.
	 */
	private Cursor cursor;
	private Activity ati;

	public VideoFileStore(Activity ati) {
		this.ati = ati;
		cursor = ati.managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				null, null, null);
	}

	/**
	 * file_name is the title, file_len the size as text, file_thumb_id the video's own row id, and
	 * file_duration the duration as an int.
	 */
	public void GetVideo(List<HashMap<String, Object>> videoList) {

		if( cursor != null ) {
			while ( cursor.moveToNext()) { 		
				VideoInfo    mVideo = new VideoInfo();
				
				mVideo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				mVideo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				mVideo.title    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				mVideo.size     =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				mVideo.duration =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				mVideo.thumbId  = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		    			HashMap<String,Object> map = new HashMap<String,Object>();
				    	map.put("file_thumb_id", mVideo.thumbId);
				    	map.put("file_name", mVideo.title);
				    	map.put("file_path", mVideo.filePath);
				    	map.put("file_len",  mVideo.size);
				    	map.put("file_mimeType", mVideo.mimeType); 
				    	map.put("file_duration", mVideo.duration); 
				    	videoList.add(map);
			}
			// The count is the list's total size, including entries present before the call.
			System.out.println("total video File :" +videoList.size());			
		  }  
	}

	/**
	 * Builds Video objects from the same columns. Long.parseLong throws NumberFormatException on a
	 * null or non-numeric size, and nothing here catches it, so the call stops while rows added
	 * before it stay in the list.
	 */
	public void GetVideo(ArrayList<Video> videoList) {
		if( cursor != null ) {
			while ( cursor.moveToNext()) { 		
				VideoInfo    mVideo = new VideoInfo();

				mVideo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				mVideo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				mVideo.title    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				mVideo.size     =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				mVideo.duration =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				mVideo.thumbId  = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888; 

				// The row id is the first argument, matching file_thumb_id in the map overload.
				Video video = new Video(mVideo.thumbId, mVideo.title, null, mVideo.mimeType, mVideo.filePath, Long.parseLong(mVideo.size));
				videoList.add(video);
			}
			System.out.println("total video File :" +videoList.size());			
		  } 
	}
}
