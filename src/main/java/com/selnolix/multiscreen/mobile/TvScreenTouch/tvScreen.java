/*
 * Plays the connected server's RTSP live stream through LibVLC on a full-screen SurfaceView, then
 * opens GestureAnalyse on top and lets it zoom and pan the picture by posting messages to the
 * static handler. onCreate builds the stream URL and loads LibVLC, and onStart resets the zoom
 * state, restarts playback and launches GestureAnalyse. setSurfaceSize posts to mHandler, whose
 * changeSurfaceSize fits the surface to the display and records the base size (dw, dh) and display
 * size (dw0, dh0). calcSreenRect derives the picture rectangle and centre from those sizes, and
 * the two changeSurfaceView overloads then move that rectangle. The gesture side shares all of
 * this through public static fields, and each redraw publishes the result as GestureAnalyse.rt.
 */
package com.selnolix.multiscreen.mobile.TvScreenTouch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

import org.videolan.vlc.EventManager;
import org.videolan.vlc.LibVLC;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

public class tvScreen extends Activity 
{
	/**
	 * mCurrentSize starts at 0, so changeSurfaceSize uses this best-fit mode unless mCurrentSize
	 * is changed.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	
	/**
	 * Of these message codes, mHandler dispatches only SURFACE_SIZE and SHOW_DIALOG.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SURFACE_SIZE = 3;
	private static final int FADE_OUT_INFO = 4;
	private static final int SHOW_DIALOG = 5;

	private static final String LOG_TAG = "tvScreen";
	
	// 用来消息传输的常量标记
	public static final String  REOPEN = "REOPEN";
	/**
	 * The static handler reads each key with Bundle.getInt, which returns 0 for a missing key, so
	 * a key only selects its branch when it carries the value 1.
	 */
	public static final int REOPENVAL = 1;
	public static final String RECLOSE = "RECLOSE";
	public static final int RECLOSEVAL  = 1;
	/********************************************/
	public static final String REDRAWRATIO = "REDRAWRATIO";
	public static final int REDRAWRATIOVAL = 1;
	public static final String REDRAWOFFET = "REDRAWOFFET";	
	public static final int REDRAWOFFETVAL = 1;
	// 跳转到GestureAnalyse	
	private static  Intent intent = new Intent();	
	/**
	 * Current instance, set in onCreate and onStart and cleared in onDestroy; the static handler
	 * calls into it.
	 */
	public static tvScreen act = null;
	
	// 一些控制参数
	public static boolean palyState = false;
	// tvScreen中的surfaceView的变化度
	public static float ratio= 0.0f;
	/**
	 * allRatio is the linear zoom of the surface against the base size dw x dh, recomputed after
	 * every zoom; ratio is the factor the next REDRAWRATIO applies, where 0 means keep the size.
	 */
	public static float allRatio= 1f;
	public static float defRatio= 1f;
	/**
	 * offet_x/offet_y are the requested pan for the next REDRAWOFFET, and all_offet_x/all_offet_y
	 * are the summed offsets written as the surface's left and top margins.
	 */
	public static int offet_x = 0;
	public static int offet_y = 0;
	public static int all_offet_x = 0;
	public static int all_offet_y = 0;
	public static boolean calcTag = true;
	
	// VLC must play view
    private LibVLC mLibVLC;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    
	private RelativeLayout framelayout = null;
	private boolean loadingTag = false;
	private RelativeLayout SurfaceLayout = null;
		
	/**
	 * onCreate appends the server address and stream path; if no device is connected the URL stays
	 * as the bare scheme.
	 */
	String mMediaUrl = "rtsp://";
	
	//vlc 相关
    private boolean mShowDlg = false;
    /**
     * Selects one of the SURFACE_* layout modes in changeSurfaceSize; it is 0 (best fit) unless
     * changed.
     */
    private int mCurrentSize = 0;   
    
    // for after tv size change
    public static int dw = 0;
    /**
     * dw and dh hold the fitted base size of the surface; zooming never shrinks below it and the
     * zoom quadrant test splits on half of it.
     */
    public static int dh = 0;
    /**
     * pt1 and pt2 are the top-left and bottom-right corners of the shown picture in screen
     * coordinates, kept in step with coordinatesPoint as its centre.
     */
    public static Point pt1 = new Point(0,0);
    public static Point pt2 = new Point(0,0);
    
    
    /********* target change *****************/
    public static Point coordinatesPoint = new Point(0,0);
    public static boolean isNeedMoveCoordinates = true;
    
    /**
     * Entry point for the gesture side: a message's Bundle names one action, and the branches are
     * tested in order, so only the first matching key runs.
     */
    public static final Handler handler = new Handler()
    {
    	private Object lock_obj = new Object();
		public void handleMessage(Message msg) 
		{
			if(msg.getData().getInt(REOPEN) == REOPENVAL)
			{
				Log.v(LOG_TAG,"getInt(REOPEN) == REOPENVAL");
				// Runs the whole onStart again: zoom state is reset, playback restarts and
				// GestureAnalyse is launched once more.
				act.onStart();
			}
			else if(msg.getData().getInt(RECLOSE)==RECLOSEVAL)
			{
				Log.v(LOG_TAG,"getInt(RECLOSE) == RECLOSEVAL");
			}
			else if(msg.getData().getInt(REDRAWRATIO)==REDRAWRATIOVAL)
			{
				Log.e(LOG_TAG,"getInt(REDRAWRATIO) == REDRAWRATIOVAL");
				synchronized(lock_obj)
				{	
					// Uses the static ratio and mFoucs; mFoucs must be set before posting, because
					// changeSurfaceView reads it and then clears it.
					act.changeSurfaceView(ratio, mFoucs);
				}
			}
			else if(msg.getData().getInt(REDRAWOFFET)==REDRAWOFFETVAL)
			{
				Log.e(LOG_TAG,"getInt(REDRAWOFFET) == REDRAWOFFETVAL");
				synchronized(lock_obj)
				{	
					// Pans by the static offet_x/offet_y, which the sender must set before
					// posting.
					act.changeSurfaceView(offet_x, offet_y);
				}
			}
				
			
		}
	};
	
    private static boolean mIsDownload = false;
    public static boolean m_gestureAnsExit = false;
    public static boolean m_noScreen = false;    
    public static boolean m_downloadLib = false;
    public static boolean m_laodLibErr = false;
    public static boolean m_isDownloadLib = false;
    
	/**
	 * Gesture focus point in screen coordinates; consumed and reset to null by each zoom redraw.
	 */
	public static Point mFoucs = null;
	
	/**
	 * Full display width and height, read in changeSurfaceSize and calcSreenRect and used as the
	 * pan limits.
	 */
	public static int dw0 = 0;
	public static int dh0 = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_screen);
        act = this;	    
        
        // 得到流媒体的URL
        try 
        {  
        	// On RemoteException the trace is printed and the URL keeps only its scheme.
        	if (MultiServiceManager.multiService.isDevConnect())
        	{        		
        		mMediaUrl += MultiServiceManager.multiService.getConnSvrIP();   
        		mMediaUrl += ":8554/720x400.live";        		
        	}
        } catch (RemoteException e) 
        {
        	e.printStackTrace();
        }
      
        // VLC init
        initLibVLC();
        // initLibVLC has already run, so surfaceChanged can find mLibVLC once the callback below
        // is registered.
        mSurface = (SurfaceView) findViewById(R.id.player_surface);	     
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.addCallback(mSurfaceCallback);
        mSurface.setKeepScreenOn(true);
        
        // VLC 播放器锁定方向为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Places the video surface above the window's other content.
        mSurface.setZOrderOnTop(true);
        
    }
    
    /**
     * Loads the VLC library and records the load result in the status flags.
     */
    private void initLibVLC() 
    {
		// init
    	m_gestureAnsExit  = false;
        // All status flags are cleared first so they report only this load attempt.
        m_noScreen = false;    
        m_downloadLib = false;
        m_laodLibErr = false;
        m_isDownloadLib = false;
		
    	try {
			// Each case label states what that loadLibrary result code means; only case 0 creates
			// mLibVLC.
			switch(LibVLC.loadLibrary()){
				case 0: // loaded
				{
					Log.d(LOG_TAG, "LibVLC.getInstance()");	
					// IOMX is selected before getInstance, and the event handler is registered
					// only when the library loaded.
					LibVLC.useIOMX(this);						
					mLibVLC = LibVLC.getInstance();
					EventManager em = EventManager.getInstance();
		            em.addHandler(mEventHandler);		
				}
				break;
				
				case 1: // no screen
					m_noScreen = true;						
				break;
				
				case 2: // library not available
				{
					// With mIsDownload set, a broadcast asks for the library and the load counts
					// as failed; otherwise only m_isDownloadLib is raised.
					if(mIsDownload){
						Intent it = new Intent("com.selnolix.multiscreen.mobile.MultiScreen.download.vlclib");
				    	sendBroadcast(it);
			    	    m_laodLibErr = true;
					}
					else
                        m_isDownloadLib = true;
				}					
				break;
				
				case 3: // library load error
				    m_laodLibErr = true;
				break;
			}		
			
		} catch (LibVlcException e) { 
			// On this exception every flag stays false and mLibVLC stays null, so onStart skips
			// playback.
			e.printStackTrace();
		}
    }
    
    /**
     * Shows a one-button prompt whose button finishes the activity; mHandler's SHOW_DIALOG path
     * uses it.
     */
    public void dialogBox(String msg)
    {
    	AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(getResources().getText(R.string.wifi_prompt_title));
        d.setMessage(msg);
        d.setPositiveButton(getResources().getString(R.string.music_service_start_error_button), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        d.create().show();
    }
    
    /**
     * Public so the static handler's REOPEN branch can call it outside the normal lifecycle.
     */
    public void onStart()
    {
    	Log.d(LOG_TAG, "onStart: ");    	
    	super.onStart();
    	act = this;  
    	// 先初始化控制参数
    	 ratio= 0.0f;
    	 // Zoom and pan state goes back to identity; dw and dh are zeroed so the next
    	 // calcSreenRect reads them again from the layout.
    	 allRatio= 1f;
    	 defRatio= 1f;
    	 offet_x = 0;
    	 offet_y = 0;
    	 all_offet_x = 0;
    	 all_offet_y = 0;
    	 calcTag = true;
    	 dw = 0;
    	 dh = 0;
    	 
    	 if(mLibVLC != null)
    	 {
	    	 // Stopping first makes readMedia start the stream from scratch even if it was already
	    	 // playing.
	    	 mLibVLC.stop();	    	
	    	 mLibVLC.readMedia(mMediaUrl, false);	
	    	 Log.d(LOG_TAG, "start url: " + mMediaUrl);
	    	 palyState = true;
	    	 // Blocks the calling thread for 500 ms before GestureAnalyse is launched.
	    	 SystemClock.sleep(500);
	    	 
	    	 
	    	// 切换到手势识别
			intent.setClass(this,  GestureAnalyse.class);
			// GestureAnalyse is started only when LibVLC loaded; otherwise the activity just stays
			// on screen.
			startActivity(intent);
    	 }	
    }

    @Override
    protected void onStop() 
    {	
    	// Playback stops when the activity is hidden; onStart restarts it.
    	if(mLibVLC != null)
    	{
    		mLibVLC.stop();
	    	Log.d(LOG_TAG, "onStop(): mLibVLC stop ");
    	}
    	palyState = false;
    	super.onStop();
    }
    
    @Override
	protected void onDestroy() 
    {
    	if(mLibVLC != null)
    	{
	    	mLibVLC.stop();
	    	Log.d(LOG_TAG, "onDestroy(): mLibVLC stop ");
    	}
    	// The event handler is removed even if it was never added, which happens when the library
    	// failed to load.
    	EventManager em = EventManager.getInstance();
        em.removeHandler(mEventHandler);
    	act = null;
    	super.onDestroy();
    }  
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        // Re-lays out the surface for the new display with the last known video size.
        setSurfaceSize(mVideoWidth, mVideoHeight);
        super.onConfigurationChanged(newConfig);
    }
   /****************************************************************************
    * VLC画面区域控制机制
    ****************************************************************************/
    
    private int mVideoHeight;
    /**
     * Video dimensions stored by setSurfaceSize and read by every layout method.
     */
    private int mVideoWidth;
	
	/**
	 * The native output follows the surface: attached again with the new size on each change, and
	 * detached when the surface is destroyed.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() 
	{
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) 
        {
        	Log.d("glh", "surfaceChanged() mLibVLC = " + (mLibVLC != null));
        	if (mLibVLC != null) 
            {
            	mLibVLC.attachSurface(surfaceholder.getSurface(), tvScreen.this, width, height);
	        }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) 
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) 
        {
        	Log.d("glh", "surfaceDestroyed(): mLibVLC = " + (mLibVLC != null));
        	if (mLibVLC != null) 
            {
            	mLibVLC.detachSurface();
            }
        }
    };
    
    /**
     * Layout modes handled by changeSurfaceSize; mCurrentSize picks one.
     */
    private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
    
    
    /**
     * Stores the video size and posts SURFACE_SIZE, so the relayout runs on mHandler's thread
     * rather than on the caller's.
     */
    public void setSurfaceSize(int width, int height) 
    {
    	mVideoHeight = height;
    	mVideoWidth = width;
    	
    	Message msg = mHandler.obtainMessage(SURFACE_SIZE);
    	mHandler.sendMessage(msg);
    }

    /**
     * Fits the surface to the display for the current mode. Example in best fit: display 1280x720
     * (dar 1.78), video 720x400 (ar 1.8); dar < ar, so height becomes (int)(1280/1.8) = 711 and
     * width stays 1280.
     */
    private void changeSurfaceSize() 
    {
        // get screen size
        int _dw = getWindowManager().getDefaultDisplay().getWidth();
        int _dh = getWindowManager().getDefaultDisplay().getHeight();
        
        double ar;
        // calculate aspect ratio
        ar = mVideoWidth / (double) mVideoHeight;
        // calculate display aspect ratio
        double dar = _dw / (double) _dh;
    
        // Each case shrinks one side so the other side fills the display; SURFACE_FILL keeps the
        // whole display and SURFACE_ORIGINAL uses the raw video size.
        switch (mCurrentSize) 
        {
        case SURFACE_BEST_FIT:
        	if (dar < ar)
        		_dh = (int) (_dw / ar);
        	else
        		_dw = (int) (_dh * ar);
            break;
            
        case SURFACE_FIT_HORIZONTAL:
        	_dh = (int) (_dw / ar);
            break;
            
        case SURFACE_FIT_VERTICAL:
        	_dw = (int) (_dh * ar);
            break;
            
        case SURFACE_FILL:
        	break;
        case SURFACE_16_9:
            ar = 16.0 / 9.0;
            if (dar < ar)
                _dh = (int) (_dw / ar);
            else
                _dw = (int) (_dh * ar);
            break;
        case SURFACE_4_3:
            ar = 4.0 / 3.0;
            if (dar < ar)
                _dh = (int) (_dw / ar);
            else
                _dw = (int) (_dh * ar);
            break;
        case SURFACE_ORIGINAL:
        	_dh = mVideoHeight;
        	_dw = mVideoWidth;
            break;
        } // switch
        // The buffer keeps the video resolution while the layout params below scale the view.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface
                .getLayoutParams();
        lp.width = _dw;
        lp.height = _dh;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    
        
        // This fitted size becomes the base that zoom limits and allRatio are measured against.
        dw = lp.width;
        dh = lp.height;
        
        // for screen rectangle
        dw0 = getWindowManager().getDefaultDisplay().getWidth();
        // The full display size bounds where the zoomed picture's edges may move.
        dh0 = getWindowManager().getDefaultDisplay().getHeight();
        
        Log.e(LOG_TAG,"changeSurfaceSize  dw "+dw+" dh "+dh+" dw0 "+dw0+" dh0 "+dh0);
    }
    
    
	/**
	 * Zooms by ratio around the static mFoucs point, clamps the move with getFitOffet, updates
	 * margins, centre and allRatio, and publishes the new rectangle.
	 */
	public  void changeSurfaceView(float ratio, Point foucs)
	{
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
	    Log.e(LOG_TAG,"changeSurfaceView1: allRatio "+allRatio+" ratio "+ratio+" lp.width "+lp.width+" lp.height "+lp.height);	 
	    
	    // The offset sign comes from the focus point's quadrant against dw/2, dh/2, and 2/5 of the
	    // summed offset is added to the focus. Example: focus (100,100), no earlier pan, ratio
	    // 1.5, top-left quadrant: offsets are (100*0.5, 100*0.5) = (50, 50).
	    int offet_x;
	    int offet_y;
	    // 暂时只取2/5的偏移
	    //以当前手势的中点为中点做缩放
	    if(mFoucs.x < dw/2 && mFoucs.y < dh/2)
	    {
	    	offet_x = (int) ((mFoucs.x + all_offet_x*2.0/5)*(ratio-1));
	    	offet_y = (int) ((mFoucs.y + all_offet_y*2.0/5)*(ratio-1));
	    }
	    else if(mFoucs.x > dw/2 && mFoucs.y > dh/2)
	    {
	    	offet_x =(int) ((mFoucs.x + all_offet_x*2.0/5)*(-ratio+1));
	    	offet_y =(int) ((mFoucs.y + all_offet_y*2.0/5)*(-ratio+1));
	    }
	    else if(mFoucs.x < dw/2 && mFoucs.y > dh/2)
	    {
	    	offet_x = (int)((mFoucs.x + all_offet_x*2.0/5)*(ratio-1));
	    	offet_y = (int)((mFoucs.y + all_offet_y*2.0/5)*(-ratio+1));
	    }
	    else if(mFoucs.x > dw/2 && mFoucs.y < dh/2)
	    {
	    	offet_x =(int) ((mFoucs.x + all_offet_x*2.0/5)*(-ratio+1));
	    	offet_y = (int)((mFoucs.y + all_offet_y*2.0/5)*(ratio-1));
	    }
	    else
	    {
	    	// Points exactly on a midline land here and get the same signs as the top-left
	    	// quadrant.
	    	offet_x = (int) ((mFoucs.x + all_offet_x*2.0/5)*(ratio-1));
	    	offet_y = (int)((mFoucs.y + all_offet_y*2.0/5)*(ratio-1));
	    }
	    
	    // Cleared so each zoom message needs a new focus point.
	    mFoucs = null;
	    
	    //0.0为不调整尺寸
	    if(ratio > 0){
	    	// A ratio of 0 or below leaves the size unchanged.
	    	lp.width  = (int) (lp.width*ratio);
	    	lp.height = (int) (lp.height*ratio);
	    }
		
	    //  尺寸小于原始大小时，恢复成原始大小且不偏移
	    if((lp.width < dw) || (lp.height < dh))
	    {		    	
		    // Below the base size in either direction, the size goes back to dw x dh and the move
		    // is cancelled.
		    lp.width = dw;
		    lp.height = dh;
		   
	     	offet_x = 0;
	     	offet_y = 0; 
	    }
	    
    	// The candidate rectangle has the new size centred on coordinatesPoint; getFitOffet turns
    	// the requested move into one that keeps the edges past the display edges.
    	Point pt= getFitOffet(offet_x, offet_y, new Point(coordinatesPoint.x - lp.width/2, coordinatesPoint.y - lp.height/2), new Point(coordinatesPoint.x + lp.width/2, coordinatesPoint.y + lp.height/2));
    	all_offet_x += pt.x;
	 	all_offet_y += pt.y;
	 	
	 	// 移动中心点
	 	coordinatesPoint.x += pt.x;
 		coordinatesPoint.y += pt.y;
 		
	 	// Margins are rewritten whenever either axis moved, so they stay in step with all_offet
	 	// and coordinatesPoint.
	 	if (pt.x != 0 || pt.y != 0)
	 		lp.setMargins(all_offet_x, all_offet_y, 0, 0);
	 	//  缩小到接近原始尺寸时，恢复居中
	 	if((allRatio*ratio < 1.1) && (ratio < 1.0))
	 	{	
	 		// Zooming out to less than 1.1 times the base size (the earlier allRatio times this
	 		// ratio) recentres: e.g. 1.2 x 0.9 = 1.08 resets the centre and margins.
	 		Log.e(LOG_TAG,"(allRatio*ratio < 1.1) && (ratio < 1.0)");
		    coordinatesPoint.x = (int) (dw0/2.0);
	    	coordinatesPoint.y = (int) (dh0/2.0);
		    
		    all_offet_x = 0;
     		all_offet_y = 0;
		    
		    lp.setMargins(all_offet_x, all_offet_y, 0, 0);
		    
	 	}
	    
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
        
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
	    int area1 = lp1.width * lp1.height;		   
		// Linear zoom from the area ratio: e.g. 1920x1066 against 1280x711 gives
		// sqrt(2046720/910080), about 1.5.
		allRatio = (float) Math.sqrt( (area1*1.0)/(dw*dh)	);
		Log.e(LOG_TAG,"changeSurfaceView2: allRatio "+allRatio+" ratio "+ratio+" | "+coordinatesPoint.x+"  "+coordinatesPoint.y+
						" |  defRatio "+defRatio);
		 
	    // The corners are rebuilt around the updated centre from the size actually applied.
	    pt1.x  = coordinatesPoint.x - lp1.width/2;
	    pt1.y  = coordinatesPoint.y - lp1.height/2;
	    pt2.x  = coordinatesPoint.x + lp1.width/2;
	    pt2.y  = coordinatesPoint.y + lp1.height/2;
	    
	    
	    GestureAnalyse.rt = null;
	    // Hands the visible rectangle to GestureAnalyse for its hit testing.
	    GestureAnalyse.rt  = new Rect(pt1.x,pt1.y,pt2.x,pt2.y);
	 }
	
	/**
	 * Clamps a requested move of the rectangle pt1..pt2. An off_* value becomes 0 when that edge
	 * would land inside the display; if both edges on one axis would be inside, the whole move is
	 * refused as (0,0).
	 */
	public Point getFitOffet(int offet_x, int offet_y, Point pt1, Point pt2)
	{
		int _offet_x = 0;
    	int _offet_y = 0; 
    	
    	int x1,x2,y1,y2,off_x1,off_y1,off_x2,off_y2;
    	x1=y1=x2=y2=off_x1=off_y1=off_x2=off_y2=-1;
    
    	// Where each edge would land after the requested move.
    	x1 = pt1.x + offet_x;
    	y1 = pt1.y + offet_y;
    	x2 = pt2.x + offet_x;
    	y2 = pt2.y + offet_y;
    	Log.e(LOG_TAG,"aim point: "+x1+" "+y1+"  "+x2+"  "+y2);
				 
		//move up no more than the coordiante
		if(x1 > 0 )
			off_x1 = 0;		
		if(y1 > 0)
			off_y1 = 0;		
		//move to left no more than the coordiante
		if(x2 < dw0 )
			off_x2 = 0;		
		if(y2 < dh0)
			off_y2 = 0;
		
	
		
		// Both edges stay at or beyond the display edges, so the requested offset is kept
		// unchanged.
		if((off_x1 != 0)&&(off_x2 != 0))
		{
			_offet_x = offet_x;
		}
		else if((off_x2 == 0)&&(off_x1 == 0))
		{
			// This return drops the y axis too, even when only x failed.
			Log.e(LOG_TAG,"error: (off_x1 == 0)||(off_x2 == 0)");
			// 超出屏幕的情况不会存在
			return new Point(0,0);
		}
		else if(off_x1 == 0) // pt1超过了左边沿，则使用pt1
		{
			// The left edge would come inside, so the move stops with it exactly at 0. Example:
			// pt1.x -320, pt2.x 1600, dw0 1280, request 400: x1 = 80 > 0, so the offset becomes
			// 320.
			_offet_x = -pt1.x;
		}
		else if(off_x2 == 0) // pt2超过了右边沿,则使用pt2
		{
			// The right edge would come inside, so the move stops with it exactly at dw0.
			_offet_x = -pt2.x+dw0;
		}
		
		
		// Same rules on the vertical axis, against 0 and dh0.
		if((off_y1 != 0)&&(off_y2 != 0))
		{
			_offet_y = offet_y;
		}
		else if((off_y2 == 0)&&(off_y1 == 0))
		{
			Log.e(LOG_TAG,"error: (off_y2 == 0)&&(off_y1 == 0)");
			// 超出屏幕的情况不会存在
			return new Point(0,0);
		}
		else if(off_y1 == 0) // pt1超过了上边沿，则使用pt1
		{
			_offet_y = -pt1.y;
		}
		else if(off_y2 == 0) // pt2超过了下边沿,则使用pt2
		{
			_offet_y = -pt2.y+dh0;
		}
		
		Log.e(LOG_TAG,"last val: "+_offet_x+" "+_offet_y );
		
		return new Point(_offet_x,_offet_y);
	}
	
	/**
	 * Pans the current picture rectangle pt1..pt2 by the requested offset, clamped with the same
	 * edge rules as getFitOffet; if both edges on either axis would come inside the display,
	 * nothing changes.
	 */
	public  void changeSurfaceView(int offet_x, int offet_y)
	{
		int _offet_x = 0;
    	int _offet_y = 0; 
    	
    	// w and h are only logged.
    	int w = pt2.x - pt1.x;
		int h =	pt2.y - pt1.y;
		Log.e(LOG_TAG,"frist pt: "+pt1.x+" "+pt1.y+"  "+pt2.x+"  "+pt2.y+" w "+w+" h "+h);
		
    	int x1,x2,y1,y2,off_x1,off_y1,off_x2,off_y2;
    	x1=y1=x2=y2=off_x1=off_y1=off_x2=off_y2=-1;
    
    	x1 = pt1.x + offet_x;
    	y1 = pt1.y + offet_y;
    	x2 = pt2.x + offet_x;
    	y2 = pt2.y + offet_y;
    	Log.e(LOG_TAG,"aim point: "+x1+" "+y1+"  "+x2+"  "+y2);
				 
		//move up no more than the coordiante
		if(x1 > 0 )
			off_x1 = 0;		
		if(y1 > 0)
			off_y1 = 0;		
		//move to left no more than the coordiante
		if(x2 < dw0 )
			off_x2 = 0;		
		if(y2 < dh0)
			off_y2 = 0;
		
	
		
		// Unlike the zoom path, the corners here are the stored pt1/pt2, and they are moved in
		// place below.
		if((off_x1 != 0)&&(off_x2 != 0))
		{
			_offet_x = offet_x;
		}
		else if((off_x2 == 0)&&(off_x1 == 0))
		{
			// Returns before any state is touched, so the summed offsets, corners and margins stay
			// as they were.
			Log.e(LOG_TAG,"error: (off_x1 == 0)||(off_x2 == 0)");
			// 超出屏幕的情况不会存在
			return;
		}
		else if(off_x1 == 0) // pt1超过了左边沿，则使用pt1
		{
			_offet_x = -pt1.x;
		}
		else if(off_x2 == 0) // pt2超过了右边沿,则使用pt2
		{
			_offet_x = -pt2.x+dw0;
		}
		
		
		if((off_y1 != 0)&&(off_y2 != 0))
		{
			_offet_y = offet_y;
		}
		else if((off_y2 == 0)&&(off_y1 == 0))
		{
			Log.e(LOG_TAG,"error: (off_y2 == 0)&&(off_y1 == 0)");
			// 超出屏幕的情况不会存在
			return;
		}
		else if(off_y1 == 0) // pt1超过了上边沿，则使用pt1
		{
			_offet_y = -pt1.y;
		}
		else if(off_y2 == 0) // pt2超过了下边沿,则使用pt2
		{
			_offet_y = -pt2.y+dh0;
		}
		
		
		
		
		// The summed offset is what the margins show, so corners, centre and margins all move by
		// the same clamped amount.
		all_offet_x += _offet_x;
    	all_offet_y += _offet_y;
		
		
    	pt1.x += _offet_x; 
		pt1.y += _offet_y; 
		pt2.x += _offet_x; 
		pt2.y += _offet_y; 
		
		// 移动坐标点，使得每次移动到画面有效范围内
		coordinatesPoint.x += _offet_x;
		coordinatesPoint.y += _offet_y;
		
    	Log.e(LOG_TAG,"old offet:  "+offet_x+" "+offet_y+" new offet: "+_offet_x+"  "+_offet_y );
    	
    	mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
	    
		// The margins are absolute (the summed offset from the layout origin), not a step from the
		// last position.
		lp.setMargins(all_offet_x, all_offet_y, 0, 0);		
		mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    
        
        // Publishes the moved rectangle to GestureAnalyse.
        GestureAnalyse.rt = null;
		GestureAnalyse.rt  = new Rect(pt1.x,pt1.y,pt2.x,pt2.y);
        
	 }

    /**
     * Runs work posted from setSurfaceSize and dialog requests; other what codes are ignored.
     */
    private final Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	switch (msg.what) 
        	{
	            case SURFACE_SIZE:
	            	changeSurfaceSize();
	            	break;
	            	
	             
	            case SHOW_DIALOG:
	            	dialogBox(getResources().getString(R.string.screen_download));
	               break;
        	} // switch
        } // handleMessage
    };  
    
    /**
     * Builds the largest 640x480-shaped box that fits the display, centres it in a new
     * RelativeLayout and replaces mSurface and mSurfaceHolder with a new SurfaceView inside it.
     */
    private void initSurfaceView()
    {
    	Log.e("glh", "initSurfaceView()");
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int displayHeight = dm.heightPixels;
    	int displayWidth = dm.widthPixels;
    	
    	double radio1 = 0.0;
    	double radio2 = 0.0;
    	
    	// The reference box is 480x640 in portrait and 640x480 in landscape; the smaller scale
    	// factor keeps it inside the display.
    	if(displayHeight > displayWidth)
    	{
    		radio1 = displayWidth/480.0;
    		radio2 = displayHeight/640.0;
    	}
    	else
    	{
    		radio1 = displayWidth/640.0;
    		radio2 = displayHeight/480.0;
    	}
    	
    	double mid = (radio1 > radio2) ? radio2 : radio1;
    	
    	double wide = 640.0*mid;
    	double he = 480.0*mid;
    	
    	// Example, landscape 1280x720: scales are 2.0 and 1.5, mid 1.5, box 960x720, so pt1
    	// (160,0) and pt2 (1120,720).
    	pt1.x = (int) ((displayWidth - wide )/2.0);
    	pt1.y = (int) ((displayHeight - he)/2.0);
    	pt2.x = (int) (pt1.x +  wide);
    	pt2.y = (int) (pt1.y +  he);
    	
    	framelayout.setBackgroundColor(Color.GRAY);
    	RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams((int)wide, (int)he);
    	r.setMargins(pt1.x, pt1.y, 0, 0);
    	SurfaceLayout = new RelativeLayout(this);
    	SurfaceLayout.setLayoutParams(r);
    	SurfaceLayout.setBackgroundColor(Color.TRANSPARENT);
    	
    	if(framelayout != null)
    	{
	    	framelayout.removeAllViews();
	    	framelayout.addView(SurfaceLayout);
	    	framelayout.invalidate();

	    	mSurface = new SurfaceView(this);	    	
	    	mSurface.setId(0x23456);	    	
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.FILL_PARENT);
	    	mSurface.setLayoutParams(params);	
	    	mSurface.requestFocus();
	    	SurfaceLayout.addView(mSurface);
	    	mSurface.setZOrderOnTop(true);	 
	    	mSurface.setBackgroundColor(Color.TRANSPARENT);
	    	
	    	// The new holder replaces the one registered in onCreate.
	    	mSurfaceHolder = mSurface.getHolder();
    	
    	}
    }
    
    /**
     * Sets the picture rectangle, its centre and defRatio from the base surface size, centred on
     * the display.
     */
    public void calcSreenRect()
    {
    	// A base size below 320x240 (including the zeros set in onStart) is read again from the
    	// surface layout and the display.
    	if(dw < 320 || dh < 240)
    	{
    		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
    		dw = lp.width;
        	dh = lp.height;
        	
        	// for screen rectangle
            dw0 = getWindowManager().getDefaultDisplay().getWidth();
            dh0 = getWindowManager().getDefaultDisplay().getHeight();
    	}
    	
    	// Example: display 1280x720, base 1280x711 gives pt1 (0,4) and pt2 (1280,715), since
    	// (720-711)/2 = 4.5 truncates to 4.
    	pt1.x = (int) ((dw0 - dw)/2.0) ;
    	pt1.y = (int) ((dh0 - dh)/2.0) ;
    	pt2.x = pt1.x + dw;
    	pt2.y = pt1.y + dh;
    	
    	// 计算显示区域的中心点
    	coordinatesPoint.x = (int) ((pt2.x + pt1.x)/2.0);
	    coordinatesPoint.y = (int) ((pt2.y + pt1.y)/2.0);
	    
	    // Display area over surface area; 921600/910080 gives about 1.013 for the example above.
	    defRatio = (float) (((dw0*dh0)*1.0)/(dw*dh));
    }
    
    /*********************************************************************
     * local class
     *********************************************************************/
    
    /**
     * Handle libvlc asynchronous events
     */
    private final Handler mEventHandler = new VideoPlayerEventHandler(this);

    /**
     * Receives LibVLC events through a weak reference so a pending event does not keep a finished
     * activity alive.
     */
    private class VideoPlayerEventHandler extends WeakHandler<tvScreen> 
    {
        public VideoPlayerEventHandler(tvScreen owner) 
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            tvScreen activity = getOwner();
            if(activity == null) // WeakReference could be GC'ed early
                return;

            // Each code is identified by the text logged for it; codes not listed are only logged.
            switch (msg.getData().getInt("event")) 
            {
                case 260:
                    Log.i(LOG_TAG, "MediaPlayerPlaying");
                    break;
                    
                case 261:
                    Log.i(LOG_TAG, "MediaPlayerPaused");
                    break;
                    
                case 274:
                    Log.i(LOG_TAG, "MediaPlayerVout");
                    break;
                case 262:
                case 265:
                case 266:
                    Log.i(LOG_TAG, "MediaPlayerEncounteredError");
                    // If GestureAnalyse is running it is told with message 10; otherwise
                    // m_gestureAnsExit records the error.
                    if (GestureAnalyse.act != null)
                    {
                    	GestureAnalyse.act.handler.sendEmptyMessage(10);	// 显示出错画面
                    }
                    else
                    	m_gestureAnsExit = true;
                    break;

                default:
                    Log.e(LOG_TAG, "Event not handled");
                    break;
            }
        }
    };
}
