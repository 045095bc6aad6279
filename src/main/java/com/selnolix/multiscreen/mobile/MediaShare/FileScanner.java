package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.Device.media.Audio;
import com.selnolix.multiscreen.mobile.Device.media.Image;
import com.selnolix.multiscreen.mobile.Device.media.Video;

import java.util.HashMap;

/*
 * Desc: Implement media file scan operations of the middle tier.
 * Call MediaStoer interface operation media database, scanning the directory where the file and save the data to the index file
 */
public class FileScanner
{
	private Activity ati;
	public FileScanner(Activity activity)
	{
		this.ati = activity;
	}
	/**
	 * dirs is the comma-joined list saved by DirListActivity; an empty string skips all work and
	 * writes no XML.
	 */
	public void getMediaFile(int iType,String dirs)
	{
		//Scan the file under the directory
		//Check the directory list is not empty
		if(dirs.length()!=0)
		{
			if (iType == 0)
			{
				//The file list is empty, Creates a PhotoFileStore
				if(MobileApplication.photoFileList.isEmpty())
				{
					PhotoFileStore pf = new PhotoFileStore(ati);
					if(pf != null)
						//Store not null, Calls GetPhoto method of PhotoFileStore
						pf.GetPhoto(MobileApplication.photoFileList);
				}
				for (int i = 0; i < MobileApplication.photoFileList.size(); i++)
				{
					HashMap<String, Object> srcMap = new HashMap<String, Object>();
					srcMap = (HashMap<String, Object>) MobileApplication.photoFileList.get(i);
					String strPath = (String) srcMap.get("file_path");
					String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
					String dirname = strTmp.substring(strTmp.lastIndexOf("/") + 1);
					// A file is compared with every chosen name; since names come from a set with
					// no repeats, each file is added at most once.
					String [] strdirs = dirs.split(",");
					//add  files that belongs to one directory list
					for(String dir : strdirs)
					{
						if(dir.equals(dirname))
						{
							if(srcMap!=null)
							{
								try
								{									 
			    					// file_len is a string and is parsed here; a non-numeric
			    					// length skips the file but leaves the other files in place.
			    					Image fPhoto = new Image(
			    										((Integer)srcMap.get("file_thumb_id")).intValue(), 
			    										(String) srcMap.get("file_name"), 
			    										null,
			    										(String) srcMap.get("file_mimeType"),
			    										(String) srcMap.get("file_path"),
			    										Long.parseLong((String)srcMap.get("file_len")));	
			    					// photoShareFileList and photoCurList gain entries together,
			    					// so they stay aligned by index.
			    					MobileApplication.photoShareFileList.add(fPhoto);
			    					MobileApplication.photoCurList.add(srcMap);
								}
								catch(NumberFormatException e)
								{
									e.printStackTrace();
								}
							}
						}
					}//end for
				}//end for
				//Call the XML operation interface to save the file data
				WriteXml.XmlphotoFileCreator(MobileApplication.photoCurList);	
			}
				if (1 == iType) {
					if (MobileApplication.musicFileList.isEmpty()) {
						MusicFileStore pf = new MusicFileStore(ati);
						if (pf != null)
							pf.GetMusic(MobileApplication.musicFileList);
					}
					for (int i = 0; i < MobileApplication.musicFileList.size(); i++) {
						HashMap<String, Object> srcMap = new HashMap<String, Object>();
						srcMap = (HashMap<String, Object>) MobileApplication.musicFileList.get(i);
						String strPath = (String) srcMap.get("file_path");
						String strTmp = strPath.substring(0, strPath
								.lastIndexOf("/"));
						String dirname = strTmp.substring(strTmp
								.lastIndexOf("/") + 1);
						String[] strdirs = dirs.split(",");
						for (String dir : strdirs) {
							if (dir.equals(dirname)) {
								// As in the photo branch, a bad file_len skips the file and the
								// XML is still written.
								if (srcMap != null) {
									try {
										// music

										Audio fAudio = new Audio(
												((Integer) srcMap.get("file_thumb_id")).intValue(),
												(String) srcMap.get("file_name"),
												null,
												(String) srcMap.get("file_mimeType"),
												(String) srcMap.get("file_path"),
												(String) srcMap.get("file_art"),
												Long.parseLong((String) srcMap.get("file_len")));

										// music list
										MobileApplication.musicCurList.add(srcMap);
										MobileApplication.musicShareFileList.add(fAudio);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

								}
							}
						}// end for
					}// end for
					// Call the XML operation interface to save the music file data
					WriteXml.XmlAudioFileCreator(MobileApplication.musicCurList);
				}
				if (2 == iType) {
					if (MobileApplication.videoFileList.isEmpty()) {
						VideoFileStore pf = new VideoFileStore(ati);
						if (pf != null)
							//Store not null, Calls GetVideo method of VideoFileStore
							pf.GetVideo(MobileApplication.videoFileList);
					}
					for (int i = 0; i < MobileApplication.videoFileList.size(); i++) {
						HashMap<String, Object> srcMap = new HashMap<String, Object>();
						srcMap = (HashMap<String, Object>) MobileApplication.videoFileList.get(i);
						String strPath = (String) srcMap.get("file_path");
						String strTmp = strPath.substring(0, strPath.lastIndexOf("/"));
						String dirname = strTmp.substring(strTmp.lastIndexOf("/") + 1);
						String[] strdirs = dirs.split(",");
						for (String dir : strdirs) {
							if (dir.equals(dirname)) {
								if (srcMap != null) {
									try {
										// video
										Video video = new Video(((Integer) srcMap.get("file_thumb_id")).intValue(),
												(String) srcMap.get("file_name"), null,
												(String) srcMap.get("file_mimeType"),
												(String) srcMap.get("file_path"), Long.parseLong((String) srcMap.get("file_len")));
										// video list
										MobileApplication.videoCurList.add(srcMap);
										MobileApplication.videoShareFileList.add(video);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

								}
							}
						}// end for
					}// end for
					// Call the XML operation interface to save the video file data
					WriteXml.XmlVideoFileCreator(MobileApplication.videoCurList);
				}
				
		}
	}


}
