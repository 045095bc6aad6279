/*
 * Runs the version check on a background thread and reports the result to the application through
 * mApp.sendUpdateMsg. init builds a new Thread that calls NetworkTool.getContent and, for a 200
 * reply, copies the elements of the XML body into an AppInfo; start calls init and then starts
 * that thread. The message's what is UPDATE_FAIL unless the reply has successful "yes" and has
 * version name, version code, download URL and server address, and obj carries the AppInfo.
 * mThreadEnd and mCancelThread are public flags that the caller and the worker thread share.
 */
package com.selnolix.multiscreen.mobile.update;

import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.http.JsonParser;
import com.selnolix.multiscreen.mobile.Home.Debug;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用于调用服务器返回的解析之后的数据
 */
public class Update {
    private static final String TAG = "Update";
    /**
     * Created lazily by getInstance; later calls ignore their app argument, so setApp is how the
     * application reference is replaced.
     */
    private static Update mUpdate;
    private MobileApplication mApp;
	private Thread mThread;
	/**
	 * True while no check is running: set in the constructor, cleared by init, and set again after
	 * a message is sent.
	 */
	public boolean mThreadEnd = false;
	/**
	 * Cleared by init; if it is set before parsing of a 200 reply ends, no message is sent and
	 * mThreadEnd stays false.
	 */
	public boolean mCancelThread = false;
	public static final int UPDATE_SUCCEED = 106;
	public static final int UPDATE_FAIL = 107;
	public static final int NO_UPDATE = 108;
	
	 public Update(MobileApplication app){
		 mApp = app;
		 mThreadEnd = true;
	 }
	 
	 public void setApp(MobileApplication app){
		 mApp = app;
	 }
	 
	 public static Update getInstance(MobileApplication app){
	        if (mUpdate == null){
	        	mUpdate = new Update(app);
	        }
	        return mUpdate;
	    }
	 
	 /**
	  * Each call builds a new, unstarted thread and resets both flags, replacing any earlier
	  * thread reference.
	  */
	 public Thread getThreadInstance(){
	        init();
	        return mThread;
	 }
	 
	 public void init() {
		 mThreadEnd = false;
		 mCancelThread = false;
		 mThread = new Thread() {
			 public void run() {
				 Map<String, Object> ret;
				 Debug.debug(TAG, "init run()");
				 ret = NetworkTool.getContent();
				 // A connection failure yields code "0", which takes the non-200 branch.
				 int statusCode = Integer.parseInt(JsonParser.asString(ret.get(NetworkTool.RESP_CODE)));
		         String retContent = JsonParser.asString(ret.get(NetworkTool.RESP_RETURN));
		         AppInfo appinfo = null;
		         Message msg = new Message();
		         // Starts as failure; only a successful element with text "yes" raises it to
		         // UPDATE_SUCCEED.
		         msg.what = UPDATE_FAIL;
				 if (statusCode != 200) {
		        	 Debug.debug(TAG, "onPostExecute statusCode != 200");
		        	 	
		        	 	 // A non-200 reply is reported without obj.
		        	 	 mApp.sendUpdateMsg(msg);
		        	 	 mThreadEnd = true;
		        
		         } else {
		        	 Debug.debug(TAG, "retContent = " + retContent);
		        	 XmlPullParser parser = Xml.newPullParser();
		        	
		        	 try {
		        		 parser.setInput(new StringReader(retContent));
		        		 int event = parser.getEventType();
		        		 Map <String, String > hs = new HashMap<String, String>();
		        		 appinfo = new AppInfo();
		        	
		 				while (event != XmlPullParser.END_DOCUMENT)
		 				{
		 					try {
		 						switch (event)
		 						{
		 							case XmlPullParser.START_DOCUMENT:
		 								break;
		 							case XmlPullParser.START_TAG:
		 								String tagname = parser.getName();
		 								if ("successful".equals(tagname)) {
		 									// nextText reads the element text and leaves the
		 									// parser on its end tag. Any other text marks the
		 									// AppInfo as failed; the break leaves only the switch,
		 									// so parsing goes on with the next event.
		 									if ("yes".equals(parser.nextText()))
		 										msg.what = UPDATE_SUCCEED;
		 									else {
		 										appinfo.setSucceed(false);
		 										break;
		 									}
		 									// Event type 3 is XmlPullParser.END_TAG; after
		 									// nextText the parser is normally there already, so
		 									// nextTag is skipped.
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("serveraddr".equals(tagname)) {
		 									appinfo.setServeraddr(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("productid".equals(tagname)) {
		 									appinfo.setProductid(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("productname".equals(tagname)) {
		 									appinfo.setProductname(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("apkname".equals(tagname)) {
		 									appinfo.setApkname(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("versionName".equals(tagname)) {
		 									appinfo.setVersionName(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("versionCode".equals(tagname)) {
		 									appinfo.setVersionCode(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("downloadurl".equals(tagname)) {
		 									appinfo.setDownloadurl(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("filesize".equals(tagname)) {
		 									appinfo.setFilesize(parser.nextText());
		 									Log.v(TAG, "filesize = " + appinfo.getFilesize());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("updatecontent".equals(tagname)) {
		 									appinfo.setFilecontent(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								} else if ("updatetime".equals(tagname)) {
		 									appinfo.setFiledate(parser.nextText());
		 									if (parser.getEventType() != 3)
		 										parser.nextTag();
		 								}
		 								break;
		 							case XmlPullParser.END_TAG:
									
		 								break;
		 				}
		 				try {
		 					// A parse error ends the loop and keeps the fields read so far.
		 					event = parser.next();
		 				} catch (Exception e) {
		 					e.printStackTrace();
		 					break;
		 				}
		 			} catch (NullPointerException e) {
		 				e.printStackTrace();
		 				break;
		 			}
		 		}
				} catch (Exception e) {
		 			e.printStackTrace();
		 		}
		        // The cancel flag is checked only after the request and parsing have finished.
		        if (!mCancelThread) {
			        // Missing required fields force UPDATE_FAIL even when successful was "yes".
			        if (appinfo.getVersionName() == null || appinfo.getVersionCode() == null || 
			        		appinfo.getDownloadurl() ==  null || appinfo.getServeraddr() == null || appinfo.getServeraddr() == null)
		        		 msg.what = UPDATE_FAIL;
			        
		        			// The AppInfo is sent with either outcome, so the receiver can see
		        			// what was parsed.
		        			msg.obj = appinfo;
				        	mApp.sendUpdateMsg(msg);
				        	mThreadEnd = true;
		        }
		        
			}
         }
	};
	 }
	 
	 public void start() {
		 // A new thread on each call lets start run again after a check, without reusing a
		 // finished Thread.
		 getThreadInstance();
		 mThread.start();
	 }
}
