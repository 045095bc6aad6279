/*
 * Sends media-share control packets to a connected receiver through the shared
 * MultiServiceManager.multiService, and keeps a small local record of media type, play state and
 * current file. Each sending method follows the same path. It returns quietly if the service is
 * null or isDevConnect() reports no link. Otherwise it builds a protocol packet, allocates a byte
 * array of sizeOf() bytes, lets format() fill it, and hands the array to sendCtrCmd(). A
 * RemoteException is printed and swallowed, so callers get no signal that a send failed. The type,
 * state and file fields belong to each instance, while isPlug is static and shared by all
 * instances.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.os.RemoteException;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.protocol.AKeyPacket;
import com.selnolix.multiscreen.mobile.protocol.ARCChar;
import com.selnolix.multiscreen.mobile.protocol.Exit;
import com.selnolix.multiscreen.mobile.protocol.Login;
import com.selnolix.multiscreen.mobile.protocol.MediaShare;
import com.selnolix.multiscreen.mobile.protocol.PlayFile;
import com.selnolix.multiscreen.mobile.protocol.PlayResume;
import com.selnolix.multiscreen.mobile.protocol.RequestBusiness;
import com.selnolix.multiscreen.mobile.protocol.ResquestPlayResume;
import com.selnolix.multiscreen.mobile.protocol.Seek;
import com.selnolix.multiscreen.mobile.protocol.Statistics;
import com.selnolix.multiscreen.mobile.protocol.Stop;

import java.io.UnsupportedEncodingException;

/**
 * @Description: 定义播放状态标志
 */
public class MediaControl
{
   //当前播放的类型：包括图片、音频、视频、乐播
    public static int MEIDA_PHOTO = 0;
    /**
     * These type codes are non-final statics, so other code can reassign them; m_type compares
     * against whatever value they hold at that moment.
     */
    public static int MEIDA_MUSIC = 1;
    public static int MEIDA_VIDEO = 2;
    public static int MEIDA_BESTV = 3;
    /**
     * Shared by every instance and written only by setIsPlug here; playFile and playResume take
     * their own isPlug parameter, which hides this field inside those methods.
     */
    public static int isPlug = 0;

    //当前播放状态标志，包括开始、停止、暂停、继续播放等
    public final static int PLAY_ERROR = 0;
    public final static int PLAY_START = 1; 
    public final static int PLAY_STOP = 2;
    public final static int PLAY_PAUSE = 3;
    public final static int PLAY_PRE = 4;
    public final static int PLAY_EXIT = 5;
    public final static int PLAY_RESUMSE = 6;

    
    /**
     * These three states carry on the same numbering as the play states above, but no method in
     * this class sets them.
     */
    public final static int PLAY_SYNC = 7;
    public final static int PLAY_RESUMSE_PLAY = 8;
    public final static int PLAY_SWITCH_PLAYER = 9;
    
    /**
     * These flags share the value 0 with PLAY_ERROR and otherwise sit in a separate range (20 to
     * 22); nothing in this class reads them.
     */
    public final static int DEFAULT_FLAG = 0;
    public final static int MEDIA_FLAG = 20;
    public final static int PLUG_FLAG = 21;
    public final static int MOBILE_FLAG = 22;



    /**
     * A new instance starts as a stopped photo; only the setters, playAndpause and the quit/exit
     * methods change these two fields.
     */
    private int m_type = MEIDA_PHOTO; 
    private int m_state = PLAY_STOP;
    public void setMediaType(int type){m_type = type;}
    public int getMediaType(){return m_type;}
    public void setPlayState(int state){m_state = state;}
    public int getPlayState(){return m_state;}
    
    private String m_fileUrl;
    private int m_fileSize;
    /**
     * Only records the file locally and sends nothing; playFile does not update these fields, so
     * callers must keep the two in step themselves.
     */
    public void setCurrPlayFile(String LocalUrl, int size)
    {
    	m_fileUrl = LocalUrl;
    	m_fileSize = size;
    }
    public String getCurrPlayUrl(){return m_fileUrl;}
    public int getCurrPlaySize(){return m_fileSize;}
    
    //进入媒体分享模块控制
    public void startShare() 
	{
    	// MediaShare is sent with no data set, so the packet is only its fixed contents.
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
           	   // The connection check sits inside the try because isDevConnect is itself a remote
           	   // call that can throw RemoteException.
           	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
               MediaShare ms = new MediaShare();
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
	}    
    
    //文件URL控制
    public void playFile(String LocalUrl, int filesize, int isPlug, String subTitle) 
    {
    	// A null URL sends nothing, and a size of zero or below also sends nothing, through the
    	// filesize check below.
    	if(LocalUrl == null){return;}
    	if(filesize > 0) 
    	{
    		if(MultiServiceManager.multiService != null)
	        {
	           try 
	           {
	           	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
	               PlayFile ms = null;  
				try {
					// The packet is sized by the URL's UTF-8 byte count, not its character count:
					// "a/视频.mp4" has 8 characters but 12 bytes, because each of the two Chinese
					// characters takes 3 bytes.
					ms = new PlayFile(LocalUrl.getBytes("UTF-8").length);   
				   }
				   catch (UnsupportedEncodingException e1)
				   {
					e1.printStackTrace();
				   }  
	               // isPlug here is the method parameter, not the static field set by setIsPlug.
	               ms.SetData(filesize, isPlug, LocalUrl, subTitle);
	               byte [] buf = new byte[ms.sizeOf()];
	               ms.format(buf);
	               MultiServiceManager.multiService.sendCtrCmd(buf);
	               Debug.debug("mediacontrol","URL: "+ ms.printf(buf)+"|");
	           } 
	           catch (RemoteException e) {e.printStackTrace();}
	       }
    	}
	}
    
    //音量控制：加 TYPE=0X0073
    public void  volAdd() 
	{
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   ARCChar ms = new ARCChar();
        	   // Volume, zoom and rotation all use the same ARCChar packet; only the short code
        	   // passed to SetData differs between these methods.
        	   ms.SetData((short)0x0073);  
               
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
	}
    
    //音量控制：减 TYPE=0X0072
    public void volReduce() 
	{
    	if(MultiServiceManager.multiService != null)
    	{
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   ARCChar ms = new ARCChar();           	
        	   ms.SetData((short)0x0072);
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);  
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
	} 

    //放大 TYPE=0X018E
    public void zoomIn() 
	{
    	if(MultiServiceManager.multiService != null)
    	{
	        try 
	        {
	        	 if(!MultiServiceManager.multiService.isDevConnect()){return;}
	             ARCChar ms = new ARCChar();            	
	             // Same ARCChar pattern as the volume methods, with the zoom or rotation code
	             // named in the comment above each method.
	             ms.SetData((short)0x018E);
	             byte [] buf = new byte[ms.sizeOf()];
	             ms.format(buf);
	             MultiServiceManager.multiService.sendCtrCmd(buf);
	        } 
	        catch (RemoteException e) {e.printStackTrace();}
    	}
	}   
    
    //缩小 TYPE=0X018F
    public void  zoomOut() 
	{
    	if(MultiServiceManager.multiService != null)
    	{
	       try 
	       {
	           if(!MultiServiceManager.multiService.isDevConnect()){return;}
	           ARCChar ms = new ARCChar(); 	
	           ms.SetData((short)0x018F);
	           byte [] buf = new byte[ms.sizeOf()];
	           ms.format(buf); 
	           MultiServiceManager.multiService.sendCtrCmd(buf);
	       }
	       catch (RemoteException e) {e.printStackTrace();}
    	}
	}   
    
    //左旋转 TYPE=0X0191
    public void  leftRotation() 
	{
    	if(MultiServiceManager.multiService != null)
    	{
	        try 
	        {
	            if(!MultiServiceManager.multiService.isDevConnect()){return;}
	            ARCChar ms = new ARCChar();         
	            ms.SetData((short)0x0191);
	            byte [] buf = new byte[ms.sizeOf()];
	            ms.format(buf);
	            MultiServiceManager.multiService.sendCtrCmd(buf);
	        }
	        catch (RemoteException e) {e.printStackTrace();}
    	}
	}   
    
       //右旋转 TYPE=0X0190
    public void  rightRotation() 
	{
    	if(MultiServiceManager.multiService != null)
    	{
	        try 
	        {
	            if(!MultiServiceManager.multiService.isDevConnect()){return;}
	            ARCChar ms = new ARCChar();            	
	            ms.SetData((short)0x0190);
	            byte [] buf = new byte[ms.sizeOf()];
	            ms.format(buf);
	            MultiServiceManager.multiService.sendCtrCmd(buf);
	        } 
	        catch (RemoteException e) {e.printStackTrace();}
    	}
	}
    
    //开始播放或暂停播放音频和视频
    public void  playAndpause() 
	{
    	if(MultiServiceManager.multiService != null)
        {
    		 // The state becomes PLAY_PAUSE before the connection check, so it changes even when
    		 // nothing is sent, and it never switches back to PLAY_START here, even though the
    		 // same key is used to resume.
    		 setPlayState(PLAY_PAUSE);
           try 
           {
           	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
               AKeyPacket ms = new AKeyPacket();
               // AKeyPacket takes an int key code; this class uses 0x42 here, 0x43 for forward,
               // 0x41 for backward and 0x44 for bestv_quit.
               ms.SetData(0x42);            	
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
	}
    
    /**********************************************乐播*****************************************************/
    
	public void  loginBestv()
	{
		if(MultiServiceManager.multiService != null)
	    {
	       try 
	       {
	            if(!MultiServiceManager.multiService.isDevConnect()){return;}
	            // Login is sent with no data set, and the formatted buffer is written to the log
	            // at error level after sending.
	            Login ms = new Login();

	            byte [] buf = new byte[ms.sizeOf()];
	            ms.format(buf);
	            MultiServiceManager.multiService.sendCtrCmd(buf);
	            Log.e("mediactr","Login: "+ms.printf(buf));
           } 
           catch (RemoteException e) {e.printStackTrace();}
		}
	}
    
    //快进
    public void  forward() 
	{
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   AKeyPacket ms = new AKeyPacket();
        	   ms.SetData(0x43);
        	   byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
        }
	}
    
    //快退
    public void  backward() 
	{
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   AKeyPacket ms = new AKeyPacket();
        	   ms.SetData(0x41);            	
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
        }
	}

    
    //乐播视频退出
    public void bestv_quit() 
	{
    	if(MultiServiceManager.multiService != null)
        {
    		// PLAY_EXIT is recorded only when the service object exists, but before the connection
    		// check, so it is recorded even when the device is not connected.
    		setPlayState(PLAY_EXIT);
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   AKeyPacket ms = new AKeyPacket();
        	   ms.SetData(0x44);            	
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
  
       }
	}
	
	/**********************************************乐播结束*****************************************************/
    
    
    //退出当前播放的音频或者视频
    public void media_quit() 
	{
    	if(MultiServiceManager.multiService != null)
        {
    		// Same order as bestv_quit: the state changes to PLAY_EXIT whenever the service is
    		// non-null, whether or not the Stop packet goes out.
    		setPlayState(PLAY_EXIT);
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
               Stop ms = new Stop();
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
  
       }
	}
    
    //退出媒体分享功能
    public void media_exit() 
	{
        // Unlike bestv_quit and media_quit, this sets PLAY_EXIT before the null check, so the
        // local state is always PLAY_EXIT after the call.
        setPlayState(PLAY_EXIT);
    	if(MultiServiceManager.multiService != null)
    	{
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
               Exit ms = new Exit();
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
		}
	}
    
    //跳转到指定的时间点开始播放音频和视频
    public void playSeek(int seekTime) 
	{
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
               Seek ms = new Seek();
               // seekTime goes to Seek unchanged; this class does not check its range or unit.
               ms.SetData(seekTime);
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               Log.v("MediaControl", "playSeek: " + ms.printf(buf));
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
        }
	}
	
	public void sendService(int ServiceType)
    {
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   Statistics sta = new Statistics();
        	   // The cast to short keeps only the low 16 bits, so 65537 is sent as 1; the second
        	   // field is always 1.
        	   sta.SetData((short)ServiceType, (short)0x00001);
               byte [] buf = new byte[sta.sizeOf()];
               sta.format(buf);
               Log.v("MediaControl", "ServiceType: " + sta.printf(buf));
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
    }
	
	/**
	 * Writes the static isPlug, so the new value is seen by every MediaControl instance.
	 */
	public void setIsPlug(int is)
	{
		isPlug = is;
	}
	
	public void playResume(int filesize, int isPlug, int playTime, String LocalUrl, String LrcUrl) 
    {
    	if(MultiServiceManager.multiService != null)
        {
           try 
           {
        	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
        	   PlayResume ms = null;
    			// LocalUrl has no null check before getBytes, so callers must pass a non-null URL;
    			// if the encoding is unavailable the method returns without sending.
    			try
    			{ms = new PlayResume(LocalUrl.getBytes("UTF-8").length);} 
    			catch (UnsupportedEncodingException e1)
    			{e1.printStackTrace();return;}                
               // The packet size comes from the URL length alone, and the lyric URL is handed to
               // SetData along with the rest.
               ms.SetData(filesize, isPlug, playTime, LocalUrl, LrcUrl);
               byte [] buf = new byte[ms.sizeOf()];
               ms.format(buf);
               Log.v("MediaControl", "playSeekto: " + ms.printf(buf));
               MultiServiceManager.multiService.sendCtrCmd(buf);
           } 
           catch (RemoteException e) {e.printStackTrace();}
       }
	}
	
	public void requestPlayResume()
	{
		if(MultiServiceManager.multiService != null)
	    {
	       try 
	       {
	    	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
	    	   // The resume request and the business request below are fixed packets with no data,
	    	   // built and sent the same way as Exit.
	    	   ResquestPlayResume ms = new ResquestPlayResume();
	           byte [] buf = new byte[ms.sizeOf()];
	           ms.format(buf);
	           MultiServiceManager.multiService.sendCtrCmd(buf);
	       } 
	       catch (RemoteException e) {e.printStackTrace();}
		}
	}
	
	public void requestBusiness()
	{
		if(MultiServiceManager.multiService != null)
	    {
	       try 
	       {
	    	   if(!MultiServiceManager.multiService.isDevConnect()){return;}
	    	   RequestBusiness ms = new RequestBusiness();
	           byte [] buf = new byte[ms.sizeOf()];
	           ms.format(buf);
	           MultiServiceManager.multiService.sendCtrCmd(buf);
	       } 
	       catch (RemoteException e) {e.printStackTrace();}
		}
	}
    
}
