/*
 * A drop-down popup with two buttons for picking a local or a network source. The listener is
 * supplied when the popup is constructed. Each show() sets the background and wires the buttons
 * before anchoring the popup below a view. A press calls onLocal or onNet and then closes the
 * popup.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnolix.MultiScreenAbroad.R;

public class PopupWindowSwitch implements View.OnClickListener {
    private Context mContext;
    private PopupWindow popupWindow;
    private OnPopClickListener mOnPopClickListener;
    View view = null;
    private Button mLocalBtn;
    private Button mNetBtn;

    public interface OnPopClickListener {
        void onLocal();
        void onNet();
    }
    PopupWindowSwitch(Context context, OnPopClickListener listener) {
        this.mContext = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mOnPopClickListener = listener;
        view = LayoutInflater.from(context).inflate(R.layout.view_device_switch, null);
        popupWindow.setFocusable(true);
    }

    /**
     * The buttons are looked up and wired on every show. Because the inflated view is the same
     * each time, repeating this only replaces the click listeners with this same object.
     */
    private void initView(View content) {
        popupWindow.setContentView(content);
        popupWindow.setOutsideTouchable(true);
        mLocalBtn = (Button)view.findViewById(R.id.btn_local);
        mLocalBtn.setOnClickListener(this);
        mNetBtn = (Button)view.findViewById(R.id.btn_net);
        mNetBtn.setOnClickListener(this);
    }

    public void show(View parent, int x, int y) {
        // The background color comes from an app color resource. showAsDropDown places the popup
        // below parent, shifted by x and y pixels.
        ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(R.color.home_pop_bg));
        popupWindow.setBackgroundDrawable(cd);
        // The content is set first: a PopupWindow without one is not shown.
        initView(view);
        popupWindow.showAsDropDown(parent, x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_local:
            // The callback runs before the dismiss, so it still sees the popup as showing.
            mOnPopClickListener.onLocal();
            popupWindow.dismiss();
            break;
        case R.id.btn_net:
            mOnPopClickListener.onNet();
            popupWindow.dismiss();
            break;
        default:
            break;
        }
    }
}
