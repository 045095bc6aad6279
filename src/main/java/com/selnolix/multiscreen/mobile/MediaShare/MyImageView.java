/*
 * Keeps its own Matrix as the only record of the picture's scale and offset. fitToView resets the
 * matrix to the fit scale whenever the bitmap or the view size changes. Every later move is posted
 * onto it and pushed to the view with setImageMatrix. getScale reads the current scale back out of
 * the matrix, so zoomTo can turn an absolute scale into a relative step.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * One full-screen picture of the photo galleries. The picture first fills the view as far as it
 * fits (the scale rate) and is centred; zoomTo, postTranslate and center move it from there
 * through the image matrix.
 */
public class MyImageView extends ImageView {
    public Bitmap image; // 正在显示的图片
    private int imageWidth;
    private int imageHeight;
    private float scaleRate = 1.0f; // 图片适应屏幕的缩放比例
    private Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];

    /**
     * The given sizes hold until a non-null bitmap is set; the MATRIX scale type makes the view
     * draw with the image matrix.
     */
    public MyImageView(Context context, int imageWidth, int imageHeight) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private int getViewWidth() {
        // Before layout getWidth is 0, so the display width is used instead; this lets the fit be
        // computed when a bitmap is set before the view is measured.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int getViewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    // 缩放到适应屏幕并居中
    private void fitToView() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // The smaller ratio keeps the whole picture visible. For example, 2000x1000 in a 1000x1600
        // view gives min(0.5, 1.6) = 0.5, and centring then moves it down by 550.
        scaleRate = Math.min(getViewWidth() / (float) imageWidth, getViewHeight() / (float) imageHeight);
        mMatrix.reset();
        mMatrix.postScale(scaleRate, scaleRate);
        center(true, true);
    }

    public float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public Matrix getImageViewMatrix() {
        // Returns a copy, so callers cannot change the view's matrix through it.
        return new Matrix(mMatrix);
    }

    /**
     * Scales the picture to the given scale about (centerX, centerY), then closes gaps at its
     * edges.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        // Example: at scale 0.5, zoomTo(1.0, x, y) posts a factor of 2 about (x, y).
        float deltaScale = scale / getScale();
        mMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center(true, true);
    }

    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        // Unlike zoomTo, a translation is not followed by center, so it can leave gaps at the
        // edges.
        setImageMatrix(mMatrix);
    }

    /**
     * A side smaller than the view is centred; a larger side leaves no gap at either edge.
     */
    public void center(boolean horizontal, boolean vertical) {
        // Mapping the picture's bounds through the matrix gives where the picture sits in the view
        // now.
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        mMatrix.mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (horizontal) {
            deltaX = centerDelta(rect.left, rect.right, getViewWidth());
        }
        if (vertical) {
            deltaY = centerDelta(rect.top, rect.bottom, getViewHeight());
        }
        mMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(mMatrix);
    }

    private static float centerDelta(float start, float end, int size) {
        float length = end - start;
        if (length < size) {
            // Example: a length of 600 starting at 100 in a view of 1000 gives (1000 - 600) / 2 -
            // 100 = 100, so the picture then starts at 200.
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
