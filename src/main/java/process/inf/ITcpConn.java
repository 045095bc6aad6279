/*
 * Base class for one TCP link. start opens the connection and a TcpSndThread that sends queued
 * buffers, polls for replies and reconnects, and subclasses receive onConSucc and onConError from
 * that thread. The static TcpSndThread.mStat counts live links and keeps start from opening a
 * second one until stop or the thread lowers it. Received data is read through two queues that
 * getTcpConnRecvDataSet switches between.
 */
package process.inf;

import com.selnolix.MultiScreenAbroad.protocol.BaseProtocol;

import net.solvonix.TcpService;

import process.thread.TcpSndThread;

import util.comm.myQueue;

/**
 * 接口类:该类对外提供TCP连接相关的接口
 *
 */
public abstract class ITcpConn
{
	private TcpService tcpService;
	private TcpSndThread tcpSndThread;
	
	public ITcpConn()
	{
		tcpService = new TcpService();
	}
	
	/**
	 * 开启TCP连接
	 * @param ip 服务端地址
	 * @param port 服务端端口号
	 * @return 是否连接成功
	 */
	public boolean start(String ip, int port)
	{
		boolean bRet = false;
		// Only one link at a time: an mStat of 1 or more makes start return false without
		// connecting.
		if(TcpSndThread.mStat < 1)
		{
			bRet = tcpService.createConnect(ip, port);
			if(bRet)
			{
				tcpSndThread = new TcpSndThread(tcpService, this);
				tcpSndThread.start();
				tcpService.setTcpServiceThread(tcpSndThread);
				synchronized(TcpSndThread.lock_mStat)
				{
					++TcpSndThread.mStat;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * 停止TCP连接
	 */
	public void stop()
	{
		if(null == tcpSndThread)
		{
			synchronized(TcpSndThread.lock_mStat)
			{
				TcpSndThread.mStat = 0;
			}
			return;
		}
		// The thread sees bRun false on its next pass and lowers mStat on its way out.
		tcpSndThread.bRun = false;
		if(TcpSndThread.mStat < 1)
			return;
		
		int nRet = tcpService.closeConnect();
		if(nRet != 1)
		{
			// A thread blocked on a monitor is not joined, and the reference is kept.
			if(tcpSndThread.getState() == Thread.State.BLOCKED)
				return;
			try {
				tcpSndThread.join();
				tcpSndThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过TCP发送数据
	 * @param buf 待发送的数据
	 */
	public void sendData(byte[] buf)
	{	
		byte[] t = new byte[5];
		System.arraycopy(buf, 0, t, 0, 2);
		t[2] = 0;
		String s = Short.toString(BaseProtocol.byteToShort(t)) + ",";
		System.arraycopy(buf, 2, t, 0, 2);
		t[2] = 0;
		s += Short.toString(BaseProtocol.byteToShort(t)) + ",";
		// Needs a prior successful start, the only place tcpSndThread is set.
		tcpSndThread.putData(buf);
	}
	
	/**
	 * 请求重建TCP连接
	 */
	protected void onReCon()
	{
		if(null != tcpSndThread)
			tcpSndThread.isNeedReconn = true;
	}
	
	/**
	 * 声明TCP连接成功的回调
	 */
	public abstract void onConSucc();
	
	/**
	 * 声明TCP连接错误的回调
	 * @param errorID 错误码
	 */
	public abstract void onConError(int errorID);
	
	/**
	 * 获取当前服务端的地址
	 * @return 服务端地址
	 */
	public String getConnSvrIP()
	{
		return tcpService.svr_ip;
	}
	
	/**
	 * 获取TCP接收队列
	 * @return 接收队列，未连接时为null
	 */
	public myQueue<byte[]> getTcpConnRecvDataSet()
	{
		myQueue<byte[]> recv = null;
		if(null != tcpSndThread)
		{
			// Reads the index in use, then flips the thread to the other one; for example, with 0
			// in use it returns recv_que[0] and leaves 1 in use.
			int id = tcpSndThread.used_que_id;
			tcpSndThread.change_id_tag = true;
			tcpSndThread.updateQueueId();
			
			recv = tcpSndThread.recv_que[id];
		}
		return recv;
	}

}
