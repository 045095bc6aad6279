/*
 * Keeps a shared-media list as an XML file on external storage, with one sharefile root holding
 * image, audio and video entries. Each of the three public creators takes a fresh list for one
 * media kind and reads the current file with a pull parser to keep the entries of the other two
 * kinds. It then hands all three lists to XmlFileCreator, which rewrites the whole file.
 * MobileApplication.bShareDevice picks the target file: sharefile.xml when true and sharefile1.xml
 * otherwise, and setXml_hide_show moves the list between those two names. Entries are maps keyed
 * file_name, file_len, file_path, file_mimeType and, for audio, file_art.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.Result;
import com.selnolix.multiscreen.mobile.Device.media.MediaProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/***
 * 创建共享列表写入sdcard上的sharefile.xml文件
 */

public class WriteXml {
	public static final String TAG = "WriteXml";
	/**
	 * Target of the creators when MobileApplication.bShareDevice is true; setXml_hide_show(true)
	 * brings the list back to this name.
	 */
	public static final String filePath = Environment
			.getExternalStorageDirectory()
			+ "/multiscreen/sharefile.xml";
	/**
	 * Target when bShareDevice is false, and the place where setXml_hide_show(false) moves the
	 * list, so the list is renamed rather than copied.
	 */
	public static final String filePath1 = Environment
			.getExternalStorageDirectory()
			+ "/multiscreen/sharefile1.xml";

	/***
	 * 判断是否已经创建filePath目录
	 * 
	 * @param newFile
	 */
	public static void createPath(File newFile) {
		// mkdirs also creates every missing parent, so the creators can pass the parent of the XML
		// file even on storage where the multiscreen folder does not exist yet.
		if (!newFile.exists()) {
			newFile.mkdirs();
			Log.e(TAG, "file.mkdir()");
		}
	}

	private static String getType(String type) {
		// Returns the part of a MIME type before its last slash, e.g. "image/jpeg" gives "image"
		// and "audio/x-wav" gives "audio"; with no slash the end index is 0, so the result is
		// empty.
		return type.substring(0, type.lastIndexOf('/') == -1 ? 0 : type
				.lastIndexOf('/'));
	}

	/**
	 * With toshow true, sharefile1.xml is renamed back to sharefile.xml only when sharefile.xml is
	 * absent, so an existing list there is not overwritten; with toshow false, sharefile.xml is
	 * moved aside to sharefile1.xml.
	 */
	public static void setXml_hide_show(boolean toshow) {
		if (toshow) {
			File xmlfile = new File(filePath);
			if (!xmlfile.exists()) {
				File xmlfile1 = new File(filePath1);
				if (xmlfile1.exists()) {
					xmlfile1.renameTo(xmlfile);
				}
			}
		} else {
			File xmlfile = new File(filePath);
			if (xmlfile.exists()) {
				File xmlfile1 = new File(filePath1);
				if (xmlfile1.exists()) {
					// An older hidden copy is removed first so the rename below has a free target
					// and the newest list is the one kept.
					xmlfile1.delete();
				}
				xmlfile.renameTo(xmlfile1);
			}
		}

	}

	/**
	 * 保留已有的音频和视频,写入新的图片列表
	 * 
	 * @param photoList
	 */
	@SuppressWarnings("null")
	public static void XmlphotoFileCreator(
			List<HashMap<String, Object>> photoList) {
		// The file is chosen from bShareDevice at call time, so if that flag changes between
		// calls, later writes go to the other file.
		String file_path=null;
		if(MobileApplication.bShareDevice){
			file_path = filePath;
		}else{
			file_path = filePath1;
		}

		File newxmlfile = new File(file_path);

		// The parent directory must exist before XmlFileCreator can open a FileOutputStream on the
		// file.
		createPath(newxmlfile.getParentFile());
		// 存在先读
		if (newxmlfile.exists()) {
			XmlPullParser pullParser = Xml.newPullParser();
			InputStream in = null;
			try {
				try {
					in = new FileInputStream(file_path);
					pullParser.setInput(in, "UTF-8");
					// 去行xml文件的开头
					int event = pullParser.getEventType();
					// Existing image entries are not collected because photoList replaces them;
					// only video and audio entries survive the rewrite.
					List<HashMap<String, Object>> list_video = new ArrayList<HashMap<String, Object>>();
					List<HashMap<String, Object>> list_audio = new ArrayList<HashMap<String, Object>>();
					// map holds the audio entry that is currently open and map2 holds the video
					// entry; each stays null outside its element, so child tags outside both are
					// ignored.
					HashMap<String, Object> map = null;
					HashMap<String, Object> map2 = null;
					while (event != XmlPullParser.END_DOCUMENT)// 读到文档结尾,跳出循环
					{
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = pullParser.getName();
							// A new audio element starts a fresh map, and its children fill it
							// until the matching END_TAG adds it to list_audio.
							if ("audio".equals(tagName)) {
								map = new HashMap<String, Object>();
							} else if (map != null) {
								if ("name".equals(tagName)) {
									map.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									// For example, with storage root /storage/emulated/0 and
									// stored text /Music/a.mp3, file_path becomes
									// /storage/emulated/0/Music/a.mp3.
									map.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map.put("file_len", pullParser.nextText());
								} else if ("artist".equals(tagName)) {
									map.put("file_art", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									// nextText is still called on other so the parser moves past
									// that element's text; the value is dropped because
									// XmlFileCreator writes the literal again.
									pullParser.nextText();
								}
							}
							if ("video".equals(tagName)) {
								map2 = new HashMap<String, Object>();
							} else if (map2 != null) {
								if ("name".equals(tagName)) {
									map2.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									map2.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map2.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map2.put("file_len", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									pullParser.nextText();
								}
							}

							break;

						// A closing tag moves the open entry into its list and clears it, so the
						// next element cannot add fields to the previous map.
						case XmlPullParser.END_TAG:
							if ("audio".equals(pullParser.getName())) {
								list_audio.add(map);
								map = null;
							}
							if ("video".equals(pullParser.getName())) {
								list_video.add(map2);
								map2 = null;
							}
						}
						// A parse error partway through ends the loop without aborting, so entries
						// collected so far are still written below; e.g. a malformed tag after two
						// complete audio elements keeps those two.
						try {
							event = pullParser.next();
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
					// Reached only when parsing got this far without an exception; the file is
					// rewritten with the new photos plus the kept videos and audio.
					XmlFileCreator(photoList, list_video, list_audio,
							newxmlfile);

				} catch (java.lang.NullPointerException e) {
					// An exception skips the rewrite, so the file keeps its old content and a
					// PARSE_ERROR result is reported through Result instead.
					Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
				}
			} catch (Exception e) {
				Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
			}
			//创建path文件夹下的xml文件
		} else {
			// No file yet, so it is created holding only the new photos.
			XmlFileCreator(photoList, null, null, newxmlfile);
		}

	}

	/**
	 * Same flow as XmlphotoFileCreator with audio as the replaced kind: existing image and video
	 * entries are kept and audioList replaces every earlier audio entry.
	 */
	public static void XmlAudioFileCreator(List<HashMap<String, Object>> audioList) {
		String file_path=null;
		if(MobileApplication.bShareDevice){
			file_path = filePath;
		}else{
			file_path = filePath1;
		}
		File newxmlfile = new File(file_path);

		createPath(newxmlfile.getParentFile());
		// 存在先读
		if (newxmlfile.exists()) {
			XmlPullParser pullParser = Xml.newPullParser();
			InputStream in = null;
			try {
				try {
					in = new FileInputStream(file_path);
					pullParser.setInput(in, "UTF-8");
					// 去行xml文件的开头
					int event = pullParser.getEventType();
					List<HashMap<String, Object>> list_image = new ArrayList<HashMap<String, Object>>();
					List<HashMap<String, Object>> list_video = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> map = null;
					HashMap<String, Object> map2 = null;
					while (event != XmlPullParser.END_DOCUMENT)// 读到文档结尾,跳出循环
					{
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = pullParser.getName();
							// Audio elements match neither branch in this method, so old audio
							// entries are dropped; the maps read here have no artist child,
							// because XmlFileCreator writes artist only for audio.
							if ("image".equals(tagName)) {
								map = new HashMap<String, Object>();
							} else if (map != null) {
								if ("name".equals(tagName)) {
									map.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									map.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map.put("file_len", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									pullParser.nextText();
								}
							// 图片和视频
							}
							if ("video".equals(tagName)) {
								map2 = new HashMap<String, Object>();
							} else if (map2 != null) {
								if ("name".equals(tagName)) {
									map2.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									map2.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map2.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map2.put("file_len", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									pullParser.nextText();
								}
							}
							break;

						case XmlPullParser.END_TAG:
							if ("image".equals(pullParser.getName())) {
								list_image.add(map);
								map = null;
							}
							if ("video".equals(pullParser.getName())) {
								list_video.add(map2);
								map2 = null;
							}
						}
						try {
							event = pullParser.next();
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
					// The argument order is photos, videos, audio, so the kept lists fill the
					// first two places.
					XmlFileCreator(list_image, list_video, audioList, newxmlfile);
				} catch (java.lang.NullPointerException e) {
					Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
				}
			} catch (Exception e) {
				Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
			}
			// 创建path文件夹下的xml文件
		} else {
			// Without an existing file, only the audio section is written.
			XmlFileCreator(null, null, audioList, newxmlfile);
		}

	}

	/**
	 * Mirror of the other creators with video as the replaced kind: existing images and audio,
	 * including artist, are kept and VideoList replaces the old videos.
	 */
	public static void XmlVideoFileCreator(List<HashMap<String, Object>> VideoList) {
		String file_path=null;
		if(MobileApplication.bShareDevice){
			file_path = filePath;
		}else{
			file_path = filePath1;
		}
		File newxmlfile = new File(file_path);

		createPath(newxmlfile.getParentFile());
		// 存在先读
		if (newxmlfile.exists()) {
			XmlPullParser pullParser = Xml.newPullParser();
			InputStream in = null;
			try {
				try {
					in = new FileInputStream(file_path);
					pullParser.setInput(in, "UTF-8");
					// 去行xml文件的开头
					int event = pullParser.getEventType();
					List<HashMap<String, Object>> list_image = new ArrayList<HashMap<String, Object>>();
					List<HashMap<String, Object>> list_audio = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> map = null;
					HashMap<String, Object> map2 = null;
					while (event != XmlPullParser.END_DOCUMENT)// 读到文档结尾,跳出循环
					{
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = pullParser.getName();
							if ("image".equals(tagName)) {
								map = new HashMap<String, Object>();
							} else if (map != null) {
								if ("name".equals(tagName)) {
									map.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									map.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map.put("file_len", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									pullParser.nextText();
								}
							// 图片和音频
							}
							// Here map2 tracks audio rather than video, so it also reads artist
							// into file_art.
							if ("audio".equals(tagName)) {
								map2 = new HashMap<String, Object>();
							} else if (map2 != null) {
								if ("name".equals(tagName)) {
									map2.put("file_name", pullParser.nextText());
								} else if ("path".equals(tagName)) {
									map2.put("file_path", Environment.getExternalStorageDirectory() + pullParser.nextText());
								} else if ("mimeType".equals(tagName)) {
									map2.put("file_mimeType", pullParser.nextText());
								} else if ("size".equals(tagName)) {
									map2.put("file_len", pullParser.nextText());
								} else if ("artist".equals(tagName)) {
									map2.put("file_art", pullParser.nextText());
								} else if ("other".equals(tagName)) {
									pullParser.nextText();
								}
							}
							break;

						case XmlPullParser.END_TAG:
							if ("image".equals(pullParser.getName())) {
								list_image.add(map);
								map = null;
							}
							if ("audio".equals(pullParser.getName())) {
								list_audio.add(map2);
								map2 = null;
							}
						}
						try {
							event = pullParser.next();
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
					// The new VideoList takes the middle slot, between the kept images and the
					// kept audio.
					XmlFileCreator(list_image, VideoList, list_audio, newxmlfile);
				} catch (java.lang.NullPointerException e) {
					Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
				}
			} catch (Exception e) {
				Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
			}
			// 创建path文件夹下的xml文件
		} else {
			// Without an existing file, only the video section is written.
			XmlFileCreator(null, VideoList, null, newxmlfile);
		}

	}

	/***
	 * 创建共享文件列表路径写入本地sdcard上的
	 * 
	 * @param photoList
	 * @param videoList
	 * @param audioList
	 * @param newxmlfile
	 */
	public static void XmlFileCreator(List<HashMap<String, Object>> photoList,
			List<HashMap<String, Object>> videoList,
			List<HashMap<String, Object>> audioList, File newxmlfile) {

		Log.e("SplashActivity", "filePath = " + filePath);
		// Opening a FileOutputStream truncates any existing file, so the new content fully
		// replaces the old one rather than adding to it.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			// This well-known XmlPull feature makes the serializer put nested elements on their
			// own indented lines.
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// All entries go under one sharefile root, with images first, then audio, then video;
			// the readers above match entries by tag name, so they do not depend on this order.
			serializer.startTag(null, "sharefile");// <sharefile>

			if (photoList != null) {
				for (HashMap<String, Object> list : photoList) {
					serializer.startTag(null, "image");

					serializer.startTag(null, "name");
					// Values are cast to String, so every map value, including file_len, must be
					// stored as a String; a non-String value throws ClassCastException, which the
					// catch below only logs, ending the write at that point.
					serializer.text((String) list.get("file_name"));
					serializer.endTag(null, "name");

					serializer.startTag(null, "size");
					serializer.text((String) list.get("file_len"));
					serializer.endTag(null, "size");

					serializer.startTag(null, "path");
					// The stored path passes through MediaProvider.getFilePath, which strips the
					// storage root; the entries kept from the old file get the root back when read.
					serializer.text(MediaProvider.getFilePath((String) list
							.get("file_path")));// file_path
					serializer.endTag(null, "path");

					serializer.startTag(null, "mimeType");
					serializer.text((String) list.get("file_mimeType"));
					serializer.endTag(null, "mimeType");

					serializer.startTag(null, "other");
					// The other child always carries the literal text other, whatever the source
					// map holds.
					serializer.text("other");
					serializer.endTag(null, "other");

					serializer.endTag(null, "image");
				}
			}
			if (audioList != null) {
				for (HashMap<String, Object> list1 : audioList) {
					serializer.startTag(null, "audio");

					serializer.startTag(null, "name");
					serializer.text((String) list1.get("file_name"));
					serializer.endTag(null, "name");

					serializer.startTag(null, "size");
					serializer.text((String) list1.get("file_len"));
					serializer.endTag(null, "size");

					serializer.startTag(null, "path");
					serializer.text(MediaProvider.getFilePath((String) list1
							.get("file_path")));// file_path
					serializer.endTag(null, "path");

					serializer.startTag(null, "mimeType");
					serializer.text((String) list1.get("file_mimeType"));
					serializer.endTag(null, "mimeType");

					// Only audio entries get an artist child, taken from file_art.
					serializer.startTag(null, "artist");
					serializer.text((String) list1.get("file_art"));
					serializer.endTag(null, "artist");

					serializer.startTag(null, "other");
					serializer.text("other");
					serializer.endTag(null, "other");

					serializer.endTag(null, "audio");
				}
			}

			if (videoList != null) {
				for (HashMap<String, Object> list2 : videoList) {
					serializer.startTag(null, "video");

					serializer.startTag(null, "name");
					serializer.text((String) list2.get("file_name"));
					serializer.endTag(null, "name");

					serializer.startTag(null, "size");
					serializer.text((String) list2.get("file_len"));
					serializer.endTag(null, "size");

					serializer.startTag(null, "path");
					serializer.text(MediaProvider.getFilePath((String) list2
							.get("file_path")));
					serializer.endTag(null, "path");

					serializer.startTag(null, "mimeType");
					serializer.text((String) list2.get("file_mimeType"));
					serializer.endTag(null, "mimeType");

					serializer.startTag(null, "other");
					serializer.text("other");
					serializer.endTag(null, "other");

					serializer.endTag(null, "video");
				}
			}


			serializer.endTag(null, "sharefile");
			serializer.endDocument();
			serializer.flush();
			// flush pushes buffered output into fos before the stream is closed on this success
			// path.
			fos.close();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
		}
	}
}
