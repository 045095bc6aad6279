/*
 * Shows a full-screen picture viewer in which page changes, pinch zoom, button zoom, rotation and
 * panning all act on the selected PlugImageView. Selecting a cell one step away moves the shared
 * PlugPhotoActivity.mPosition and re-centres the adapter. It then posts a message so the activity
 * loads that picture, updates the picture's name and, while TV sharing is on, sends the file to
 * the TV. On each drag, touch handling decides whether to pan an enlarged picture or let Gallery
 * scroll on to the next one. InitAdapter must run before the first selection, because the listener
 * reads m_adapter and m_imageList.
 */
package com.selnolix.multiscreen.mobile.plug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.selnolix.multiscreen.mobile.Device.media.Image;

import java.util.ArrayList;

public class PlugImageGallery extends Gallery {
	
	private Context context;
	private GestureDetector gestureScanner;
	private PlugImageView m_imageView;
	public MyHandler myHandler = null;
	PlugImageAdapter m_adapter = null;
	private ArrayList<Image> m_imageList = null;
	//用于记录缩放比步长
	private int zoomCount = 0;

	/**
	 * Posted after each selection; it only forwards message 1, so the activity's loadImage runs
	 * with whatever mPosition holds when the handler gets to it.
	 */
	Runnable loading = new Runnable(){
        int index = PlugPhotoActivity.mPosition;
        public void run() {
            Message m = new Message();
            m.what = 1;
            myHandler.sendMessage(m);
        }
	};
	

	public PlugImageGallery(Context context) {
		super(context);
	}


	/**
	 * Only this constructor sets the context, handler, gesture detector and both listeners; the
	 * other two leave them unset.
	 */
	public PlugImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		myHandler = new MyHandler();
		gestureScanner = new GestureDetector(new MySimpleGesture());
		setOnTouchListener(new MulitPointTouchListener());
		setOnItemSelectedListener(new GalleryItemSelectedListener());
	}

	public PlugImageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {

			return true;
		}
	}

	public class MyHandler extends Handler {
	    public MyHandler() {
	    }
	    
	    public void handleMessage(Message msg) {
	    	try
	        {
	           // Message 1 loads the picture at the current shared position, and message 0
	           // refreshes the adapter's views; any exception is printed rather than thrown.
	           switch (msg.what) {
	             case 1:
	          		((PlugPhotoActivity)context).loadImage(PlugPhotoActivity.mPosition);
	                  break;
	              case 0:

		    		  m_adapter.notifyDataSetChanged();
		        	  
	                  break;
	           }
	           super.handleMessage(msg);
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
	}
	
	public class GalleryItemSelectedListener  implements OnItemSelectedListener{  
		  
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
                long arg3) {  
        	
        	// Only a selection exactly one cell before showingIndex counts as going back;
        	// mPosition is clamped at 0 and the adapter re-centred on it. For example,
        	// showingIndex 5 and a selection of 4 give mPosition 4 and showingIndex 4.
        	if( arg2 == (m_adapter.getShowingIndex()-1)){
				PlugPhotoActivity.mPosition--;
				if(PlugPhotoActivity.mPosition >= 0 ){
					m_adapter.setPosition(PlugPhotoActivity.mPosition);
				}else{
					PlugPhotoActivity.mPosition = 0;
					m_adapter.setPosition(PlugPhotoActivity.mPosition);
				}
			}

			// The forward case mirrors this, clamping at the last index; a selection further away
			// leaves mPosition unchanged.
			if( arg2 == (m_adapter.getShowingIndex()+1)){
				PlugPhotoActivity.mPosition++;
				if(PlugPhotoActivity.mPosition <= m_imageList.size()-1){
					m_adapter.setPosition(PlugPhotoActivity.mPosition);
				}else{
					PlugPhotoActivity.mPosition = m_imageList.size()-1;
					m_adapter.setPosition(PlugPhotoActivity.mPosition);
				}
			}
        	
        	myHandler.post(loading);
	          
	          ((PlugPhotoActivity)context).setImageName(PlugPhotoActivity.mPosition);
	          
	          	if(((PlugPhotoActivity)context).mApp.bTvSharing){
	          		Log.v("PlugImageGallery", "PlugPhotoActivity.mPosition:"+PlugPhotoActivity.mPosition);
					String path = m_imageList.get(PlugPhotoActivity.mPosition).getPath();
		      		// The size is narrowed to int before it is passed to shareToTV.
		      		int length = (int) m_imageList.get(PlugPhotoActivity.mPosition).getSize();
		      		
		      		((PlugPhotoActivity)context).shareToTV(path,length);
			  }
	          
                  
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) { }  
          
    }

	/**
	 * Both fields are set before setSelection, because the selection listener reads m_adapter and
	 * m_imageList.
	 */
	public void InitAdapter(Context context,final ArrayList<Image> imageList) {
		m_imageList = imageList;
		m_adapter = new PlugImageAdapter(context);
		m_adapter.setList(m_imageList);
		m_adapter.setPosition(PlugPhotoActivity.mPosition);

		setAdapter(m_adapter);
		setSelection(PlugPhotoActivity.mPosition);
	}

	public class MulitPointTouchListener implements OnTouchListener {

		float baseValue;
		float originalScale;
		boolean isScale = false;
		float lastScale;

		/**
		 * Always returns false, so the Gallery still receives every event for scrolling and
		 * selection.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			View view = getSelectedView();
			if (view instanceof PlugImageView) {
				m_imageView = (PlugImageView) view;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					// A new gesture clears the pinch baseline and remembers the scale the pinch
					// starts from.
					baseValue = 0;
					lastScale = 0;
					originalScale = m_imageView.getScale();
					break;
				// 副点按下
				case MotionEvent.ACTION_POINTER_DOWN:
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					baseValue = FloatMath.sqrt(x * x + y * y);
					// Pinching starts only if the two fingers begin more than 10 pixels apart,
					// which also keeps the later division away from a near-zero distance.
					if (baseValue > 10.f) {
						isScale = true;
					}
					break;
				// 滑动
				case MotionEvent.ACTION_MOVE:
					if (isScale) {
						// A pinch restarts the button zoom steps from 0.
						zoomCount = 0;
						// 计算两点间的距离
						float x1 = event.getX(0) - event.getX(1);
						float y1 = event.getY(0) - event.getY(1);
						float newDist = FloatMath.sqrt(x1 * x1 + y1 * y1);
						if (newDist > 10f) {
							// 以第一个点为中心，按距离变化比例进行缩放处理
							float scale = newDist / baseValue;
							m_imageView.zoomTo(originalScale * scale, event.getX(1)
									+ x1, event.getY(1) + y1);
						}
					}
					break;
				// 副点松开
				case MotionEvent.ACTION_POINTER_UP:
					isScale = false;
					break;
				default:
					break;
				}
			}
			return false;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView();
		
		//执行手势拖拽动作后,缩放比例清0
		zoomCount = 0;
		if (view instanceof PlugImageView) {
			m_imageView = (PlugImageView) view;
			float[] v = new float[9];
			Matrix m = m_imageView.getImageMatrix();
			m.getValues(v);
			float width = m_imageView.getScale()*m_imageView.getImageWidth();
			float height = m_imageView.getScale()*m_imageView.getImageHeight();
			// When the zoomed picture fits the screen in both directions, dragging always pages
			// the gallery.
			if( (int)width <= PlugPhotoActivity.screenWidth && (int)height <= PlugPhotoActivity.screenHeight )
			{
				super.onScroll(e1, e2, distanceX, distanceY);
			}
			else
			{
				// Otherwise the drag pans the picture until an edge is reached. With distanceX
				// positive (finger moving left), paging takes over once the view's visible left
				// edge is past 0 or the picture's right edge is already inside the screen.
				// Negative distanceX mirrors this with the left edge, and a distanceX of exactly 0
				// does nothing.
				float left = v[Matrix.MTRANS_X];
				float right = left+width;
				Rect r = new Rect();
				m_imageView.getGlobalVisibleRect(r);
				if( distanceX > 0 ){
					if( r.left > 0 ){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else if( right < PlugPhotoActivity.screenWidth ){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						m_imageView.postTranslate(-distanceX, -distanceY);
					}
				}else if( distanceX < 0 ){
					if( r.right < PlugPhotoActivity.screenWidth ){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else if( left > 0 ){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						m_imageView.postTranslate(-distanceX, -distanceY);
					}
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns false without calling Gallery's fling handling, so a fling never starts
		// Gallery's fling scrolling.
		return false;
	}

	/**
	 * 判断图片的位置，上下不能有空余
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's return value is ignored; the event always continues to Gallery at the
		// end.
		gestureScanner.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			if (view instanceof PlugImageView) {
				m_imageView = (PlugImageView) view;
				float width = m_imageView.getScale()*m_imageView.getImageWidth();
				float height = m_imageView.getScale()*m_imageView.getImageHeight();
				if( (int)width <= PlugPhotoActivity.screenWidth && (int)height <= PlugPhotoActivity.screenHeight )
				{
				}
				else
				{
					float[] v = new float[9];
					Matrix m = m_imageView.getImageMatrix();
					m.getValues(v);
					float top = v[Matrix.MTRANS_Y];
					float bottom = top+height;
					// On release, a picture larger than the screen is re-centred when a gap shows
					// above it (top > 0) or below it (bottom < screenHeight). When both gaps show,
					// center runs twice.
					if (top > 0) {
						m_imageView.center(true, true);
					}
					if (bottom < PlugPhotoActivity.screenHeight){
						m_imageView.center(true, true);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 图片旋转
	 * 
	 * @param degrees
	 *            0表示旋转90度，1表示旋转270度
	 */
	public void rotation(int degrees) {
		// The rotated bitmap is built from the view's current image, which setImageBitmap then
		// replaces, so each call turns the picture a further 90 degrees.
		m_imageView = (PlugImageView) getSelectedView();
		// setRotate discards what the view matrix held and sets a pure 90 or 270 degree rotation;
		// any other value skips setRotate, and the bitmap is rebuilt with the matrix as it was.
		Matrix matrix = m_imageView.getImageViewMatrix();
		if (0 == degrees) {
			matrix.setRotate(90);
		} else if (1 == degrees) {
			matrix.setRotate(270);
		}
		m_imageView.setImageMatrix(matrix);
		Bitmap bmp = Bitmap.createBitmap(m_imageView.image, 0, 0,
				m_imageView.image.getWidth(), m_imageView.image.getHeight(),
				matrix, true);
		m_imageView.setImageBitmap(bmp);
	}
	
	/**
	 * 图片缩放
	 * 
	 * @param AddOrSubtract
	 *            0表示缩小，1表示放大
	 */
	public void zoom(int AddOrSubtract) {
		m_imageView = (PlugImageView) getSelectedView();
		// Zooming out steps zoomCount down, stopping at 0. Steps 1 to 3 add 0.2, 0.7 or 1.2 to
		// getScaleRate(), and step 0 goes back to getScaleRate() itself.
		if (0 == AddOrSubtract) {
			if(zoomCount > 0){
				zoomCount--;
			}
			switch (zoomCount) {
			case 1:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 0.2f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			case 2:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 0.7f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			case 3:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 1.2f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			default:
				m_imageView.zoomTo(m_imageView.getScaleRate(), PlugPhotoActivity.screenWidth/ 2,PlugPhotoActivity.screenHeight / 2);
				break;
			}
		} else if (1 == AddOrSubtract) {
			// Zooming in steps up to at most 4. Step 4, the default case, zooms to a fixed 2.0 and
			// passes the full screen width and height as the point instead of half of each. For
			// example, from step 2 one press gives getScaleRate() + 1.2, and every press after
			// that gives 2.0.
			if(zoomCount < 4){
				zoomCount++;
			}
			switch (zoomCount) {
			case 1:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 0.2f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			case 2:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 0.7f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			case 3:
				m_imageView.zoomTo(m_imageView.getScaleRate() + 1.2f, PlugPhotoActivity.screenWidth/ 2,
						PlugPhotoActivity.screenHeight / 2);
				break;
			default:
				m_imageView.zoomTo(2.0f, PlugPhotoActivity.screenWidth, PlugPhotoActivity.screenHeight);
				break;
			}
		}
	}

}
