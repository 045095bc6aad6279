/*
 * Loading indicator that inflates its own layout with a text label, a progress bar and a bottom
 * bar, and lets callers change the text and show or hide the other two. Both constructors run the
 * same setup, so it works whether it is built in code or from XML.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

public class TextProgressView extends LinearLayout{
	private TextView text;
	private ProgressBar progress;
	private View bottomBar;

	public TextProgressView(Context context) {
		super(context);
		initView();
	}
	
	public TextProgressView(Context context, AttributeSet attrs){
		super(context, attrs);	
		initView();
	}
	
	private void initView(){
		// Passing this as root attaches the inflated children directly to this LinearLayout, so
		// the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_text_loading, this);
		text = (TextView) findViewById(R.id.load_text);
		progress = (ProgressBar) findViewById(R.id.load_progress);
		bottomBar = findViewById(R.id.load_bottomBar);
		setFocusable(false);
	}
	
	public void setText(CharSequence cs){
		text.setText(cs);
	}
	
	public void showBottomBar(boolean isShow){
		// GONE rather than INVISIBLE, so the hidden bar frees its space.
		bottomBar.setVisibility(isShow?VISIBLE:GONE);
	}
	
	public void showProgress(boolean isShow) 
	{
		if(!isShow) {
			progress.setVisibility(GONE);
		} else {
			progress.setVisibility(VISIBLE);
		}
	}
}
