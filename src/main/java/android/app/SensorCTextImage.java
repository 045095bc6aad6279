/*
 * A compound button that inflates the sensor_textimage layout into this LinearLayout. It reads its
 * key value, two state bitmaps and a label from the CTextImage attributes. It handles its own
 * touches: DOWN shows the pressed bitmap, and UP restores the normal bitmap and dispatches the key
 * value. Dispatch sends a Bundle message through SensorMainActivity's mHandler, except value 703,
 * which flips SensorMainActivity.isMouse directly. The hosting Context must be a
 * SensorMainActivity, since the constructor casts it to Activity and dispatch casts it further.
 */
package android.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

public class SensorCTextImage extends LinearLayout {
    private static final String LOG_TAG = "CTextImage";

    private LayoutInflater mInflater;
    private View.OnClickListener clicker = null;
    private View.OnTouchListener toucher = null;

    // the value by the Attars -1 is no def value
    private Integer val_id = -1;
    private Integer res_id_0 = -1;
    private Integer res_id_1 = -1;
    private Integer inner_id = -1;
    // the relation Activity in it.
    private Activity parentViewContext = null;

    private Bitmap clickSeletor_0 = null;
    private Bitmap clickSeletor_1 = null;
    private Bitmap innerImg = null;
    private ImageView mImageView = null;
    private TextView mText = null;
    private String mStr = null;
    private SpannableString msp = null;

    /*
     * The first Construct
     */
    public SensorCTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Bind to the parent's context
        parentViewContext = (Activity) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; the result is added to this layout after the attributes are
        // applied.
        View view = mInflater.inflate(R.layout.sensor_textimage, null);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mText = (TextView) view.findViewById(R.id.text);

        // Get XML Attributes and assign the value to this LinearLayout
        getMyAttrs(context, attrs);
        setMyAttrs();
        // Add the inflated view to this LinearLayout
        this.addView(view);

        toucher = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the image. The key is sent on every UP, wherever the
                // finger lifts.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageView.setImageBitmap(clickSeletor_1);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    mImageView.setImageBitmap(clickSeletor_0);
                    invalidate();
                    ansKeyValue(val_id);
                    break;
                default:
                    break;
                }
                // Consuming DOWN is what makes the matching UP reach this listener.
                return true;
            }
        };
        this.setOnTouchListener(toucher);
    }

    /**
     * Response the Key Event By clicked
     * 
     * @param val_id
     */
    private void ansKeyValue(Integer val_id) {
        Message msg = null;
        Bundle b = null;
        // val_id is unboxed for each comparison; it stays -1 when the attribute is absent.
        if (val_id == 701) {
            msg = ((SensorMainActivity) parentViewContext).mHandler.obtainMessage();
            b = new Bundle();
            b.putInt("ACTIONCMD", 5569);
            msg.setData(b);
            ((SensorMainActivity) parentViewContext).mHandler.sendMessage(msg);
        } else if (val_id == 702) {
            msg = ((SensorMainActivity) parentViewContext).mHandler.obtainMessage();
            b = new Bundle();
            b.putInt("DEGREE", 3378);
            msg.setData(b);
            ((SensorMainActivity) parentViewContext).mHandler.sendMessage(msg);
        } else if (val_id == 703) {// mouse
            // Flips the static flag without sending any message.
            if (SensorMainActivity.isMouse) {
                // 鼠标勾,,退出鼠标模式
                SensorMainActivity.isMouse = false;
            } else {
                // 鼠标叉,进入鼠标模式
                SensorMainActivity.isMouse = true;
            }
        } else {
            // Every other value, including -1, is sent as KEYVALUE.
            msg = ((SensorMainActivity) parentViewContext).mHandler.obtainMessage();
            b = new Bundle();
            b.putInt("KEYVALUE", val_id);
            msg.setData(b);
            ((SensorMainActivity) parentViewContext).mHandler.sendMessage(msg);
        }
    }

    /**
     * 
     * @param context
     *            the Context
     * @param attrs
     *            the XML landout define
     */
    private void getMyAttrs(Context context, AttributeSet attrs) {
        try {
            // Attribute indices as used here: 0 is the key value, 1 the label, 2 the normal image,
            // 3 the pressed image, 4 the inner image. Any exception leaves the remaining fields at
            // their defaults and skips recycle.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CTextImage);

            val_id = typedArray.getInteger(0, -1);
            res_id_0 = typedArray.getResourceId(2, -1);
            res_id_1 = typedArray.getResourceId(3, -1);
            inner_id = typedArray.getResourceId(4, -1);

            clickSeletor_0 = BitmapFactory.decodeResource(context.getResources(), res_id_0);
            clickSeletor_1 = BitmapFactory.decodeResource(context.getResources(), res_id_1);
            innerImg = BitmapFactory.decodeResource(context.getResources(), inner_id);

            mStr = typedArray.getString(1);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyAttrs() {
        try {
            if (res_id_0 != -1) {
                mImageView.setImageBitmap(clickSeletor_0);
            } else {
                this.removeView(mImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
