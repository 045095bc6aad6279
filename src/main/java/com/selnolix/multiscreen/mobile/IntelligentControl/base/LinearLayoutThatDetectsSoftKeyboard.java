/*
 * A LinearLayout that watches key events before the input method sees them. When Back or Home is
 * released, it tells a registered listener with the value false. Measure passes are only logged,
 * so layout behaves as in a plain LinearLayout.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {
	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event){
		//判断是否隐藏键盘
		Log.d("LinearLayoutThatDetectsSoftKeyboard", "dispatchKeyEventPreIme: "+event.getKeyCode() + " " + event.getAction());
		// Only ACTION_UP is handled, so one press of Back or Home notifies the listener once and
		// not twice.
		if(event.getAction()==KeyEvent.ACTION_UP)
		{
			switch (event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				Log.e("LinearLayoutThatDetectsSoftKeyboard","dispatchKeyEvent: KEYCODE_BACK");
				if(listener != null)
				    listener.onDispatchKeyEventPreIme(false);
				break;
			case KeyEvent.KEYCODE_HOME:
				Log.e("LinearLayoutThatDetectsSoftKeyboard","dispatchKeyEvent: KEYCODE_HOME");
				if(listener != null)
				    listener.onDispatchKeyEventPreIme(false);
				break;
			}
		}
		//继续传递事件
		return super.dispatchKeyEventPreIme(event);
	}
	public interface Listener {
        public void onDispatchKeyEventPreIme(boolean hidden);
        public void onSoftKeyboardShown(long time);
    }
    
    /**
     * Null until setListener is called, and each notification checks for null, so events with no
     * listener are only logged.
     */
    private Listener listener = null;
    public void setListener(Listener listener){
    	this.listener = listener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  //注意是在onMeasure里面
        Log.d("LinearLayoutThatDetectsSoftKeyboard", "onMeasure " + widthMeasureSpec + " " + heightMeasureSpec + " view " + isShown());
    }
}
