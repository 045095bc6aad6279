/*
 * A popup with volume-up and volume-down image buttons that reports index 0 or 1 to an
 * OnPopClickListener. An internal Handler dismisses the popup when it receives message 1. show()
 * queues that message 5000 ms ahead when auto-hide is on, and every press clears any pending one
 * and queues a new one 3000 ms ahead. An adapter over the drawable ids passed to the constructor
 * and a factory for item-click listeners report row positions and reset the timer in the same way.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnolix.MultiScreenAbroad.R;

public class MyPopupWindow implements View.OnClickListener {
    public static final String TAG = "MyPopupWindow";

    public interface OnPopClickListener {
        void onClick(int which);
    }

    private View view = null;
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ImageButton mVolAdd;
    private ImageButton mVolReduce;
    private ListView mListView;
    private MyAdapter mMyAdapter;
    private OnPopClickListener mOnPopClickListener;
    /**
     * Controls whether show() starts the 5-second auto-dismiss. It is true by default and changed
     * through setHide.
     */
    private boolean mAutoHide;
    private int[] mDrawIds;
    /**
     * This Handler is built without a Looper argument, so it binds to the looper of the thread
     * that creates this object. That thread must have a looper, as the UI thread does.
     */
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
     * drawids is kept for MyAdapter, and its length is the adapter's row count. The volume buttons
     * are wired here, so the listener must be set before they can be tapped.
     */
    public MyPopupWindow(Context context, int[] drawids) {
        this.mContext = context;
        mPopupWindow = new PopupWindow(context);
        mDrawIds = drawids;
        mPopupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        view = LayoutInflater.from(context).inflate(R.layout.view_preview_pop_vol, null);
        mVolAdd = (ImageButton) view.findViewById(R.id.preview_pop_vol_add);
        mVolReduce = (ImageButton) view.findViewById(R.id.preview_pop_vol_reduce);
        mVolAdd.setOnClickListener(this);
        mVolReduce.setOnClickListener(this);
        mPopupWindow.setFocusable(true);
        mAutoHide = true;
    }

    private void initView(View content) {
        mPopupWindow.setContentView(content);
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show(View parent, int gravity, int x, int y) {
        // On every show a transparent drawable replaces the background, so only the layout's own
        // graphics are visible.
        ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent));
        mPopupWindow.setBackgroundDrawable(cd);
        // The content is set first: a PopupWindow without one is not shown.
        initView(view);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        if (mAutoHide) {
            mHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Passing false turns off only the 5-second timer from show(). Button presses and item clicks
     * still queue the 3-second dismissal.
     */
    public void setHide(boolean hide) {
        mAutoHide = hide;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        mOnPopClickListener = listener;
    }

    /**
     * One row per drawable id. getView builds a new ImageButton on every call and does not reuse
     * convertView.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return mDrawIds.length;
        }

        public Object getItem(int position) {
            return mDrawIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageButton btn = new ImageButton(context);
            btn.setBackgroundResource(mDrawIds[position]);
            return btn;
        }
    }

    /**
     * Each call returns a new listener and attaches it to nothing, so the caller must set it on a
     * list. A click forwards the row position and restarts the 3-second dismissal.
     */
    public AdapterView.OnItemClickListener setListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnPopClickListener.onClick(position);
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_pop_vol_add:
                // 0 = volume up
                mOnPopClickListener.onClick(0);
                // Removing message 1 before sending it again keeps a single dismissal pending. For
                // example, a press 4 s after show cancels the 5 s dismissal, and the popup closes
                // at 7 s.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 3000);
                break;
            case R.id.preview_pop_vol_reduce:
                // 1 = volume down
                mOnPopClickListener.onClick(1);
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 3000);
                break;
            default:
                break;
        }
    }
}
