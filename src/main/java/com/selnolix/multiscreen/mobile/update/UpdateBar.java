/*
 * Draws a progress indicator: a fill rectangle whose height follows currentSize/totalSize and
 * rises from the bottom, with the progress_bg bitmap drawn over it and centred on the screen
 * width. The setters store the sizes and call update, which recomputes the rectangle and
 * invalidates the view; draw then paints the fill and then the bitmap. onLayout also calls update,
 * so the rectangle is rebuilt on each layout pass with the current scroll and padding.
 */
package com.selnolix.multiscreen.mobile.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.selnolix.MultiScreenAbroad.R;

public class UpdateBar extends View {
    
	/**
	 * Fill area, set only in update and drawn in draw.
	 */
	private final Rect progressBar = new Rect();
    private final Paint progressPaint = new Paint();
    private final DisplayMetrics metrics;
    private final Bitmap container;
    private long currentSize;
    private long totalSize;
    private int height;
    private int width;
    private int x;
    /**
     * Screen size from the display metrics, replaceable through setWidth; only the width affects
     * placement.
     */
    private int screen_width;
    private int screen_height;
    /**
     * Left edge of both the bitmap and the fill: for a 1080-pixel screen and a 400-pixel bitmap,
     * (1080-400)/2-8 = 332.
     */
    private int Padding_left;
    private boolean showSize;
    public UpdateBar(Context context) {
        super(context);
        progressPaint.setColor(0xff489eff);
        metrics = context.getResources().getDisplayMetrics();
        container = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg);
        height = container.getHeight();
        width = container.getWidth();
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        // x is still 0 here; draw and update replace this value with the -8 form.
        Padding_left = (screen_width - width)/2 - x;
    }

    public UpdateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(0xff489eff);
        metrics = context.getResources().getDisplayMetrics();
        container = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg);
        height = container.getHeight();
        width = container.getWidth();
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        Padding_left = (screen_width - width)/2 - x;
        Log.v("UpdateBar", "screen_height = " + screen_height);
    }

	public void setSize(int currentsize, int totalsize) {
    	// Redraws only when a value changes, so repeating the same pair does no work.
    	if (this.currentSize != currentsize || this.totalSize != totalsize) {
    		this.currentSize = currentsize;
    		this.totalSize = totalsize;
    			update();
    	}
    }
    
    public void setMax(int totalsize){
    	// Stores the total without recomputing; the fill catches up on the next update.
    	this.totalSize = totalsize;
    }
    
    public void setProgress(int currentSize) {
    	if (this.currentSize != currentSize) {
    		this.currentSize = currentSize;
    			update();
    	}
    }
    
    public void setSize(int currentSize) {
    	if (this.currentSize != currentSize) {
    		this.currentSize = currentSize;
    			update();
    	}
    }
    
    /**
     * Set whether to show the current and total size.
     * @param showSize
     */
    public void setShowTimes(boolean showSize) {
        this.showSize = showSize;
        // requestLayout leads to onLayout, which calls update.
        requestLayout();
    }
    
    public void resetTime() {
    	// With 0/0 the float ratio is NaN, which casts to 0, so the fill is empty; nothing is
    	// redrawn if both sizes are already 0.
    	setSize(0, 0);
    }
    
    /**
     * Takes effect at the next update or draw; nothing is invalidated here.
     */
    public void setWidth(int width, int height) {
    	this.screen_width = width;
    	this.screen_height = height;
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // The fill is painted first and the bitmap after it, so the bitmap covers the fill
        // wherever it is opaque.
        canvas.drawRect(progressBar, progressPaint);
        final int left = getScrollX() + getPaddingLeft();
        final int top = getScrollY() + getPaddingTop();
        final int right = getScrollX() + getPaddingLeft() + this.width;
        final int bottom = getScrollY() + getPaddingTop() + this.height;
        Padding_left = (screen_width - width)/2 -8;
        canvas.drawBitmap(container, Padding_left, top, null);//绘制空白滚动条
        Log.v("draw ()", "img.height = " + height);
        Log.v("draw ()", "img.width = " + width);
        Log.v("draw ()", "canvas.getHeight() = " + canvas.getHeight());
        Log.v("draw ()", "canvas.getWidth() = " + canvas.getWidth());
    }
    
    private void update() {
    	final int left = getScrollX() + getPaddingLeft();
        final int top = getScrollY() + getPaddingTop();
        final int right = getScrollX() + getPaddingLeft() + this.width;
        final int bottom = getScrollY() + getPaddingTop() + this.height;
        Padding_left = (screen_width - width)/2 -8;
        // Fill height in pixels: a 40-pixel bitmap with 25 of 100 gives 40*0.25 = 10, so the rect
        // spans bottom-10 to bottom.
        int currentTop = (int)(height * ((float)currentSize / totalSize));
        progressBar.set(Padding_left, bottom - currentTop, Padding_left + width, bottom);
        invalidate();
    }
    
   @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;

        final int x = (int) (this.height * ((float)currentSize / totalSize)) ;	
        
        update();
    }
}
