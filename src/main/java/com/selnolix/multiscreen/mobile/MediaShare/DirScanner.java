package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;

import java.util.HashMap;

/*
 * Implemented media directory scan operation class.
 * Call MediaStoer interface operation media database scanning the directory of the obtained data
 */
public class DirScanner
{
	private Activity ati;
	public DirScanner(Activity activity)
	{
		this.ati = activity;
	}
	/*
	 * Interface implements media directory scan operation
	 */
	public void getMediaDir()
	{
		// Scans photo, music and video in turn; each call fills the matching file list first and
		// then appends new directories.
		int iType =  0;
		//Media directory scanning: photo, music, video
		this.getMediaDir(iType);
		iType =  1;
		this.getMediaDir(iType);
		iType =  2;
		this.getMediaDir(iType);
	}
	/*
	 * Media directory scanning according to the type
	 */
    public void getMediaDir(int iType) 
    {
		// 0 is photo, 1 music, 2 video; other values do nothing.
		if (iType == 0)
		{
			//Create a PhotoFileStore object
			PhotoFileStore pf = new PhotoFileStore(ati);
			
			//Object is not empty
			if(pf != null)
				pf.GetPhoto(MobileApplication.photoFileList);
			
			// dirName remembers the last directory added, so a run of files from the same folder
			// skips the search through the directory list.
			String dirName = null;
			//photo directory scanning
			for (int i = 0; i < MobileApplication.photoFileList.size(); i++) {
				HashMap<String, Object> srcMap = new HashMap<String, Object>();
				// Get PhotoFileList element information
				srcMap = (HashMap<String, Object>) MobileApplication.photoFileList.get(i);
				String strPath = (String) srcMap.get("file_path");
				// For "/sdcard/DCIM/Camera/a.jpg", strTmp is "/sdcard/DCIM/Camera" and filedir is
				// "Camera"; a path with no "/" throws.
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				// Directories are told apart only by their last path segment, so two folders with
				// the same name share one entry.
				boolean flag = false;
				if (!filedir.equals(dirName)) {									
					for (int j = 0; j < MobileApplication.photoDirList.size(); j++) {
						HashMap<String, Object> dirMap = new HashMap<String, Object>();
						// Get PhotoDirList element information  
						dirMap = (HashMap<String, Object>) MobileApplication.photoDirList.get(j);
						String dirname = (String) dirMap.get("dir_name");
						if (filedir.equals(dirname)) {
							flag = true;
						}
					}
					// New directories are appended, so entries from an earlier scan stay and are
					// not duplicated.
					if (!flag) {
						//Gets the number of files under the current directory
						int filecount = totalFileCount(filedir, iType);
						HashMap<String, Object> hMap = new HashMap<String, Object>();
						
						hMap.put("dir_name", filedir);
						hMap.put("dir_path", strTmp);
						// Keys dir_name, dir_path and dir_file_count are read by DirListActivity
						// and its adapter.
						hMap.put("dir_file_count", filecount);
						//The current Photo directory added to the directory list
						MobileApplication.photoDirList.add(hMap);
						dirName = filedir;
					}
				}
			}
		}
		else if (1 == iType) {
			//Creates a MusicFileStore and loads the music files through its GetMusic method
			MusicFileStore pf = new MusicFileStore(ati);
			if(pf != null)
				pf.GetMusic(MobileApplication.musicFileList);
			
			String dirName = null;
			for (int i = 0; i < MobileApplication.musicFileList.size(); i++) {
				HashMap<String, Object> srcMap = new HashMap<String, Object>();
				// Get MusicFileList element information 
				srcMap = (HashMap<String, Object>) MobileApplication.musicFileList.get(i);
				String strPath = (String) srcMap.get("file_path");
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				boolean flag = false;
				if (!filedir.equals(dirName)) {										
					for (int j = 0; j < MobileApplication.musicDirList.size(); j++) {
						HashMap<String, Object> dirMap = new HashMap<String, Object>();
						// Get MusicDirList element information 
						dirMap = (HashMap<String, Object>) MobileApplication.musicDirList.get(j);
						String dirname = (String) dirMap.get("dir_name");
						if (filedir.equals(dirname)) {
							flag = true;
						}
					}
					if (!flag) {
						//Gets the number of files under the current directory
						int filecount = totalFileCount(filedir, iType);
						HashMap<String, Object> hMap = new HashMap<String, Object>();
						hMap.put("dir_name", filedir);
						hMap.put("dir_path", strTmp);
						hMap.put("dir_file_count", filecount);
						//The current Music
						//directory added to the directory list
						MobileApplication.musicDirList.add(hMap);
						dirName = filedir;
					}
				}
			}
		}
		else if (2 == iType) {
			//Creates a VideoFileStore and loads the video files through its GetVideo method
			VideoFileStore pf = new VideoFileStore(ati);
			if(pf != null)
				pf.GetVideo(MobileApplication.videoFileList);
			
			String dirName = null;
			for (int i = 0; i < MobileApplication.videoFileList.size(); i++) {
				HashMap<String, Object> srcMap = new HashMap<String, Object>();
				// Get VideoFileList element information  
				srcMap = (HashMap<String, Object>)MobileApplication. videoFileList.get(i);
				String strPath = (String) srcMap.get("file_path");
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				boolean flag = false;
				if (!filedir.equals(dirName)) {								
					for (int j = 0; j < MobileApplication.videoDirList.size(); j++) {
						HashMap<String, Object> dirMap = new HashMap<String, Object>();
						// Get VideoDirList element information 
						dirMap = (HashMap<String, Object>) MobileApplication.videoDirList.get(j);
						String dirname = (String) dirMap.get("dir_name");
						if (filedir.equals(dirname)) {
							flag = true;
						}
					}
					if (!flag) {
						//Gets the number of files under the current directory
						int filecount = totalFileCount(filedir, iType);
						HashMap<String, Object> hMap = new HashMap<String, Object>();		
						hMap.put("dir_name", filedir);
						hMap.put("dir_path", strTmp);
						hMap.put("dir_file_count", filecount);
						//The current Video 
						//directory added to the directory list
						MobileApplication.videoDirList.add(hMap);
						dirName = filedir;
					}					
				}
			}
		}
	}
    /**
     * Counts files of the given type whose parent folder name equals dirName; an unknown type
     * gives 0.
     */
    private int totalFileCount(String dirName,int nType)
    {
    	int count=0;
		if(nType == 0)
		{
	    	for (int i = 0; i < MobileApplication.photoFileList.size(); i++)
	    	{
	    		HashMap<String, Object> srcMap = new HashMap<String, Object>();
	    		srcMap = (HashMap<String, Object>) MobileApplication.photoFileList.get(i);
	    		String strPath = (String) srcMap.get("file_path");
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				if(filedir.equals(dirName))
				{
					count++;
				}
	    	}
		}
    	else if(1 == nType)
		{
	    	for (int i = 0; i < MobileApplication.musicFileList.size(); i++)
	    	{
	    		HashMap<String, Object> srcMap = new HashMap<String, Object>();
	    		srcMap = (HashMap<String, Object>) MobileApplication.musicFileList.get(i);
	    		String strPath = (String) srcMap.get("file_path");
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				if(filedir.equals(dirName))
				{
					count++;
				}
	    	}
		}
		else if(2 == nType)
		{
	    	for (int i = 0; i < MobileApplication.videoFileList.size(); i++)
	    	{
	    		HashMap<String, Object> srcMap = new HashMap<String, Object>();
	    		srcMap = (HashMap<String, Object>) MobileApplication.videoFileList.get(i);
	    		String strPath = (String) srcMap.get("file_path");
				String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
				String filedir = strTmp.substring(strTmp.lastIndexOf("/") + 1);
				if(filedir.equals(dirName))
				{
					count++;
				}
	    	}
		}
    	return count;
    }
}
