/*
 * Reads and writes app settings in Android SharedPreferences. Most values go to the private file
 * named by BESTV_ID_INFOS, each under one of the key constants declared here, while setShareSwitch
 * writes to a separate share_flag file. Each setting has a save and a get method on the same key.
 * Saves use apply, so the new value is visible in memory at once while the disk write happens
 * later. Most methods return early on a null context, but the help-open pair uses the context
 * without checking it.
 */
package com.selnolix.multiscreen.mobile.BesTV.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.update.AppInfo;

/**
 * @class SharePreManager
 * @brief 用于分享与会话数据
 */
public class SharePreManager {
    /**
     * Created lazily by getInstance and not synchronized; of the methods here, only setShareSwitch
     * needs an instance, and all the others are static.
     */
    private static SharePreManager instance;
    public static final String AUTO_CONNECT = "bIsAutoConnect";
    public static final String BESTV_ID_INFOS = "BESTV_ID_Infos";
    public static final String SHARE = "share";
    public static final String DOWNLOAD = "download";
    public static final String INSTALL = "install";
    public static final String IS_OPEN = "is_open";
    public static final String APP_NAME = "versionName";
    public static final String APP_CODE = "versionCode";
    public static final String USER_ID = "user_id";
    public static final String IS_PREVIEW_OPEN = "is_preview_open";

    public static SharePreManager getInstance()
    {
        if (instance == null)
        {
            instance = new SharePreManager();
        }
        return instance;
    }

    public void setShareSwitch(Context context,boolean tvSharing)
    {
        // Writes key sh_dir to a file named share_flag, the same text as Constant.SHARE_FLAG,
        // apart from the BESTV_ID_INFOS file the static methods use.
        SharedPreferences settings = context.getSharedPreferences("share_flag", Context.MODE_PRIVATE);
        if(settings!=null)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sh_dir", tvSharing);
            editor.apply();
        }
    }
    
    public static void SaveUserId(String userid ,Context context)
    {
    	// A null userid or context is ignored, and any stored ID stays unchanged.
    	if(userid ==null || context == null)
    	{
    		return;
    	}
    	Debug.debug("SharePreManager","userid = " + userid); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putString(USER_ID, userid).
       	apply();
       
        Debug.debug("SharePreferences", "save userid data ok");
    }
    
    public static String GetUserId(Context context)
    {
    	if(context == null)
    	{
    		return null;
    	}
    	String userId;
    	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
    	userId = setting.getString(USER_ID, "");
        // An empty stored string, whether it was never saved or saved as empty, is reported as
        // null, so callers check only for null.
        if(userId.equals(""))
        {
            return null;
        }
        return userId;
    }
    
    /**
     * This save has no null check, so a null context throws NullPointerException at
     * getSharedPreferences.
     */
    public static void setHelpIsOpen(boolean IsOpen ,Context context)
    {
    	Debug.debug("SharePreManager","isopen = " + IsOpen); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putBoolean(IS_OPEN, IsOpen).
       	apply();
       
        Debug.debug("SharePreferences", "save isopen data ok");
    }
    
    public static boolean getHelpIsOpen(Context context)
    {
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	// Defaults to false when the key was never written; a null context throws here too.
       	boolean IsOpen = setting.getBoolean(IS_OPEN, false);
        Debug.debug("SharePreferences", "getConnectedDevIpList isopen data = " + IsOpen);
        return IsOpen;
    }
    
    public static void SaveHelpPreviewOpen(boolean IsOpen ,Context context)
    {
    	if(context == null)
    	{
    		return ;
    	}
    	Debug.debug("SharePreManager","isopen = " + IsOpen); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putBoolean(IS_PREVIEW_OPEN, IsOpen).
       	apply();
       
        Debug.debug("SharePreferences", "save isopen data ok");
    }
    
    public static boolean GetHelpPreviewOpen(Context context)
    {
    	// A null context returns false without touching preferences.
    	boolean IsOpen = false;
    	if(context == null)
    	{
    		return IsOpen;
    	}
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	IsOpen = setting.getBoolean(IS_PREVIEW_OPEN, false);
        Debug.debug("SharePreferences", "getConnectedDevIpList isopen data = " + IsOpen);
        return IsOpen;
    }
    
    public static void SaveAppinfo(AppInfo Appinfo ,Context context)
    {
    	if(Appinfo ==null || context == null)
    	{
    		return ;
    	}
    	Debug.debug("SharePreManager","Appinfo = " + Appinfo); 
    	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
    	// Both version strings go through one editor chain, so they are applied together as a
    	// single change.
    	setting.edit().
    	putString(APP_NAME, Appinfo.getVersionName()).
    	putString(APP_CODE, Appinfo.getVersionCode()).
    	apply();
    
    	Debug.debug("SharePreferences", "save Appinfo data ok");
    }
    
    public static AppInfo GetAppinfo(Context context)
    {
    	if(context == null)
    	{
    		return null;
    	}
    	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
    	// A non-null context always gets a new AppInfo; if nothing was saved, both fields are
    	// empty strings rather than null.
    	AppInfo Appinfo = new AppInfo();
    	Appinfo.setVersionName(setting.getString(APP_NAME, ""));
    	Appinfo.setVersionCode(setting.getString(APP_CODE, ""));
    	return Appinfo;
    }
    
    public static void Savedownload(boolean IsDownload ,Context context)
    {
    	if(context == null)
    	{
    		return ;
    	}
    	Debug.debug("SharePreManager","IsDownload = " + IsDownload); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putBoolean(DOWNLOAD, IsDownload).
       	apply();
       
        Debug.debug("SharePreferences", "save IsDownload data ok");
    }
    
    public static boolean GetIsDownload(Context context)
    {
    	boolean IsDownload = false;
    	if(context == null)
    	{
    		return IsDownload;
    	}
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	
       	IsDownload = setting.getBoolean(DOWNLOAD, false);
        Debug.debug("SharePreferences", "getConnectedDevIpList IsDownload data = " + IsDownload);
        return IsDownload;
    }
    
    public static void Saveshare(boolean share ,Context context)
    {
    	if(context == null)
    	{
    		return ;
    	}
    	Debug.debug("SharePreManager","share = " + share); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putBoolean(SHARE, share).
       	apply();
       
        Debug.debug("SharePreferences", "save share data ok");
    }
    
    public static boolean GetIsshare(Context context)
    {
    	boolean share = false;
    	if(context == null)
    	{
    		return share;
    	}
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	// Defaults to true, so sharing counts as on until Saveshare(false) is stored, though a
       	// null context returns false.
       	share = setting.getBoolean(SHARE, true);
        Debug.debug("SharePreferences", "getConnectedDevIpList share data = " + share);
        return share;
    }
    
    public static void SaveAutoConnect(boolean auto ,Context context)
    {
    	if(context == null)
    	{
    		return ;
    	}
    	Debug.debug("SharePreManager","auto = " + auto); 
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	setting.edit().
       	putBoolean(AUTO_CONNECT, auto).
       	apply();
       
        Debug.debug("SharePreferences", "save share data ok");
    }
    
    public static boolean GetAutoConnect(Context context)
    {
    	boolean auto = false;
    	if(context == null)
    	{
    		return auto;
    	}
       	SharedPreferences setting = context.getSharedPreferences(BESTV_ID_INFOS,
                Context.MODE_PRIVATE);
       	
       	// Auto-connect likewise defaults to true if it was never saved, but a null context returns
       	// false.
       	auto = setting.getBoolean(AUTO_CONNECT, true);
        Debug.debug("SharePreferences", "getConnectedDevIpList auto data = " + auto);
        return auto;
    }
    
}
