/*
 * Extends Gallery into a full-screen photo viewer that pans, pinch-zooms, rotates and steps
 * through PhotoActivity's image list. Touches go first to MulitPointTouchListener for two-finger
 * zoom, then to onTouchEvent and Gallery's scroll handling. In the scroll path, onScroll pans an
 * enlarged image until its edge reaches the screen, and only then lets the strip move. When a new
 * item is selected, the listener updates the static PhotoActivity.mPosition and the adapter's
 * indexes, then posts a runnable whose message reaches MyHandler, which asks the activity to load
 * the image.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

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

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Device.media.Image;

import java.util.ArrayList;

public class ImageGallery extends Gallery {
    private Context context;

    public MyHandler myHandler = null; // 加载图片的handler
    ImageAdapter m_adapter = null;
    private ArrayList<Image> m_imageList = null;

    private GestureDetector gestureScanner; // 双击的手势

    /**
     * zoom() keeps it between 0 and 4, and pinching or scrolling resets it to 0.
     */
    private int zoomCount = 0; // 记录按键缩放的级别

    private MyImageView m_imageView; // 正在显示的ImageView

    public ImageGallery(Context context) {
        super(context);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // These are set only here, so a gallery built with the one- or three-argument constructor
        // has no context, handler, gesture detector or listeners.
        myHandler = new MyHandler();
        gestureScanner = new GestureDetector(new MySimpleGesture());

        this.setOnTouchListener(new MulitPointTouchListener());
        this.setOnItemSelectedListener(new GalleryItemSelectedListener());
    }

    public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 初始化gallery，填充数据
    public void InitAdapter(Context context, ArrayList<Image> imageList) {
        m_imageList = imageList;
        // The adapter starts at PhotoActivity.mPosition, the same index passed to setSelection, so
        // the adapter's showing slot and the Gallery's selection agree from the start.
        m_adapter = new ImageAdapter(context);
        m_adapter.setList(m_imageList);
        m_adapter.setPosition(PhotoActivity.mPosition);
        this.setAdapter(m_adapter);
        this.setSelection(PhotoActivity.mPosition);

    }

    // MySimpleGesture 类处理双击手势
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        // 双击的 第二下 Touch down 时触发
        public boolean onDoubleTap(MotionEvent e) {
            // Returning true consumes the double tap without any zoom action; the event still goes
            // on to super.onTouchEvent.
            return true;
        }
    }

    public class MulitPointTouchListener implements OnTouchListener {
        float baseValue;
        float originalScale;
        float lastScale;
        boolean isScale = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Acts only when the selected view is a MyImageView; returning false hands the event
            // on to the Gallery.
            View view = ImageGallery.this.getSelectedView();
            if (view instanceof MyImageView) {
                m_imageView = (MyImageView) view;
            } else {
                return false;
            }
            // ACTION_MASK strips the pointer index bits, so a second finger's down and up match
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A touch during a slideshow stops it, marks it paused and resets the play
                    // button background.
                    if (((PhotoActivity) context).mIsSlide) {
                        ((PhotoActivity) context).closeSlide();
                        ((PhotoActivity) context).mIsPause = true;
                        ((PhotoActivity) context).mPlayOrPauseBtn
                                .setBackgroundResource(R.drawable.btn_preview_play_selector);
                    }
                    baseValue = 0;
                    lastScale = 0.0f;
                    // The scale at first touch is the base that later pinch ratios multiply.
                    originalScale = m_imageView.getScale();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScale) {
                        // Pinch zoom discards the button zoom level, so the next zoom() press
                        // counts up again from 0.
                        zoomCount = 0;
                        float scale;
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float value = (float) FloatMath.sqrt(x * x + y * y);// 计算两点的距离
                        if (value > 10.0f) {
                            // The ratio is relative to the finger distance at the second touch.
                            // For example, fingers that start 200 px apart and spread to 300 px
                            // give 1.5, so the view zooms to originalScale times 1.5. Adding x to
                            // pointer 1's coordinates gives pointer 0's position, which serves as
                            // the pivot.
                            scale = value / baseValue; // 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
                            m_imageView.zoomTo(originalScale * scale, event.getX(1) + x,
                                    event.getY(1) + y);
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    baseValue = (float) FloatMath.sqrt(x * x + y * y);
                    // Fingers closer than 10 px never start a pinch, which also keeps baseValue
                    // from becoming a tiny divisor.
                    if (baseValue > 10f) {
                        isScale = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isScale = false;
                    break;

            }
            // Always false, so the Gallery's own touch handling still runs after this listener.
            return false;
        }
    }

    public class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                // Message 0 redraws the adapter's views, and message 1 loads the image at
                // PhotoActivity.mPosition. Any exception is printed and swallowed, so it does not
                // leave the message loop.
                switch (msg.what) {
                    case 0:
                        m_adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        ((PhotoActivity) context).loadImage(PhotoActivity.mPosition);
                        break;

                }

                super.handleMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

        // Returns false without calling super, so Gallery's fling handling is skipped and only
        // scrolling changes items.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        View view = ImageGallery.this.getSelectedView();
        // Scrolling cancels the button zoom level, as pinching does.
        zoomCount = 0;
        if (view instanceof MyImageView) {
            m_imageView = (MyImageView) view;
        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        float[] v = new float[9];
        Matrix m = m_imageView.getImageMatrix();
        m.getValues(v); // 将图片变换的矩阵存到v中
        // Scaled size of the bitmap. If it fits the screen both ways, there is nothing to pan and
        // the Gallery scrolls normally.
        float width = m_imageView.getImageWidth() * m_imageView.getScale(); // 缩放后的图片宽度width
        float height = m_imageView.getImageHeight() * m_imageView.getScale(); // 缩放后的图片高度height
        if ((int) width <= PhotoActivity.screenWidth
                && (int) height <= PhotoActivity.screenHeight) {
            super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            // v[2] is the matrix's x translation, which is the screen x of the image's left edge.
            float left = v[2];
            float right = left + width;
            Rect r = new Rect();
            m_imageView.getGlobalVisibleRect(r);
            // The Gallery takes the scroll when this item is already offset from the screen edge,
            // or when the image's far edge is inside the screen; otherwise the image itself pans.
            // For example, with screen width 720, scaled width 1440 and left at -300, right is
            // 1140, so a leftward drag of 20 translates the image by -20.
            if (distanceX > 0) {// 往左拉,看右边
                if (r.left > 0) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                } else if (right < PhotoActivity.screenWidth) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    m_imageView.postTranslate(-distanceX, -distanceY);
                }
            } else if (distanceX < 0) {// 往右拉
                if (r.right < PhotoActivity.screenWidth) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                } else if (left > 0) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    m_imageView.postTranslate(-distanceX, -distanceY);
                }

            }

        }
        // Always reports the scroll as handled, whichever branch moved the view.
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the double-tap detector before the lift-off check and Gallery's own
        // handling.
        gestureScanner.onTouchEvent(event);// 处理双击事件
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                View view = ImageGallery.this.getSelectedView();
                if (view instanceof MyImageView) {
                    m_imageView = (MyImageView) view;
                } else {
                    break;
                }

                float width = m_imageView.getImageWidth() * m_imageView.getScale(); // 缩放后的图片宽度width
                float height = m_imageView.getImageHeight() * m_imageView.getScale(); // 缩放后的图片高度height
                // An image that fits the screen needs no snapping back.
                if ((int) width <= PhotoActivity.screenWidth
                        && (int) height <= PhotoActivity.screenHeight) {
                    break;
                }
                float[] v = new float[9];
                Matrix m = m_imageView.getImageMatrix();
                m.getValues(v); // 将图片变换的矩阵存到v中
                // v[5] is the y translation. After the finger lifts, a gap above the image's top
                // or below its bottom recenters the image on both axes.
                float top = v[5];
                float bottom = top + height;
                if (top > 0) {
                    m_imageView.center(true, true);
                }
                if (bottom < PhotoActivity.screenHeight) {
                    m_imageView.center(true, true);
                }

                break;

        }

        return super.onTouchEvent(event);

    }

    public class GalleryItemSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Only a move of one slot away from showingIndex changes the position. mPosition is
            // clamped to the list range, and setPosition moves both adapter indexes so the
            // neighbour cache lookups follow.
            if (pos == m_adapter.getShowingIndex() - 1) {
                PhotoActivity.mPosition--;
                if (PhotoActivity.mPosition >= 0) {
                    m_adapter.setPosition(PhotoActivity.mPosition);
                } else {
                    PhotoActivity.mPosition = 0;
                    m_adapter.setPosition(PhotoActivity.mPosition);

                }

            }

            if (pos == m_adapter.getShowingIndex() + 1) {
                PhotoActivity.mPosition++;
                if (PhotoActivity.mPosition <= m_imageList.size() - 1) {
                    m_adapter.setPosition(PhotoActivity.mPosition);
                } else {
                    PhotoActivity.mPosition = m_imageList.size() - 1;
                    m_adapter.setPosition(PhotoActivity.mPosition);
                }

            }

            // Loading is posted rather than done inline, so loadImage runs from MyHandler after
            // this callback returns.
            myHandler.post(loading);
            ((PhotoActivity) context).setImageName(PhotoActivity.mPosition);
            Log.v("ImageGallery", "PhotoActivity.mPosition:" + PhotoActivity.mPosition);

            // While TV sharing is on and mIsCloseSlide holds, each selection sends the new item's
            // path, or its URL in network play, to the TV.
            if (((PhotoActivity) context).mApp.bTvSharing
                    && ((PhotoActivity) context).mIsCloseSlide) {
                String url;
                if (!((PhotoActivity) context).mIsNetPlay) {
                    url = m_imageList.get(PhotoActivity.mPosition).getPath();
                } else {
                    url = m_imageList.get(PhotoActivity.mPosition).getUrl();
                }
                ((PhotoActivity) context).shareToTV(url, 0);
                Log.v("ImageGallery", "GalleryItemSelectedListener " + 0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    Runnable loading = new Runnable() {
        int index = PhotoActivity.mPosition;

        @Override
        public void run() {
            // Sends message 1 to MyHandler, which calls PhotoActivity.loadImage with the current
            // mPosition.
            final Message m = new Message();
            m.what = 1;
            myHandler.sendMessage(m);
        }

    };

    public void rotation(int rotation) {
        m_imageView = (MyImageView) getSelectedView();
        Matrix matrix = m_imageView.getImageViewMatrix(); // 获取图片的矩阵
        // setRotate replaces the whole matrix with a pure rotation about the origin, so any
        // earlier scale or translation is dropped.
        if (rotation == 0) {// 顺时针旋转90
            matrix.setRotate(90f);
        } else if (1 == rotation) {// 逆时针旋转90
            matrix.setRotate(270f);
        }

        // 根据matrix重新设置图片的矩阵，并显示图片
        m_imageView.setImageMatrix(matrix);
        // A new rotated and filtered bitmap is built from the view's source image and replaces the
        // displayed one.
        Bitmap newbmp = Bitmap.createBitmap(m_imageView.image, 0, 0, m_imageView.image.getWidth(),  m_imageView.image.getHeight(), matrix, true);
        m_imageView.setImageBitmap(newbmp);
    }

    public void zoom(int zoom) {
        m_imageView = (MyImageView) getSelectedView();
        // Zooming out lowers zoomCount, but not below 0. Levels 1, 2 and 3 zoom about the screen
        // centre to the view's scale rate plus 0.2, 0.7 and 1.2, and level 0 returns to the scale
        // rate itself.
        if (zoom == 0) {// 图片缩小
            if (zoomCount > 0) {
                zoomCount--;
            }
            switch (zoomCount) {
                case 1:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 0.2f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                case 2:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 0.7f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                case 3:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 1.2f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                default:
                    m_imageView.zoomTo(m_imageView.getScaleRate(),
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
            }
        } else if (1 == zoom) {// 图片放大
            // Zooming in raises zoomCount, capped at 4. Level 4 takes the default branch and zooms
            // to a fixed 2 with the pivot at the screen's bottom-right corner. For example, two
            // presses from 0 give level 2, which is the scale rate plus 0.7.
            if (zoomCount < 4) {
                zoomCount++;
            }
            switch (zoomCount) {
                case 1:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 0.2f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                case 2:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 0.7f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                case 3:
                    m_imageView.zoomTo(m_imageView.getScaleRate() + 1.2f,
                            PhotoActivity.screenWidth / 2,
                            PhotoActivity.screenHeight / 2);
                    break;
                default:
                    m_imageView.zoomTo(2f,
                            PhotoActivity.screenWidth ,
                            PhotoActivity.screenHeight);
                    break;
            }
        }
    }


}
