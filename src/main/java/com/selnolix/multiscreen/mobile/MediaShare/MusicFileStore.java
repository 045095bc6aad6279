/*
 * Reads every audio row from the device's external media store through one cursor opened in the
 * constructor, and copies each row into either a string-keyed map or an Audio object appended to
 * the caller's list. Each row is first staged in a MusicInfo and then converted. Both GetMusic
 * overloads move that same cursor forward and never rewind it, so once one call has read to the
 * end, a later call on the same instance adds nothing.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selnolix.multiscreen.mobile.Device.media.Audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicFileStore {
    /**
     * Projection for the audio query; these literal names are the MediaStore audio column names,
     * and every column read below with getColumnIndexOrThrow must be listed here or that call
     * throws IllegalArgumentException.
     */
    String[]    mediaColumns = {
    "_data"
    ,"_id"
    ,"artist"
    ,"title"
    ,"album_id"
    ,"_size"
    ,"duration"	
    ,"mime_type"
    };
    
    
    /**
     * Opened once by the constructor; managedQuery ties its lifecycle to the activity. When it is
     * null, both readers add nothing and print nothing.
     */
    private Cursor cursor; 
    private Activity ati;     
    /**
     * No selection, arguments or sort order are given, so the query returns every row of the
     * external audio table in the provider's default order.
     */
    public MusicFileStore(Activity ati )
    {	
    	this.ati = ati;  
    	cursor = ati.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns , null, null, null);	
    }
    
    /**
     * Appends one map per audio row. file_name carries the title, file_len the size as text,
     * file_thumb_id the album id rather than the row id, and file_duration the duration as an int.
     */
    public void GetMusic(List<HashMap<String,Object> > MusicList) {
    	if( cursor != null ) {
    		while (cursor.moveToNext()) { 

    			MusicInfo Minfo = new MusicInfo();
    			Minfo.filePath= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));  	    		   
    			cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    			
    			Minfo.title= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    			Minfo.artist= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
    			Minfo.size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));	 
    			Minfo.thumbId=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)); 
    			Minfo.duration=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); 
                Minfo.mimeType=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
    			
                HashMap<String,Object> map = new HashMap<String,Object>();
    			map.put("file_thumb_id", Minfo.thumbId);
    	    	map.put("file_name", Minfo.title);    	
    	    	map.put("file_path", Minfo.filePath);
    	    	map.put("file_len",  Minfo.size);
    	    	map.put("file_art",  Minfo.artist);
    	    	map.put("file_duration", Minfo.duration); 
                map.put("file_mimeType", Minfo.mimeType);
    	    	
    	    	MusicList.add(map);
                
    	}  
    	// The printed count is the list's total size, so it includes entries the caller put there
    	// before this call.
    	System.out.println("total Audio File :" +MusicList.size());
      }            
    }
    
    /**
     * Walks the rows the same way as the map overload but builds Audio objects. Long.parseLong
     * throws NumberFormatException on a null or non-numeric size, and nothing here catches it, so
     * the call stops while rows added before it stay in the list.
     */
    public void GetMusic(ArrayList<Audio> MusicList){
    	if( cursor != null ) {
            while (cursor.moveToNext()) { 
            	
                MusicInfo Minfo = new MusicInfo();
                Minfo.filePath= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));  	    		   
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                
                Minfo.title= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                Minfo.artist= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                Minfo.size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));	 
                Minfo.thumbId=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)); 
                Minfo.duration=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); 
                Minfo.mimeType=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                
                // The album id is the first argument, matching file_thumb_id in the map overload.
                Audio music = new Audio(Minfo.thumbId, Minfo.title, null, Minfo.mimeType, Minfo.filePath, Long.parseLong(Minfo.size));
                MusicList.add(music);
                
            }  
            System.out.println("total Audio File :" +MusicList.size());
          }        	
    }
}
