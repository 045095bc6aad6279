/*
 * An input connection that forwards committed text to a connected device as AInputMethodPacket
 * buffers, and forwards Enter and Delete presses as AKeyPacket buffers, all through
 * MultiServiceManager.multiService. commSet starts a thread that polls every 50 ms and sends a
 * prebuilt open or close buffer whenever the shared flags needSendOpen or needSendClose ask for
 * it, updating _active. commitText and the owning view's recallStart, recallDestroyed and onStop
 * drive those flags and the start flag from other threads. finishComposingText compares call times
 * with the last send and publishes a timestamp to tvInput and GestureAnalyse.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.base;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;

import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;
import com.selnolix.multiscreen.mobile.TvScreenTouch.GestureAnalyse;
import com.selnolix.multiscreen.mobile.protocol.ACloseInputMethodPacket;
import com.selnolix.multiscreen.mobile.protocol.AInputMethodPacket;
import com.selnolix.multiscreen.mobile.protocol.AKeyPacket;
import com.selnolix.multiscreen.mobile.protocol.AOpenInputMethodPacket;

public class MyInputConnection extends BaseInputConnection {
	/**
	 * Keeps the polling loop running; clearing it ends the thread after its current sleep, and the
	 * thread also clears it when it exits.
	 */
	public boolean start = true;
	private final static String LOG_TAG = "MyInputConnection";
	/**
	 * True from the moment the open buffer is sent, or commitText marks the connection active,
	 * until the close buffer is sent.
	 */
	protected boolean _active = false;
	protected boolean needSendOpen = false;
	protected boolean needSendClose = false;
	
	protected AOpenInputMethodPacket open;
	protected byte[] open_buffer;
	
	protected ACloseInputMethodPacket close;
	protected byte[] close_buffer;
	
	private long curTime = 0;
	private long cacheTime= 0;
	/**
	 * Timeout in milliseconds (1,000,000 ms, about 16.7 minutes); if no commit refreshes cacheTime
	 * within it, the thread requests a close.
	 */
	private final long diffTime = 1000000;
	
	/**
	 * Set on every key event and every commit, so finishComposingText can tell how recently
	 * something was sent.
	 */
	private long sendCacheTime = 0;
	private long finishComposingCacheTime = 0;
	private int finishComposingCacheCount = 0;
	
	/**
	 * The open and close buffers are formatted once here so the polling thread can resend the same
	 * bytes; the thread is started last.
	 */
	public MyInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		Log.v(LOG_TAG, "MyInputConnection(View targetView, boolean fullEditor)");
		
		open = new AOpenInputMethodPacket();
		open_buffer= new byte[4];
		open.format(open_buffer);
		
		close = new ACloseInputMethodPacket();
		close_buffer= new byte[4];
		close.format(close_buffer);
		
		commSet();
	}
	
	public MyInputConnection(inputView targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		Log.v(LOG_TAG, "MyInputConnection(inputView targetView, boolean fullEditor)");
		
		// Kept so finishComposingText can read the view's clickOpenBtTime.
		parentView = (inputView) targetView;
		
		open = new AOpenInputMethodPacket();
		open_buffer= new byte[4];
		open.format(open_buffer);
		
		close = new ACloseInputMethodPacket();
		close_buffer = new byte[4];
		close.format(close_buffer);
		
		commSet();
	}
	
	@Override
	public boolean finishComposingText() {
		Log.v(LOG_TAG, "finishComposingText(): ");
		
		// The counter pairs up close calls. The first call sets it to 1. A call within 30 ms of
		// the previous one resets it to 0, and a later call sets it back to 1. For example, calls
		// at t=0 and t=20 give 1 and then 0.
		if(finishComposingCacheCount == 0){
			finishComposingCacheCount++;
		}else if(finishComposingCacheCount > 0){
			if(System.currentTimeMillis()-finishComposingCacheTime < 30){
				finishComposingCacheCount++;
				
				if(System.currentTimeMillis()-parentView.clickOpenBtTime > 666){
					if(_active == true)
		    		{
						if(needSendClose == false){
						}
					}
				}
				
				finishComposingCacheCount = 0;
			}else{
				finishComposingCacheCount = 1;
			}
		}
		
		// Stored after the check above, so the next call measures its gap from this call.
		finishComposingCacheTime = System.currentTimeMillis();
		
		// The time is shared only while a session is open, no close is pending, and more than 1000
		// ms have passed since the last key or commit. For example, a commit at 5000 followed by a
		// finish at 5800 shares nothing.
		if(_active == true && needSendClose == false && finishComposingCacheTime - sendCacheTime > 1000){
			tvInput.finishComposingCacheTime = finishComposingCacheTime;
			GestureAnalyse.finishComposingCacheTime = finishComposingCacheTime;
		}
		
		
		return super.finishComposingText();
	}
	
	 /**
     * When you enter the full-screen mode for the input field
     */
	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		Log.v(LOG_TAG, "reportFullscreenMode (): ");
		return super.reportFullscreenMode(enabled);
	}

    public Thread splashTread1 = null;
    private inputView parentView = null;
    
	public void commSet() 
	{

		splashTread1 = new Thread()
		{
		    @Override
		    public void run() 
		    {
		        try 
		        {
		        	// Starting cacheTime at the current time makes the timeout count from thread
		        	// start.
		        	cacheTime = System.currentTimeMillis();
		            while (start) 
		            {
		            	SystemClock.sleep(50);
		            	
		            	curTime = System.currentTimeMillis();
		            	// Requiring cacheTime > 0 skips the timeout after a close, since the close
		            	// resets cacheTime to 0 until the next commit.
		            	if((curTime - cacheTime) > diffTime && cacheTime > 0){
		            		if(_active == true)
		            		{
		            			needSendClose = true;
		            		}
		            	}else{
		            		if(_active == true)
		            		{
		            			needSendOpen = false;
		            		}
		            	}

		            	if(needSendOpen)
		            	{
		            		Log.v(LOG_TAG, "send open_buffer");
    		            	if (MultiServiceManager.multiService.isDevConnect())
    					    	MultiServiceManager.multiService.sendCtrCmd(open_buffer);
    		            	needSendOpen = false;
    		            	
    		            	// Marking the connection active and restarting the timeout right after
    		            	// sending keeps the open from being sent again.
    		            	_active = true;
    		            	cacheTime = curTime;
		            	}
		            	
		            	// A close is only sent while active, so repeated close requests while
		            	// inactive send nothing.
		            	if(needSendClose && _active == true)
		            	{
		            		Log.v(LOG_TAG, "send close_buffer: ");
    		            	if (MultiServiceManager.multiService.isDevConnect())
    					    	MultiServiceManager.multiService.sendCtrCmd(close_buffer);
    		            	needSendClose = false;
    		            	cacheTime = 0;
    		            	_active = false;
		            	}
		            }
		        } 
		        catch (Exception e) 
		        {
		            e.printStackTrace();
		        } 
		        finally 
		        {
		            // Clearing start on exit lets commitText and recallStart detect the stopped
		            // loop and build a new thread.
		            interrupt();
		            start = false;
		        }
		    }
		};
		// If start is already false, the thread object is created but not started.
		if(start)
			splashTread1.start();
	}
	
	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		Log.v(LOG_TAG, "sendKeyEvent (KeyEvent event) code: "+event.getKeyCode());
		sendCacheTime = System.currentTimeMillis();
		
		// Only the ACTION_DOWN of Enter and Delete is forwarded, each as a key packet with its own
		// fixed code; other keys reach only the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			AKeyPacket key = new AKeyPacket();
			byte[] keyBuf = new byte[key.sizeOf()];
			key.SetData(28);
			key.format(keyBuf);
			try {
				if (MultiServiceManager.multiService.isDevConnect())
					MultiServiceManager.multiService.sendCtrCmd(keyBuf);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			AKeyPacket key = new AKeyPacket();
			byte[] keyBuf = new byte[key.sizeOf()];
			key.SetData(14);
			key.format(keyBuf);
			try {
				if (MultiServiceManager.multiService.isDevConnect())
					MultiServiceManager.multiService.sendCtrCmd(keyBuf);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return super.sendKeyEvent(event);
	}
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) 
	{
		sendCacheTime = System.currentTimeMillis();
		finishComposingCacheCount = 0;
		
		// After a stop, start is raised again, and a fresh thread is built only once the old one
		// has exited.
		if(start == false){
			start = true;
			if(splashTread1.isAlive() == false){
				splashTread1 = null;
				_active = false;
				cacheTime = 0;
				commSet();
			}
		}

		// Each commit pushes back the inactivity timeout used by the polling thread.
		cacheTime = System.currentTimeMillis();
		
		String data = text.toString();
		byte[] pic = data .getBytes();
		// Text with no bytes goes to the base class and nothing is sent to the device.
		if(pic.length<=0){  
			return super.commitText(text, newCursorPosition);
		}
		
		Log.v(LOG_TAG, "data: "+data);

		if(_active == false) 
		{
			needSendOpen = true;
		}
		int len = pic.length;
		if (len > 0) 
		{
            AInputMethodPacket packet = new AInputMethodPacket();
			packet.SetData(data);
			byte[] buffer =new byte[packet.SizeOf()];
			packet.Format(buffer);
			Log.v(LOG_TAG, "onPressEvent "+ packet.Printf(buffer));
            // Waits 300 ms to let the polling thread send the open buffer first, then marks the
            // connection active itself so the text is always sent after one pause.
            while (_active == false)
            {
                SystemClock.sleep(300);
                _active = true;
            }
	        try 
	        {
    			if (MultiServiceManager.multiService.isDevConnect())
    				MultiServiceManager.multiService.sendCtrCmd(buffer);
	        }
	        catch (RemoteException e) 
	        {
		        e.printStackTrace();
	        }
		}
		
		// Returns true without calling the base class, so forwarded text is not inserted locally.
		return true;
	}
	
	@Override
	public boolean commitCompletion(CompletionInfo text) {
		Log.v(LOG_TAG, "commitCompletion (): ");
		return super.commitCompletion(text);
	}
}
