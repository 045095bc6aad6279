/*
 * A single shared instance estimates playback position with a daemon Timer. Once started, the
 * timer adds 1000 to the position every mlTimes ms until the next step would pass the duration,
 * then cancels and clears itself. Callers set the duration and start position, start ticking with
 * setTimer and stop it with setCancelTimer. getPlaying reports whether ticking is active.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import java.util.Timer;
import java.util.TimerTask;

public class PlayTime {

	private String TAG="PlayTime";
	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;	
	/**
	 * Period in milliseconds between ticks. The step added per tick is a fixed 1000, so position
	 * and duration are counted in the same unit.
	 */
	private int mlTimes = 1000;

	private boolean mPlaying;
	
	private int mCurrentpos;
    /**视频时长*/
	private int mDuration;
	
	private static PlayTime mInstance;
	
	private PlayTime()
	{
		
	}
	
	public static PlayTime getInstance(){
		if(mInstance == null){
			mInstance = new PlayTime();
		}
		return mInstance;
	}
	
	/**开启计时器*/
	public void setTimer(int state,String url)
	{
		// While already playing the call does nothing, so repeated calls never schedule a second
		// task.
		if(!mPlaying)
		{
			if (mTimerTask == null) {  
	            if (mTimer == null) {  
	                // A daemon timer thread does not keep the process alive by itself.
	                mTimer = new Timer(true);  
	            } else
	            {  
	                mTimer.purge();  
	            }
	            mTimerTask = new TimerTask() {  
	            	
	                @Override  
	                public void run() { 	
	                	// With duration 3000 and position 0, the ticks move it to 1000, 2000 and
	                	// 3000. At the next tick 3001 > 3000, so the timer stops at 3000.
	                	if(mCurrentpos+1>mDuration)
	                	{
	                		mTimer.cancel();
	                		mTimerTask.cancel();
	                		mTimer = null;
	                		mTimerTask = null;
	                		mPlaying = false;
	                	}
	                	else
	                	{
	                		mCurrentpos+=1000;
	                	}
	                }  
	            };  
	        }  
			mPlaying = true;
			// A delay of 0 runs the first tick immediately, so the position advances by one step
			// as soon as the timer starts.
			mTimer.schedule(mTimerTask, 0, mlTimes);		
			
		}
	}
	
	/** 关闭计时器*/
	public void setCancelTimer()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mPlaying = false;
	}
	
	public void setCurrentpos(int currentpos){
		
		this.mCurrentpos=currentpos;
	}
	
	public int getCurrentpos(){
		return mCurrentpos;
	}
	
	
	public void setDuration(int duration){
		this.mDuration=duration;
	}

    /**视频时长*/
	public int getDuration(){
		return mDuration;
	}
	
	public boolean getPlaying(){
		return mPlaying;
	}
}
