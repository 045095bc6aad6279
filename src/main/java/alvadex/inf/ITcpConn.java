/*
 * Base for a TCP client that pairs one TcpService socket with one TcpSndThread, with subclasses
 * supplying the onConError and onConSucc callbacks. start opens the socket, starts the thread and
 * links the socket back to it. sendData and getTcpConnRecvDataSet use st, so start must succeed
 * first.
 */
package alvadex.inf;

import android.util.Log;

import valrodex.protocol.BaseProtocol;

import cyrenix.tcp.TcpService;

import alvadex.thread.TcpSndThread;

import util.comm.myQueue;
import dorviro.log.Logger;

public abstract class ITcpConn {

	private static final Logger logger = Logger.getLogger();
	protected TcpSndThread st = null;
    protected TcpService ts = new TcpService();

	private BaseProtocol protocol = BaseProtocol.getBaseProtocolHandle();

	/**
	 * 启动TCP服务初始化TCPService和TCPSndThread对象
	 * 
	 * @param ip
	 *            远程服务器IP
	 * @param port
	 *            远程服务器端口
	 * @return boolean 启动状态，true启动，false没启动
	 */
	public boolean start(String ip, int port) {
		logger.info("TcpCon", "start");
		boolean bret = false;

		// The static TcpSndThread.mStat gates start across all instances; nothing here decrements
		// it, so after one success later calls return false.
		if (TcpSndThread.mStat < 1) {
			if (ts.createConnect(ip, port)) {
				st = new TcpSndThread(ts, this);
				logger.info("TcpCon", "1111111 new TcpSndThread(this) ");
				st.start();
				ts.setTcpServiceThread(st);
				logger.info("TcpCon", "setTcpServiceThread " + st.toString());
				TcpSndThread.mStat++;
				bret = true;

				logger.info("TcpCon", "batman start!");
			}
		} else {
			bret = false;
			logger.info("TcpCon", "have a thread is run, return...");
		}
		return bret;
	}

	/**
	 * 关闭TCP服务
	 */
	public void stop() {

		logger.info("TcpCon", "batman stop enter");

		if (st != null) {
			st.bRun = false;
			// Joins only when closeConnect returns 0 or -1 and the thread is not BLOCKED; a socket
			// already closed (1) skips the join.
			if (ts.closeConnect() != 1) {
				if (st.getState() != Thread.State.BLOCKED) {
					try {
						st.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
					logger.info("TcpCon", "batman stop!");
				}
			}
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param buf
	 *            待发送数据
	 */
	public void sendData(byte[] buf) {
		// Logs the first two 2-byte fields as length and data type, each copied into a scratch
		// array with byte 2 zeroed; buf needs at least 4 bytes or arraycopy throws.
		byte[] t = new byte[5];
		System.arraycopy(buf, 0, t, 0, 2);
		t[2] = 0;
		String s1 = new String(Short.toString((protocol.byteToShort(t))) + ",");
		System.arraycopy(buf, 2, t, 0, 2);
		t[2] = 0;
		String s2 = new String(Short
				.toString(((protocol.byteToShort(t)))) + ",");
		Log.e("tcpconn", "len :" + s1 + "datatype:" + s2);
		st.putData(buf);
	}

	public abstract void onConError(int iret);

	public abstract void onConSucc();

	/**
	 * 通知需要重连
	 */
	public void onReCon() {
		if (st != null) {
			st.isNeedReconn = true;
		}
	}

	public String getConnSvrIP(){
		return ts.svr_ip;
	}
	/**
	 * Reads the in-use queue index before asking the thread to switch, so the caller gets the
	 * queue that index named.
	 */
	public  myQueue<byte[]> getTcpConnRecvDataSet(){
		int id = st.used_que_id;
		st.change_id_tag = true;
		st.updateQueueId();
		return st.recv_que[id];
	}
}
