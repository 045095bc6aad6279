/*
 * Fetches version information once when the service is created and shows a dialog when the check
 * fails. onCreate starts an UpdateTask, whose doInBackground calls NetworkTool.getContent off the
 * main thread. onPostExecute then runs on the main thread, parses a 200 XML reply into an AppInfo
 * and passes it to showDialog. showDialog calls onCreateDialog(FAIL) when the AppInfo is missing
 * or marked unsuccessful, and does nothing otherwise. Bound clients reach the service through
 * MyBinder.
 */
package com.selnolix.multiscreen.mobile.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Xml;
import android.view.KeyEvent;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.http.JsonParser;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UpdateService extends Service
{
    private static final String TAG = UpdateService.class.getSimpleName();
    private UpdateTask mUpdateTask;
    
    /**
     * Dialog last built by onCreateDialog; the FAIL and CLOSE_ALERTDIALOG path dismisses it, and
     * LOGINING replaces it and shows it.
     */
    private Dialog alertDialog = null;
    /**
     * Dialog ids handled by onCreateDialog.
     */
    private static final int UPDATE_GET = 1;
    private static final int LOGINING = 2;
    private static final int FAIL = 3;
    private static final int CLOSE_ALERTDIALOG = 0;
    /**
     * One binder per service instance, returned by every onBind call.
     */
    private final IBinder binder;
    
    

    public UpdateService()
    {
        this.binder = new MyBinder();
    }

    public void onCreate()
    {
        super.onCreate();
        mUpdateTask = new UpdateTask();
        // One fetch per service creation.
        mUpdateTask.execute(new Void[0]);
    }
    
    /**
     * In this class only showDialog calls it, with FAIL. UPDATE_GET returns a dialog that is not
     * shown; FAIL and CLOSE_ALERTDIALOG dismiss any showing dialog and return null; LOGINING shows
     * a spinner itself and returns null.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id){            
            case UPDATE_GET: 
                builder.setTitle("");
                break;
            case FAIL: 
                builder.setTitle(""); 
                builder.setCancelable(false);
                builder.setMessage("");
                builder.setNegativeButton(getResources().getText(R.string.confirm),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                // falls through: closes the current dialog without creating a new one
            case CLOSE_ALERTDIALOG:
                if( alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                return null;
            
            case LOGINING:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(getResources().getText(R.string.bestv_logining));
                alertDialog = pd;
                // The back key dismisses the spinner; other keys keep their default handling.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
                        if (keyCode == KeyEvent.KEYCODE_BACK) {        
                            alertDialog.dismiss();
                            return true; 
                        } else { 
                            return false; //默认返回 false                         
                        } 
                    } 
                });
                alertDialog.show();
                return null;
                
            }
            
        // Reached only for UPDATE_GET or an unknown id; the dialog is stored but not shown.
        alertDialog = builder.create();
        return alertDialog;
        
    }
    
    private void showDialog(AppInfo appinfo) {
    	// appinfo is null when parsing could not start; setSucceed(false) marks a reply whose
    	// successful text was not "yes". Any other AppInfo shows no dialog.
    	if (appinfo == null) {
    		onCreateDialog(FAIL);
    		return;
    	} else if (!appinfo.getSucceed()){
    		onCreateDialog(FAIL);
    		return;
    	}
    }

    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }
   

    /**
     * The request runs on a background thread; parsing and dialog work run in onPostExecute on the
     * main thread.
     */
    class UpdateTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
        UpdateTask()
        {
        	
        }

        protected Map<String, Object> doInBackground (final Void[] paramArrayOfVoid)
        {
            return NetworkTool.getContent();
        }

        protected void onPostExecute(final Map<String, Object> ret)
        {	
        	// A failed connection gives code "0", which fails the 200 check and is only logged.
        	int statusCode = Integer.parseInt(JsonParser.asString(ret.get(NetworkTool.RESP_CODE)));
	        String retContent = JsonParser.asString(ret.get(NetworkTool.RESP_RETURN));
	        AppInfo appinfo = null;
             
	        if (statusCode != 200) {//"ret" contains two elements, one is (KEY, RESP_CODE)corresponding to the status code of
                        //the result of http request and (Key,RESP_RETURN)corresponding to String result.
        		 Debug.debug(TAG, "onPostExecute statusCode != 200");
              
            } else {
            	 XmlPullParser parser = Xml.newPullParser();
            	try {
            		parser.setInput(new StringReader(retContent));
            		int event = parser.getEventType();
            		Map <String, String > hs = new HashMap<String, String>();
            		// Unlike Update, this parse sets no message code and only fills the AppInfo;
            		// elements after a non-"yes" successful are still read.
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
    									if (!"yes".equals(parser.nextText())) {
    										appinfo.setSucceed(false);
    										break;
    									}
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
    							// A parse error ends the loop and keeps the fields read so far;
    							// the outer catch covers setInput and the first getEventType.
    							event = parser.next();
    						} catch (Exception e) {
    							e.printStackTrace();
    							break;
    						}
    					}
    					catch (NullPointerException e) {
    						e.printStackTrace();
    						break;
    					}
    				}
            
            	} catch (Exception e) {
    				e.printStackTrace();
    			}
			// Called only for a 200 reply, so a non-200 reply shows no dialog.
			showDialog(appinfo);
            }
            }
    }
    
    /* return Service */
    public class MyBinder extends Binder {
        /**
         * Lets code in this package that holds the binder reach the service instance.
         */
        UpdateService getService() {
            return UpdateService.this;
        }
    }
}
