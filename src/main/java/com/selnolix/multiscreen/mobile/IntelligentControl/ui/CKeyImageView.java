/*
 * An image key that shows a pressed bitmap while touched and the normal bitmap on release, and for
 * id 3366 opens HomeActivity on release with a slide-down transition. The id and both images come
 * from layout attributes read once in the constructor through getMyAttrs.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

public class CKeyImageView extends ImageView {


    private final static String LOG_TAG = "CKeyImageView";

    /**
     * 自定义Touch  事件
     */
    private View.OnTouchListener toucher = null;
    private Integer val_id = -1;
    private Integer res_id_0 = -1;
    private Integer res_id_1 = -1;

    private Activity parentViewContext = null;

    /**
     * Full-size bitmaps decoded from the two resource attributes, since no sampling options are
     * passed; they stay null if reading fails.
     */
    public Bitmap clickSeletor_0 = null;
    public Bitmap clickSeletor_1 = null;


    public CKeyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, since it starts HomeActivity and applies the transition
        // animations.
        parentViewContext = (Activity) context;
        getMyAttrs(context, attrs);

        toucher = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(LOG_TAG, "CKeyImageView: " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((CKeyImageView) v).setImageBitmap(clickSeletor_1);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((CKeyImageView) v).setImageBitmap(clickSeletor_0);
                        v.invalidate();
                        if (val_id == 3366) {
                            HomeActivity.setId = 0;
                            Intent intent = new Intent(parentViewContext, HomeActivity.class);
                            parentViewContext.startActivity(intent);
                            parentViewContext.overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
                        }
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so the view's own click handling never runs; only DOWN
                // and UP change the image.
                return true;
            }
        };
        this.setOnTouchListener(toucher);

    }


    private void getMyAttrs(Context context, AttributeSet attrs) {
        TypedArray types;
        try {
            // 获得属性
            types = context.obtainStyledAttributes(attrs,
                    R.styleable.CKeyImageView);
            /** 读取布局中设置的属性值 **/
            val_id = types.getInteger(0, -1);
            res_id_0 = types.getResourceId(1, -1);
            res_id_1 = types.getResourceId(2, -1);
            clickSeletor_0 = BitmapFactory.decodeResource(context.getResources(), res_id_0);
            clickSeletor_1 = BitmapFactory.decodeResource(context.getResources(), res_id_1);
            // If anything above throws, recycle is skipped and the fields keep whatever values
            // they had been given before the failure.
            types.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
