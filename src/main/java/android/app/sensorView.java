/*
 * A transparent SurfaceView placed on top, redrawn by a background thread at most every 40 ms
 * while its surface exists. Each frame draws up to five long-press marks from a static cache, up
 * to three touch markers, and a ball. The marks come from notifyLongPress and clearLongPressCache
 * empties them. The touch markers come from notifyTouchPoint and are wiped after every frame, so
 * each call shows once. The ball is moved by accelerometer values passed to onSensorChanged, and
 * ShakeListener.imgIndex picks its image. The caches and markers are static, so every instance
 * shares them.
 */
package android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.floatPoint;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.ShPfDB;

import dorviro.log.CLog;

public class sensorView extends SurfaceView implements 
SurfaceHolder.Callback,Runnable,SensorEventListener{

	private final static String LOG_TAG = "sensorView";
	/**
	 * Minimum frame period in ms; run() waits until more than 40 ms have passed, giving at most 25
	 * frames a second.
	 */
	public static final int TIME_IN_FRAME=40;

	private Activity m_context=null;
	Paint mPaint= null;
	Paint mTextPaint = null;
	SurfaceHolder mSurfaceHolder = null;
	boolean mRunning=false;
	Canvas mCanvas = null;
	/**
	 * Keeps the render loop going; set in surfaceCreated and cleared in surfaceDestroyed.
	 */
	boolean mIsRunning = false ;
	//================================================ball
	private SensorManager mSensorMgr=null;
	Sensor mSensor=null;
	int mScreenWidth=0, 
	mScreenHeight=0;
	/**
	 * Largest ball position that keeps the bitmap on screen. It stays 0 until surfaceCreated,
	 * which pins the ball at (0,0).
	 */
	private int mScreenBallWidth=0, 
	mScreenBallHeight=0;
	/**
	 * The constructor loads only slots 0 and 1.
	 */
	private Bitmap[] mbitmapBall=new Bitmap[SensorMainActivity.imageNumber];

	private float mPosX=200.0f, 
	mPosY=0.0f;
	private float mGX=0.0f, 
	mGY=0.0f, 
	mGZ=0.0f;
	//为了标记长按的按钮的长宽
	static int bt_width = 0;
	static int bt_height = 0;
	private Bitmap bt1_down ;
	private Bitmap bt1_up;
	//为了标记三个多指操作的触点的长宽
	static int touch_width = 0;
	static int touch_height = 0;
	private Bitmap touch_point;

	//================================================long press cache.
	private static final int cacheSize = 5;
	//longPress Draw Cache
	public static Point[] cacheDrawPoint = new Point[cacheSize];
	/**
	 * Loaded from the stored "check" value: "1" enables, "0" disables, anything else leaves the
	 * current setting.
	 */
	public static boolean canDrawTag = false;
	//多指操作cache
	private static floatPoint curPacket1 =new floatPoint(0,0);
	private static floatPoint curPacket2 =new floatPoint(0,0);
	private static floatPoint curPacket3 =new floatPoint(0,0);

	/**
	 * Slot to overwrite next once all five cache slots are filled, cycling 0 to 4.
	 */
	private static int replaceIndex = 0;
	static int x = 0;
	static int y = 0;

	//为true时不再记录长按位置
	public static boolean fixDrawTag = false;

	public sensorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CLog.vLog("sensorView", "sensorView(Context context, AttributeSet attrs) ");
		// The context must be an Activity, or this cast fails.
		m_context=(Activity)context;
		
		//初始化长按标记的开关
		ShPfDB check = new ShPfDB((Activity)context);
		String checktag = check.dbRead("com.selnolix.IntelligentControl", "check");
		if(null != checktag){
			if(checktag.equalsIgnoreCase("1"))
				canDrawTag = true;
			else if(checktag.equalsIgnoreCase("0"))
				canDrawTag = false;
		}
		
		
		// The cache is static, so building a new view also wipes marks recorded for any earlier
		// one.
		for(int i=0; i<cacheDrawPoint.length;i++){
			cacheDrawPoint[i] = new Point(-1,-1);
		}

		setFocusable(true);
		setFocusableInTouchMode(true);

		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback( this );
		mCanvas = new Canvas();

		mPaint = new Paint();
		mPaint.setColor(0xffffffff);

		/*多指同时触摸的标记*/
		touch_point = BitmapFactory.decodeResource(getResources(), R.drawable.sensor_touchpoint);
		touch_width = touch_point.getWidth();
		touch_height = touch_point.getHeight();
		

		for(int i=0; i<SensorMainActivity.imageNumber; i++)
		{
			if(i==0){
				mbitmapBall[i] = BitmapFactory.decodeResource( getResources(),
						R.drawable.sensor_ball_1);
			}
			if(i==1){
				mbitmapBall[i] = BitmapFactory.decodeResource( getResources(),
						R.drawable.sensor_ball_2);
			}
		}
		
		// The mark bitmap's size is kept in statics so marks can be drawn centred on the pressed
		// point.
		bt1_up = BitmapFactory.decodeResource( getResources(),
				R.drawable.sensor_blue_bt0);
		bt_width = bt1_up.getWidth();
		bt_height = bt1_up.getHeight();

		//设置透明背景
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	/**
	 * Slots are checked in order. A point within 100 px of any slot is dropped, and empty slots
	 * hold (-1,-1), so a point near the top-left corner is dropped too. Otherwise the first empty
	 * slot takes the caller's Point object itself. When all five are full, slots are overwritten
	 * in turn: the sixth mark goes to slot 0, the seventh to slot 1.
	 */
	public static void notifyLongPress(Point pos){
		//开关
		if(!canDrawTag || fixDrawTag)
			return;
		for(int i=0;i<cacheDrawPoint.length;i++){
			x = cacheDrawPoint[i].x-pos.x;
			y = cacheDrawPoint[i].y-pos.y;
			//多次点击同一区域，不添加，直到replace
			if(Math.sqrt(x*x+y*y) < 100 ||	//屏幕移动误差
					(cacheDrawPoint[i].x == pos.x &&	//同一点的无效点击
							cacheDrawPoint[i].y == pos.y))
				return;
			// Ignore invalid point.
			if(pos.x < 0 || pos.y < 0 )
				return;
			if(cacheDrawPoint[i].x == -1){
				cacheDrawPoint[i] = pos;
			return;//加完point就返回
			}
		}
		// cache area is full. let's replace point one by another.
		cacheDrawPoint[replaceIndex] = pos;
		replaceIndex++;
		if(replaceIndex == cacheDrawPoint.length)
			replaceIndex = 0;
	}
	//当实验结束或者需要一个全新的起点进行标记时，调用清除缓存
	public static void clearLongPressCache(){
		// Coordinates are reset in place, so Point objects handed to notifyLongPress are changed
		// as well. replaceIndex is not reset.
		for(int i=0;i<cacheDrawPoint.length;i++){
			cacheDrawPoint[i].x = -1;
			cacheDrawPoint[i].y = -1;
		}
		//清理完以后，恢复现场
		fixDrawTag = false;
	}
	
	//得到透传的所有事件
	public static void notifyTouchPoint(MotionEvent event){
		// Only one to three pointers are shown. One pointer uses raw screen coordinates, while
		// several use view-relative getX/getY. Half the marker size is taken off so the marker is
		// centred on the touch.
		int pointCount = event.getPointerCount();
		if(pointCount != 1 && pointCount != 2 && pointCount != 3){
			return;
		}
		if(pointCount == 1){
			curPacket1.x=event.getRawX()-touch_width/2;
			curPacket1.y=event.getRawY()-touch_height/2;
		}else if(pointCount==2){
			curPacket1.x=event.getX(0)-touch_width/2;
			curPacket1.y=event.getY(0)-touch_height/2;
			curPacket2.x=event.getX(1)-touch_width/2;
			curPacket2.y=event.getY(1)-touch_height/2;
		}else if(pointCount==3){
			curPacket1.x=event.getX(0)-touch_width/2;
			curPacket1.y=event.getY(0)-touch_height/2;
			curPacket2.x=event.getX(1)-touch_width/2;
			curPacket2.y=event.getY(1)-touch_height/2;
			curPacket3.x=event.getX(2)-touch_width/2;
			curPacket3.y=event.getY(2)-touch_height/2;
		}
		
		
	}
	/**
	 * Needs a locked canvas; run() supplies it and it is null when locking fails.
	 */
	private void Draw(){

		if(mCanvas != null)
		{
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);//设置透明背景

			for(int i=0;i<cacheDrawPoint.length;i++){
				if(cacheDrawPoint[i].x != -1 )	//不为-1的点为已点击过的点
					mCanvas.drawBitmap(bt1_up, cacheDrawPoint[i].x-bt_width/2, cacheDrawPoint[i].y-bt_height/2, mPaint);
			}
			//画出三个多指操作的触点
			if(curPacket1.x != 0 || curPacket1.y != 0)
				mCanvas.drawBitmap(touch_point, curPacket1.x, curPacket1.y, mPaint);
			if(curPacket2.x != 0 || curPacket2.y != 0)
				mCanvas.drawBitmap(touch_point, curPacket2.x, curPacket2.y, mPaint);
			if(curPacket3.x != 0 || curPacket3.y != 0)
				mCanvas.drawBitmap(touch_point, curPacket3.x, curPacket3.y, mPaint);
			
			//多点操作画过以后，为了下一次可以清除，设为0
			curPacket1.x=0;
			curPacket1.y=0;
			curPacket2.x=0;
			curPacket2.y=0;
			curPacket3.x=0;
			curPacket3.y=0;

			// Any imgIndex other than 0 or 1 draws no ball.
			if(ShakeListener.imgIndex == 0)
				mCanvas.drawBitmap(mbitmapBall[0], mPosX, mPosY, mPaint);
			else if(ShakeListener.imgIndex == 1)
				mCanvas.drawBitmap(mbitmapBall[1], mPosX, mPosY, mPaint);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	/**
	 * The thread starts before the size is read, and Draw does not use the size.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		CLog.vLog(LOG_TAG, "surfaceCreated(SurfaceHolder holder)");

		mIsRunning = true;
		new Thread(this).start();
		mScreenWidth=this.getWidth();
		mScreenHeight=getHeight();

		rect.left = 0;
		rect.top = 0;
		// The shorter side becomes the bottom and the longer the right: a 1080x1920 view gives
		// right 1920, bottom 1080.
		rect.bottom = Math.min(mScreenHeight, mScreenWidth);
		rect.right = Math.max(mScreenHeight, mScreenWidth);

		// Bounds take the width of ball 0 and the height of ball 1.
		mScreenBallWidth=mScreenWidth-mbitmapBall[0].getWidth();
		mScreenBallHeight=mScreenHeight-mbitmapBall[1].getHeight();
	}
	private Rect rect = new Rect();

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends after the frame in progress.
		mIsRunning = false;
	}

	public void run() {
		try{
			while(mIsRunning)
			{
				long startTime = System.currentTimeMillis();
				// lockCanvas can return null when the surface is not ready; Draw then draws
				// nothing and nothing is posted.
				synchronized (mSurfaceHolder) {
					mCanvas = mSurfaceHolder.lockCanvas();
					Draw();
					if( mCanvas != null && mSurfaceHolder != null)
						mSurfaceHolder.unlockCanvasAndPost(mCanvas);
				}

				long endTime = System.currentTimeMillis();
				int diffTime = (int)(endTime - startTime);

				// wait until the frame time has passed
				while( diffTime <= TIME_IN_FRAME ) {
					diffTime = (int)(System.currentTimeMillis() - startTime);
					Thread.yield();
				}
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Forwards each callback to this view's own methods; the constructor registers the view itself
	 * with the holder.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			sensorView.this.surfaceChanged(holder, format, width, height);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			sensorView.this.surfaceCreated(holder);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			sensorView.this.surfaceDestroyed(holder);
		}
	};

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Each event moves the ball by twice values[1] on x and twice values[0] on y. Example:
	 * values[1]=3 and values[0]=-1 move it +6 on x and -2 on y, then both are clamped to the
	 * screen bounds.
	 */
	public void onSensorChanged(SensorEvent event) {
		//================================================ball
		mGX=-event.values[1];  // vertical direction  
		mGY=event.values[0];  
		mGZ=-event.values[2];  
		mPosX=mPosX - mGX*2; // vertical direction 
		mPosY=mPosY + mGY*2;

		// keep the ball inside the screen
		if(mPosX < 0)
			mPosX = 0;
		else if(mPosX > mScreenBallWidth)
			mPosX = mScreenBallWidth;
		if(mPosY < 0)
			mPosY = 0;
		else if(mPosY > mScreenBallHeight)
			mPosY = mScreenBallHeight;
	}
	//================================================ball
	public void onSensorChanged(int sensor, float[] values) {
		// Ignores sensor and maps axes differently from the event overload: x grows by twice
		// values[0] and y shrinks by twice values[1], with the same clamping.
		mGX=-values[0];  // vertical direction  
		mGY=-values[1];  
		mGZ=-values[2];  
		mPosX=mPosX - mGX*2; // vertical direction 
		mPosY=mPosY + mGY*2;
		if(mPosX < 0)
			mPosX = 0;
		else if(mPosX > mScreenBallWidth)
			mPosX = mScreenBallWidth;

		if(mPosY < 0)
			mPosY = 0;
		else if(mPosY > mScreenBallHeight)
			mPosY = mScreenBallHeight;
	}
}
