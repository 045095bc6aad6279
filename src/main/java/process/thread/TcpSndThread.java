/*
 * Worker thread for one TCP link. It drains a send queue through TcpService, reads replies every
 * 50th loop pass, and reconnects when a send or read fails or a heartbeat check finds the link
 * down. It reports to its ITcpConn through onConSucc and onConError. mStat is a static count of
 * live threads that ITcpConn.start raises and this thread lowers on each exit path. Two receive
 * queues share an index that flips between them on request.
 */
package process.thread;

import android.util.Log;

import com.selnolix.MultiScreenAbroad.protocol.AlivePacket;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import net.solvonix.TcpService;
import cyrenix.tcp.TransportData;

import process.inf.ITcpConn;

import util.comm.myQueue;

public class TcpSndThread extends Thread 
{
	private final static String TAG = "TcpSndThread";
	
	/**
	 * Changes take lock_mStat, and volatile lets start and stop see the latest count.
	 */
	public volatile static int mStat = 0;
	public final static Object lock_mStat = new Object();
	private long lastTime = 0;
	
	public boolean bRun = true;
	public boolean isNeedReconn = false;
	
	private Queue<TransportData> send_que = null;
	public myQueue[] recv_que = null;
	
	/**
	 * A request flag: updateQueueId and getCanWriteQueueId flip used_que_id between 0 and 1 only
	 * when it is set, then clear it, so each request gives one flip.
	 */
	public boolean change_id_tag = false;
	public int used_que_id = 0;
	public byte[] mLivePacket = null;
	
	private TcpService ts;
	private ITcpConn itc;
	
	public TcpSndThread(TcpService ts, ITcpConn itc)
	{
		this.ts = ts;
		this.itc = itc;

		send_que = new LinkedList<TransportData>();
		recv_que = new myQueue[2];
		recv_que[0] = new myQueue<byte[]>();
		recv_que[1] = new myQueue<byte[]>();
		
		AlivePacket ap = new AlivePacket();
		// The heartbeat bytes are built once, here.
		this.mLivePacket = new byte[ap.sizeOf()];
		ap.format(this.mLivePacket);
	}
	
	public void updateQueueId()
	{
		if (this.change_id_tag) {
			if ( this.used_que_id == 0 ) {
				this.used_que_id = 1;
			} else {
				this.used_que_id = 0;
			}
			this.change_id_tag = false;
		}		
	}
	
	public int getCanWriteQueueId()
	{
		if (this.change_id_tag) {
			if ( this.used_que_id == 0 ) {
				this.used_que_id = 1;
			} else {
				this.used_que_id = 0;
			}
			Log.e(TAG, "getCanWriteQueueId: " + this.used_que_id);
			this.change_id_tag = false;
		}
		
		return this.used_que_id;
	}
	
	public void putData(byte[] buf) 
	{
		TransportData td = new TransportData();
		td.buf = buf;
		
		try 
		{
			// lock_obj guards send_que, a plain LinkedList, against the poll in run. Although it
			// is declared below, instance initialisers run before any method.
			synchronized (lock_obj) {
				send_que.offer(td);
			}
			
		} 
		catch (NoSuchElementException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void Sleep(int timeout)
	{
		try
		{
			sleep(timeout);
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	private final Object lock_obj = new Object();
	public void run() 
	{
		Log.i("SndThread", "SndThread enter");
		int loop = 0;
		int number = 0;
		boolean netState = true;
		TransportData td = null;
		// READALIVEDIFF sets both the read interval in passes and how many sends in a row force a
		// heartbeat check. MAX_CONNECT_NUM 1 means a second failed check in a row ends the thread.
		final int READALIVEDIFF = 50, MAX_CONNECT_NUM = 1;
		boolean toSendBeat = true, isSend = false;
		int numSend = 0;
		

		while(this.bRun)
		{
			if(!send_que.isEmpty() && netState)
			{
				try 
				{
					synchronized (lock_obj) {
						td = send_que.poll();
					}
					if ( td != null ) {
						isSend = true;
						numSend++;
						
						// A failed send closes the link and sets isNeedReconn, so the reconnect
						// block below runs in this same pass. netState false stops further sends
						// and reads until that reconnect succeeds.
						if(!ts.sendData(td)) 
						{
							ts.closeConnect();
							netState = false;
							isNeedReconn = true;
							itc.onConError(2);
						}
					}
				} 
				catch (NoSuchElementException e)
				{
					e.printStackTrace();
					continue;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					continue;
				}
				// More than 50 sends in a row force a heartbeat check before loop reaches 300.
				if ( numSend > READALIVEDIFF ) {
					toSendBeat = true;
					numSend = 0;
				}
			}
			else
			{
				// Idle passes sleep 10 ms, so an idle link is read about every half second and
				// checked about every three seconds.
				Sleep(10);
				isSend = false;
				numSend = 0;
			}

			/***************************** 从网络读数据 *****************************/
			
			if (0 == ++loop % READALIVEDIFF && netState) {	// 每 50 次循环尝试读取一次返回数据
				// A positive result resets the timeout count, a negative one asks for a reconnect,
				// and zero changes nothing.
				int readAliveState = ts.ReadData();
				if (readAliveState != 0) {
					if ( readAliveState > 0 ) {
						ts.icount_timeout = 0;						
					}
					else {
						this.isNeedReconn = true;
						Log.i(TAG, "isNeedReconn = true: " + this.isNeedReconn + " " + ts.icount_timeout);
					}
				}
			}
			

			// After stop() closed the socket under a read, the thread ends instead of linking again
			// (here and in the heartbeat check below).
			if (isNeedReconn && this.bRun) {
				Log.i(TAG, "isNeedReconn = true: " + this.isNeedReconn + " " + ts.icount_timeout);
				isNeedReconn = false;
				// A failed reconnect ends the thread: mStat drops so start can open a new link,
				// and onConError(1) tells the owner.
				if(!ts.reConnect()){
					synchronized(lock_mStat)	
					{
						--mStat;
					}
					this.interrupt();
					itc.onConError(1);
					lastTime = System.currentTimeMillis();
					return;
				}
				netState = true;
				// onConSucc fires only if more than 5 s have passed since the last report, so
				// rapid reconnects raise at most one success per 5 s.
				if(System.currentTimeMillis() - lastTime > 5000){
					itc.onConSucc();
					lastTime = System.currentTimeMillis();
				}
			}
			
			// Runs every 300 passes or when flagged, including on the first pass, because
			// toSendBeat starts true.
			if(this.bRun && (loop > 300 || toSendBeat))
			{								
				Log.i("TcpSndThread", "loop: " + loop + " isSend "+isSend + " isNeedReconn " + isNeedReconn + " " + ts.icount_timeout + "thread_id" + this.getName());
				toSendBeat = false;
				loop = 0;
				if (ts.isConnect()) {
					number = 0;
				} else {
					ts.closeConnect();
					// number counts successive checks that found the link down and resets to 0 on
					// a healthy check.
					if( number == MAX_CONNECT_NUM ) // 尝试次数满了，则关停
					{
						synchronized(lock_mStat)	
						{
							--mStat;
						}
						itc.onConError(1);
						lastTime = System.currentTimeMillis();
						this.interrupt();
						return;
					}
					number++;
					// 网络断开时尝试重连
					if(ts.reConnect()) {
						netState = true;
						if(System.currentTimeMillis() - lastTime > 5000){
							itc.onConSucc();
							lastTime = System.currentTimeMillis();
						}

					} else {
						synchronized(lock_mStat)	
						{
							--mStat;
						}
						itc.onConError(1);
						lastTime = System.currentTimeMillis();
						this.interrupt();
						return;
					}
				}
			}
			
		}	
		Log.e(TAG, "SndThread quit");
		
		// Normal exit after stop clears bRun; each exit path lowers mStat once.
		synchronized(lock_mStat)	
		{
			--mStat;
		}
	}
}
