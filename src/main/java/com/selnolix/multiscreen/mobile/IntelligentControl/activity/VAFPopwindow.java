package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-screen, focusable popup around a given view with a fully transparent background, shown
 * centred and closed with dismissPop.
 */
public class VAFPopwindow extends PopupWindow {
	
            private View layout;
            private LayoutInflater inflater; 

 public VAFPopwindow(View layout) {
  super(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
 
  ColorDrawable dw = new ColorDrawable(0x00000000);
  this.setBackgroundDrawable(dw);
 }
 
 
 
 public void showPop(View view){
  // Centred in the window that holds view, with no offset.
  showAtLocation(view, Gravity.CENTER, 0, 0);
 }
 public void dismissPop(){
  dismiss();
 }



}
