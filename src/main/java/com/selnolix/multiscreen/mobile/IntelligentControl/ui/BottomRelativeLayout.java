/*
 * A bottom tab bar that turns a touch released over either of two tab images into starting one of
 * two activities. On its first touch it finds the two tab ImageViews in the hosting activity,
 * gives them click listeners and records their on-screen rectangles. Later touches are hit-tested
 * against those rectangles using raw screen coordinates. The current tab id is kept in a static
 * field that all instances share, and recallInit sets it for the page being shown. Touching the
 * tab that is already current therefore starts nothing.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.RemoteIRActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;

public class BottomRelativeLayout extends RelativeLayout
implements View.OnTouchListener,GestureDetector.OnGestureListener {
	private final static String LOG_TAG = "BottomRelativeLayout";

	private ImageView moveImg=null;
	private ImageView tab1Img=null;
	private ImageView tab2Img=null;
	private RelativeLayout subLayout1;
	private RelativeLayout subLayout2;

	private Activity context=null;
	private boolean init_tag=false;

	private Bitmap mIconSeletor;
	private Bitmap mIconTab1Down;
	private Bitmap mIconTab2Down;

	private Bitmap mIconTab1Up;
	private Bitmap mIconTab2Up;

	private Bitmap mIconTab1Ch;
	private Bitmap mIconTab2Ch;

	private View onDownView= null;

	/**
	 * View id of the current tab, or 0 for none; it is static, so a bar created in a newly started
	 * activity sees the value left by the previous one until recallInit replaces it.
	 */
	private static int curDownImgIndex= 0;
	/**
	 * Tab id that was current before the latest jump request; it is overwritten on every
	 * toJumpOtherActivity call, even when no activity is started.
	 */
	public static int lastWindowIndex=0;
	private Intent[] intents=null;
	/**
	 * Size of the intents array; only slots 1 (tab1) and 2 (tab2) receive a target class and the
	 * rest stay null.
	 */
	private int numberIntent=4;

	private BottomRelativeLayout bottom=null;

	/**
	 * Recycles only a bitmap that is non-null and not yet recycled, so calling it twice on the
	 * same bitmap does nothing the second time.
	 */
	private void freeBitmap(final Bitmap IconSeletor) {
		if (IconSeletor != null && !IconSeletor.isRecycled()){
			IconSeletor.recycle();			
		}
	}; 
	
	protected void finalize() {
		context = null;
		bottom = null;		
	}

	public BottomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setOnTouchListener(this);

		// The cast requires the layout to be inflated with an Activity context; any other Context
		// throws ClassCastException here.
		this.context = (Activity) context;
		initRes();

		intents=new Intent[numberIntent];
		for(int i=0;i<numberIntent;i++){
			intents[i] = new Intent();
			if (1 == i) {
				intents[i].setClass(this.context,RemoteIRActivity.class);
			} else if (2 == i) {
				intents[i].setClass(this.context,tvInput.class);
			} else {
				intents[i] = null;
			}
		}		
		bottom=this;
	}

	/**
	 * Pass the tab id of the page being shown; 0 leaves every tab image unchanged. For R.id.tab1
	 * or R.id.tab2, that tab shows its "Ch" bitmap.
	 */
	public void recallInit(int pageNO){
		subLayout1 = null;
		subLayout2 = null;
		subLayout1 = (RelativeLayout) findViewById(R.id.bottom_layout1);
		subLayout2 = (RelativeLayout) findViewById(R.id.bottom_layout2);
		curDownImgIndex = pageNO;
		if (0 != curDownImgIndex) {
			ImageView temp = (ImageView) context.findViewById(curDownImgIndex);
			if (temp != null) {
				switch (curDownImgIndex){
				case R.id.tab1:
					temp.setImageBitmap(mIconTab1Ch);
					temp.invalidate();
					break;
				case R.id.tab2:
					temp.setImageBitmap(mIconTab2Ch);
					temp.invalidate();
					break;
				}   
			}
		}
	}

	public Rect rt_1=new Rect();
	public Rect rt_2=new Rect();
	/**
	 * Must run after the tab images have been laid out, because zero sizes give empty rectangles.
	 * Screen coordinates match getRawX/getRawY, so a tab at (0,1700) sized 540x200 gives the
	 * rectangle (0,1700)-(540,1900).
	 */
	public void initImagePos(){
		int[] location1=new int[2];
		tab1Img.getLocationOnScreen(location1);
		
		rt_1.left=location1[0];
		rt_1.top=location1[1];
		rt_1.right=location1[0]+tab1Img.getWidth();
		rt_1.bottom=location1[1]+tab1Img.getHeight();
		
		int[] location2=new int[2];
		tab2Img.getLocationOnScreen(location2);
		
		rt_2.left=location2[0];
		rt_2.top=location2[1];
		rt_2.right=location2[0]+tab2Img.getWidth();
		rt_2.bottom=location2[1]+tab2Img.getHeight();
	}
	
	/**
	 * Returns R.id.tab1, R.id.tab2 or -1. Where the rectangles overlap, tab1 wins because it is
	 * checked first. Rect.contains excludes the right and bottom edges.
	 */
	private int dealPosInfo(int x,int y){
		if(rt_1.contains(x, y)){
			return R.id.tab1;
		}
		if(rt_2.contains(x, y)){
			return R.id.tab2;
		}
		
		return -1;
	}
	
	/**
	 * Same hit test as dealPosInfo, but it returns the matching sub-layout and falls back to this
	 * bar.
	 */
	private View dealPosView(int x,int y){
		if(rt_1.contains(x, y)){
			return subLayout1;
		}
		if(rt_2.contains(x, y)){
			return subLayout2;
		}

		return this;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Relies on onDownView, which onTouch sets; before any touch has been handled, the event
		// is not consumed.
		if(e==null||onDownView==null){
			return false;
		}
		
		Log.e(LOG_TAG, "onDown: "+e.getAction()+" "+onDownView.getId());
		
		int rt=dealPosInfo((int)e.getRawX(),(int)e.getRawY());
		switch(rt){
		case R.id.tab1:
			toJumpOtherActivity(R.id.tab1);
			break;
		case R.id.tab2:
			toJumpOtherActivity(R.id.tab2);
			break;
		}

		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e(LOG_TAG, "onTouch: "+event.getAction()+" "+v.getId());
		// Lookup is deferred to the first touch so the tab images exist and are laid out. Their
		// rectangles are measured only this once and are not refreshed if the bar moves later.
		if(false==init_tag){
			tab1Img = (ImageView) context.findViewById(R.id.tab1);
			tab2Img = (ImageView) context.findViewById(R.id.tab2);
			
			tab1Img.setOnClickListener(onClickListener);
			tab2Img.setOnClickListener(onClickListener);
			initImagePos();
			init_tag=true;
		}

		onDownView=dealPosView((int)event.getRawX(),(int)event.getRawY());

		int rt=0;
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;		
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Only a release triggers a jump, and a secondary pointer's release counts too. A
			// release outside both tabs yields -1 and does nothing.
			rt=dealPosInfo((int)event.getRawX(),(int)event.getRawY());
			switch(rt){
			case R.id.tab1:
				toJumpOtherActivity(R.id.tab1);
				break;
			case R.id.tab2:
				toJumpOtherActivity(R.id.tab2);
				break;
		}
			
			break;
	}
		// Consuming every event keeps later events of the same gesture coming to this listener.
		return true;
  }

	// 初始化图片信息
	private void initRes() {
		// Loads three bitmaps for each tab: Down and Up are used by toSetSelectState, and Ch by
		// recallInit.
		mIconTab1Down = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_remote_1);
		mIconTab2Down = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_input_1);
		mIconTab1Up = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_remote_0);
		mIconTab2Up = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_input_0);
		mIconTab1Ch = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_remote_2);
		mIconTab2Ch = BitmapFactory.decodeResource(context.getResources(), R.drawable.tv_input_2);
	}

	/**
	 * Restarts the activity for the current tab without changing any state and without the slide
	 * animation.
	 */
	public void toJumpActivity() {
		switch (curDownImgIndex) {
		case R.id.tab1:
			context.startActivity(intents[1]);
			break;
		case R.id.tab2:
			context.startActivity(intents[2]);
			break;
		}
	}

	private OnClickListener onClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on a tab image go through the same jump logic, keyed by the clicked view's
			// id.
			Log.e(LOG_TAG, "onClickListener v id: "+v.getId());
			
			toJumpOtherActivity(v.getId());
		}
	};

	// 切换到其他界面，并带滑动切换效果
	private void toJumpOtherActivity(final int index){
		// The activity and the slide transition happen only when the target differs from the
		// current tab. An id other than tab1 or tab2 still becomes current and still triggers the
		// transition call, but starts no activity.
		lastWindowIndex =curDownImgIndex;
		if( curDownImgIndex != index){
			curDownImgIndex = index;
			switch (index) {
			case R.id.tab1:
				context.startActivity(intents[1]);
				break;
			case R.id.tab2:
				context.startActivity(intents[2]);
				break;
			}
	
			//当两个界面的Index不一致时才进行切换动画，否则不进行动画处理
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Does nothing until the first touch has found the tab images. It then resets the old current
	 * tab to its Up bitmap, shows the new one in its Down bitmap and makes the new one current.
	 */
	private void toSetSelectState(final int index) {
		if (false == init_tag)
			return;

		switch (curDownImgIndex) {
		case R.id.tab1:
			tab1Img.setImageBitmap(mIconTab1Up);
			break;
		case R.id.tab2:
			tab2Img.setImageBitmap(mIconTab2Up);
			break;
		}

		switch (index) {
		case R.id.tab1:
			tab1Img.setImageBitmap(mIconTab1Down);
			tab1Img.invalidate();
			break;
		case R.id.tab2:
			tab2Img.setImageBitmap(mIconTab2Down);
			tab2Img.invalidate();
			break;
		}

		curDownImgIndex= index;
	}
}
