/*
 * Fetches a remote device's shared-file list as XML from its server on port 8085 and parses it
 * into image, audio and video entries, returned in a Result as a map keyed by type. One
 * pull-parser pass does this: the start tag of image, audio or video opens a new item, child tags
 * fill its fields, and the matching end tag builds its URL and appends it to that type's list. A
 * static image-change listener is shared across instances. Static helpers build per-type media
 * URLs that depend on MediaCloudActivity.share_Local, show a no-connection screen or toast, trim
 * storage paths and convert dp to pixels.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.BesTV.data.Result;
import com.selnolix.multiscreen.mobile.BesTV.http.HttpUtils;
import com.selnolix.multiscreen.mobile.BesTV.http.JsonParser;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;

public class MediaProvider {

	private static String TAG = "MediaProvider";

	/**
	 * Static, so every MediaProvider shares one listener and the last setOnImageChangeListener
	 * call wins.
	 */
	private static OnImageChangeListener mOnImageChangeListener;

	public interface OnImageChangeListener {
		public void add(ArrayList<Image> image);

		public void addAll(ArrayList<Image> image);
	}

	/**
	 * Decides in NoConnect whether to open NoConnectActivity (true) or only show a toast (false).
	 */
	public static boolean mNoConnectActivity = false;
	private Context context;

	public MediaProvider(Context context) {
		this.context = context;
	}

	/**
	 * A timeout or I/O error returns the exception result's type with null data, and so does a
	 * non-OK status code. Parse failures, including a non-numeric size, return PARSE_ERROR.
	 */
	public Result<HashMap<String, Object>> GetDeviceFile(String mDeviceIP) {

		Map<String, Object> httpResult = null;
		String str;
		try {
			String url = mDeviceIP + ":8085/sdcard/multiscreen/sharefile.xml";
			httpResult = HttpUtils.doGet(url);
		} catch (ConnectTimeoutException e) {
			Result<Void> result = Result.getExceptionResult(e);
			return Result.getDataResult(result.mResult, null);
		} catch (IOException e) {
			Result<Void> result = Result.getExceptionResult(e);
			e.printStackTrace();
			return Result.getDataResult(result.mResult, null);
		}

		Debug.debug(TAG, "return str:=" + httpResult.toString());
		// The status code arrives as a string, and a non-numeric value makes Integer.parseInt
		// throw here, outside any catch.
		int code = Integer.parseInt(JsonParser.asString(httpResult.get("code")));
		str = JsonParser.asString(httpResult.get("return"));
		Result<String> result = Result.getStatusCodeResult(code, str);
		if (result.mResult != Result.TYPE.OK) {
			return Result.getDataResult(result.mResult, null);
		}
		Debug.debug(TAG, "Result.TYPE.OK");
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(str));
			int eventType = parser.getEventType();
			HashMap<String, Object> map = new HashMap();
			ArrayList<Image> list_image = new ArrayList();
			ArrayList<Video> list_video = new ArrayList();
			ArrayList<Audio> list_audio = new ArrayList();
			Image image = null;
			Audio audio = null;
			Video video = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					try {
						String parser_name = parser.getName();

						Debug.debug(TAG, "parser.getName()" + parser_name);
						// The image, audio and video checks are separate ifs, not else-ifs, so a
						// child tag is applied to every item currently open. nextText reads
						// through the child's end tag, so that END_TAG never reaches the switch.
						// Tags named other are read and dropped.
						if ("image".equals(parser_name)) {
							image = new Image();
						} else if (image != null) {
							if ("name".equals(parser_name)) {
								image.setTitle(parser.nextText());
							} else if ("path".equals(parser_name)) {
								image.setPath(parser.nextText());
							} else if ("mimeType".equals(parser_name)) {
								image.setMimeType(parser.nextText());
							} else if ("size".equals(parser_name)) {
								// A non-numeric size makes Long.valueOf throw
								// NumberFormatException, which the outer catch turns into
								// PARSE_ERROR.
								image.setSize(Long.valueOf(parser.nextText()));
							} else if ("other".equals(parser_name)) {
								parser.nextText();
							}
						}
						if ("audio".equals(parser_name)) {
							audio = new Audio();
						} else if (audio != null) {
							if ("name".equals(parser_name)) {
								audio.setTitle(parser.nextText());
							} else if ("path".equals(parser_name)) {
								audio.setPath(parser.nextText());
							} else if ("mimeType".equals(parser_name)) {
								audio.setMimeType(parser.nextText());
							} else if ("size".equals(parser_name)) {
								audio.setSize(Long.valueOf(parser.nextText()));
							} else if ("artist".equals(parser_name)) {
								audio.setArtist(parser.nextText());
							} else if ("other".equals(parser_name)) {
								parser.nextText();
							}
						}
						if ("video".equals(parser_name)) {
							video = new Video();
						} else if (video != null) {
							if ("name".equals(parser_name)) {
								video.setTitle(parser.nextText());
							} else if ("path".equals(parser_name)) {
								video.setPath(parser.nextText());
							} else if ("mimeType".equals(parser_name)) {
								video.setMimeType(parser.nextText());
							} else if ("size".equals(parser_name)) {
								video.setSize(Long.valueOf(parser.nextText()));
							} else if ("other".equals(parser_name)) {
								parser.nextText();
							}
						}

					} catch (NullPointerException e) {
						return Result.getDataResult(
								Result.TYPE.PARSE_ERROR, null);

					}
					break;
				case XmlPullParser.END_TAG:
					try {
						Debug.debug(TAG,
								"parser.getName() END_TAG =" + parser.getName());
						// Listed paths are relative to the device's storage, which its server shows
						// under /sdcard, beside the list itself.
						if ("image".equals(parser.getName())) {
							image.setUrl(mDeviceIP + ":8085/sdcard" + image.getPath());
							list_image.add(image);

							// Clearing the item stops later name or path tags from being applied
							// to an entry already added to the list.
							image = null;

						} else if ("audio".equals(parser.getName())) {
							audio.setUrl(mDeviceIP + ":8085/sdcard" + audio.getPath());
							list_audio.add(audio);

							audio = null;

						} else if ("video".equals(parser.getName())) {
							video.setUrl(mDeviceIP + ":8085/sdcard" + video.getPath());
							list_video.add(video);

							video = null;

						}
					} catch (NullPointerException e) {
						return Result.getDataResult(
								Result.TYPE.PARSE_ERROR, null);
					}
					break;
				}
				try {
					// Errors while advancing are printed and end the parse with PARSE_ERROR.
					eventType = parser.next();
				} catch (Exception e) {
					e.printStackTrace();
					return Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
				}
			}
			// All three keys are always present, each holding an empty list when the XML lists
			// nothing of that type.
			map.put("image", list_image);
			map.put("video", list_video);
			map.put("audio", list_audio);
			Debug.debug(TAG, "Result.getDataResult(list)");
			return Result.getDataResult(map);
		} catch (Exception e) {
			return Result.getDataResult(Result.TYPE.PARSE_ERROR, null);
		}

	}

	public void setOnImageChangeListener(OnImageChangeListener l) {
		mOnImageChangeListener = l;
	}

	public void addImage(ArrayList<Image> obj) {
		// Requires a listener to be set first, whereas addAllImage logs and skips when none is
		// set.
		mOnImageChangeListener.add(obj);
	}

	public void addAllImage(ArrayList<Image> obj) {
		if (mOnImageChangeListener != null) {
			mOnImageChangeListener.addAll(obj);
		} else {
			Log.v(TAG, "mOnImageChangeListener == null");
		}
	}

	public static void NoConnect(Context context) {
		if (mNoConnectActivity) {
			Intent intent = new Intent();
			intent.setClass(context, NoConnectActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.no_connect),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String getFilePath(String path){		
		// Cuts off as many leading characters as the external storage root is long, without
		// checking that the path starts with that root. Example: root /storage/emulated/0 (19
		// chars) and /storage/emulated/0/Music/a.mp3 give /Music/a.mp3.
		return path.substring(Environment.getExternalStorageDirectory().getPath().length());
	}

	/**
	 * With share_Local set, the URL is built from this phone's Wi-Fi address, port 8085 and the
	 * item's path. Otherwise the URL already stored on the item is used. Each of the three
	 * builders appends its own suffix.
	 */
	public static String getPhotoUrl(MobileApplication app, Audio audio) {
		String url = "";
		if (MediaCloudActivity.share_Local) {
			url = "http://" + NetworkManagerUtil.getWiFiIpAddress(app) + ":8085"
					+ audio.getPath()+"&MP";
		} else {
			url = audio.getUrl()+"&MP";
			
		}
		return url;
	}
	public static String getAudioUrl(MobileApplication app, Audio audio) {
		String url = "";
		if (MediaCloudActivity.share_Local) {
			url = "http://" + NetworkManagerUtil.getWiFiIpAddress(app) + ":8085"
					+ audio.getPath()+"&MA";
		} else {
			url = audio.getUrl()+"&MA";
			
		}
		return url;
	}
	public static String getVideoUrl(MobileApplication app, Video video) {
		String url = "";
		if (MediaCloudActivity.share_Local) {
			url = "http://" + NetworkManagerUtil.getWiFiIpAddress(app) + ":8085"
					+ video.getPath() + "&MV";
		} else {
			url = video.getUrl() + "&MV";
		}
		return url;
	}
	 /**
	  * Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3dp at
	  * density 1.5 gives 4.5 + 0.5 = 5.
	  */
	 public static int dip2px(Context context, float dipValue) { 
	        float scale = context.getResources().getDisplayMetrics().density; 
	        return (int) (dipValue * scale + 0.5f); 
	    }
}
