/*
 * A drop-down volume popup with add and reduce buttons that call onAdd or onReduce. A single tap
 * fires once. Holding a button repeats the call every mInterval ms through mRepeater. A Handler
 * dismisses the popup on message 1, which is queued 5000 ms after show and 3000 ms after a tap or
 * release. Pressing a button cancels the pending dismissal so the popup stays open for the whole
 * hold.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnolix.MultiScreenAbroad.R;

public class PopupWindowVol implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private OnPopVolClickListener mOnPopClickListener;
    View view = null;
    private Button mAddBtn;
    private Button mReduceBtn;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                mPopupWindow.dismiss();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Delay in milliseconds before the first repeat and between repeats.
     */
    private long mInterval = 300;
    // Repeats the volume step while a button is held down
    private Runnable mRepeater = new Runnable() {

        @Override
        public void run() {
            // The pressed state is checked on each run, and the runnable re-posts itself only
            // while a button is still held. The chain therefore ends by itself even without the
            // removeCallbacks on release.
            if (mAddBtn.isPressed()) {
                mOnPopClickListener.onAdd();
                mHandler.postDelayed(mRepeater, mInterval);
            } else if (mReduceBtn.isPressed()) {
                mOnPopClickListener.onReduce();
                mHandler.postDelayed(mRepeater, mInterval);
            }
        }
    };

    public interface OnPopVolClickListener {
        void onAdd();
        void onReduce();
    }
    PopupWindowVol(Context context, OnPopVolClickListener listener) {
        this.mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mOnPopClickListener = listener;
        view = LayoutInflater.from(context).inflate(R.layout.view_vol_pop, null);
        mPopupWindow.setFocusable(true);
    }

    private void initView(View content) {
        mPopupWindow.setContentView(content);
        mPopupWindow.setOutsideTouchable(true);
        mAddBtn = (Button)view.findViewById(R.id.pop_volume_add);
        mAddBtn.setOnClickListener(this);
        mAddBtn.setOnTouchListener(setVolOnTouchListener());
        mReduceBtn = (Button)view.findViewById(R.id.pop_volume_reduce);
        mReduceBtn.setOnClickListener(this);
        mReduceBtn.setOnTouchListener(setVolOnTouchListener());
    }

    public void show(View parent, int x, int y) {
        ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
        mPopupWindow.setBackgroundDrawable(cd);
        // The content is set first: a PopupWindow without one is not shown.
        initView(view);
        mPopupWindow.showAsDropDown(parent, x, y);
        // Unlike MyPopupWindow there is no flag here, so every show queues the 5-second dismissal.
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pop_volume_reduce:
            mOnPopClickListener.onReduce();
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 3000);
            break;
        case R.id.pop_volume_add:
            mOnPopClickListener.onAdd();
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 3000);
            break;
        default:
            break;
        }
    }

    /**
     * Returning false lets the button still handle the touch and fire onClick on release. For
     * example, a 1-second hold on add repeats at 300, 600 and 900 ms, and the click on release
     * adds once more, which makes four steps in total.
     */
    private View.OnTouchListener setVolOnTouchListener() {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    mHandler.removeCallbacks(mRepeater);

                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mHandler.postDelayed(mRepeater, mInterval);
                    // Clearing message 1 on press keeps the popup open for the whole hold. The
                    // release then queues a new 3-second dismissal.
                    mHandler.removeMessages(1);
                }
                return false;
            }
        };

    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

}
