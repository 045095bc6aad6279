/*
 * A compound view that inflates a layout holding a background view, a button and a text label, and
 * keeps a checked flag. The flag is shown by swapping the button's background between two drawable
 * ids. A tap on the background or on the button goes to one OnViewClickListener. Tapping does not
 * change the checked state by itself, so the listener has to call setChecked.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

public class MyCheckBox extends LinearLayout {
	private View mView;
	private TextView mTextView;
	private Button mButton;
	private boolean mChecked;
	/**选中和未选中状态下button的背景*/
	private int resId1;
	/**
	 * resId1 is drawn while checked and resId2 while unchecked. Both get their defaults in
	 * initView and can be replaced through setButton.
	 */
	private int resId2;
	private OnViewClickListener mOnViewClickListener;
	public MyCheckBox(Context context) {
		super(context);
		initView();
	}
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView()
	{
		resId1 = R.drawable.btn_share_check_on;
		resId2 = R.drawable.btn_share_check_off;
		LayoutInflater.from(getContext()).inflate(R.layout.view_mycheckbox, this);
		mView = findViewById(R.id.my_checkbox_bg);
		mButton = (Button)findViewById(R.id.my_checkbox_btn);
		mTextView = (TextView)findViewById(R.id.my_checkbox_text);
		mChecked = false;

		// Every instance starts unchecked, so the button first shows the unchecked drawable.
		mButton.setBackgroundResource(resId2);			
		
		// Both click paths call the listener directly, so setOnViewClickListener must be called
		// before the user can tap either view.
		mView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
					mOnViewClickListener.onClick();
			}
		});
		mButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mOnViewClickListener.onClick();
			}
		});
	}
	/** 设置文本*/
	public void setText(CharSequence text)
	{
		mTextView.setText(text);
	}
	/** 设置视图背景*/
	public void setBackground(int resid)
	{
		mView.setBackgroundResource(resid);
	}
	/** 设置选中或未选中状态下的背景*/
	public void setButton(int resid1,int resid2)
	{
		// This only stores the ids and does not redraw the button. For example, calling it while
		// unchecked leaves the old drawable in place until setChecked(true) applies the new
		// checked one.
		this.resId1 = resid1;
		this.resId2 = resid2;
	}
	/** 设置多选框是否选中*/
	public void setChecked(boolean checked)
	{
		// Setting the current state again is skipped, so the background is set only when the state
		// really flips.
		if(mChecked!=checked)
		{
			mChecked = checked;
			if(mChecked)
			{
				mButton.setBackgroundResource(resId1);
			}else		
			{
				mButton.setBackgroundResource(resId2);
			}
		}		
	}
	/** 返回多选框是否选中*/
	public boolean getChecked()
	{
		return mChecked;
	}
	public void setOnViewClickListener(OnViewClickListener onViewClickListener)
	{
		mOnViewClickListener = onViewClickListener;
	}
	public interface OnViewClickListener
	{
		void onClick();
	}
}
