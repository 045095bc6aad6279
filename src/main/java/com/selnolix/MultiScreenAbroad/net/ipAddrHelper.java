/*
 * Runs one background thread that owns an IGetIp searcher and, on request, polls it once a second
 * until a device list containing a dot arrives or the requested seconds run out. All state is
 * static and shared between callers and the thread. getIpAddrHelper creates the searcher and
 * thread once, and getIpAddr and startIpSearch raise flags that the thread acts on at its next
 * tick. closeAddrHelper stops the loop and lets a later getIpAddrHelper build a new pair.
 */
package com.selnolix.MultiScreenAbroad.net;

import android.util.Log;

import process.inf.IGetIp;

public class ipAddrHelper extends Thread
{
	private static IGetIp  getIp=null;
	private static String curIpList="";
	private static boolean startTag=false;
	private static boolean clearTag=false;		
	private static boolean bRun=true;
	private static int timeout=0;
	private static int SerivceType=0;
	private static ipAddrHelper ipaddrhelper =null;
	private static boolean tag=true;
	private static final String TAG="ipAddrHelper";
	/**
	 * Private so only getIpAddrHelper builds it; every flag is reset before start() so the new
	 * thread begins from a fresh state.
	 */
	private ipAddrHelper()
	{
		ipaddrhelper=null;
		timeout=0;
		tag=true;
		curIpList="";
		startTag=false;
		clearTag=false;
		bRun=true;
		Log.i(TAG, "start inner thread! ");
	    this.start();
	}
	/*
	 * return  (time_out==0)?当前设备列表值:"please wait!"  
	 * time_out>0    通知查找线程开始查找
	 * time_out==0   获取当前设备列表值
	 */
	public static String getIpAddr(int serivceType,int time_out)   
	{   //定义远程服务类型
		if(time_out<0)
			return "time_out < 0";
		if(getIp==null)
		{
			return  "please define app.search Object!"; 
		}
		// A positive time_out sets the wait in seconds and raises startTag. The result is later
		// cached in curIpList by run(), and the caller gets "please wait!" now.
		SerivceType=serivceType;
		if(time_out==0)
		{	
			
			return getIp.getConnectedDevIpList(serivceType);
		}	
		
		timeout=time_out;
		startTag=true;
		return "please wait!";
	}
	/*只进行网络环境广播查找，但不做任何处理
	 * 
	 */
	public static String startIpSearch(int serivceType)
	{
		Log.i(TAG, "startIpSearch! "+serivceType);
		SerivceType=serivceType;
		// Without a searcher the search call is skipped, but clearTag is still set, so the thread
		// clears the searcher at its next tick.
		if(getIp!=null)
			getIp.getConnectedDevIpList( SerivceType);
		clearTag=true;//开始新查找前，先将前一次接收缓存列表清零
		return "start ok!";
	}
	public static ipAddrHelper getIpAddrHelper()
	{   
		// tag is true before the first call and again after closeAddrHelper, so only then are a
		// new searcher and thread made; other calls return the existing instance.
		if(tag)
		{
			getIp=new IGetIp();
			Log.i(TAG, "create interface IGetIp sussess! "+getIp.toString());
			ipaddrhelper=new ipAddrHelper();
			Log.i(TAG, "create tvAddrHelper sussess!"+ipaddrhelper.toString());
			tag=false;
		}
		else
		{
			Log.i(TAG, "only getConnectedDevIpList tvAddrHelper! "+ipaddrhelper.toString());
		}
		return ipaddrhelper;
	}
	public static void closeAddrHelper()
	{
		Log.i(TAG, "closeAddrHelper! ");
		startTag=false;//结束上次查找结果线程
		clearTag=true;//开始新查找前，先将前一次接收缓存列表清零
		bRun=false;//结束查找线程
			try
			{
				// The 3 s pause gives the thread, which idles in 1 s steps, time to see bRun
				// false, close the searcher and null it before tag allows a rebuild.
				sleep(3000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		ipaddrhelper=null;//可以重建查找线程
		tag=true;
		// 查找线程退出时已将getIp置空
		if(getIp!=null)
			getIp.clear();
		curIpList="";
	}
	@Override
	public void run() {
		int icount=0;
		while(getIp==null )//动态查找线程不存在
		{
			// Gives up after 101 one-second sleeps without a searcher.
			if(icount> 100)
			{
				Log.i(TAG, "getIp == null serach thread had error!");
				this.interrupt();
				return;
			}
			try
			{
				Log.i(TAG, "before running query thread! must create serach thread,so wait....");
				sleep(1000);
				icount++;
			}
			catch (InterruptedException e)
			{ // 不应该出现中断异常
				e.printStackTrace();
			}
		}	
		Log.i(TAG, "running inner query thread! "+Thread.currentThread().getName());
		getIp.open();
		while(bRun)//主线程不关闭
		{
				try
				{
					if(clearTag)//开始新查找前，先将前一次接收缓存列表清零
					{
						getIp.clear();
						clearTag=false;
					}
					if(!startTag)
					{
						sleep(1000);
						continue;
					}
					// Example: timeout 3 allows up to four polls, ending once timeout reaches -1,
					// unless a result with a dot ends the wait early.
					while(timeout>=0)
					{
						try
						{
							sleep(1000);
							curIpList=getIp.getConnectedDevIpList(SerivceType);
							timeout--;
							if(curIpList.indexOf(".")<0)
								continue;
							break;
						}catch (InterruptedException e)
						{ // 不应该出现中断异常
							e.printStackTrace();
						}
					}//有返回或timeout<0,就中断
					// Resetting timeout and startTag returns the thread to idle until the next
					// positive getIpAddr request.
					timeout=0;
					startTag=false;
					Log.d(TAG, "tvAddrHelper run() cache IP String: "+curIpList);
				} catch (InterruptedException e)
				{ // 不应该出现中断异常
					e.printStackTrace();
				}
		
		}	 		
		if(getIp!=null)
		{	
			if(clearTag)
			{//开始新查找前，先将前一次接收缓存列表清零
				getIp.clear();
				clearTag=false;
			}
			getIp.Close();
		}	
		getIp=null;
		this.interrupt();	
	}
}
