/*
 * Wraps ITcpConn's start, stop and sendData around the flag isConnSuccess, which the connection
 * callbacks keep up to date. Both constructors connect on the calling thread. If the first attempt
 * fails they stop, wait one second and try once more, so construction then blocks for at least a
 * second. onConSucc and onConError send their broadcasts only while SensorDataHelper.myService is
 * set; otherwise the broadcast is dropped.
 */
package android.app;

import android.content.Intent;

import alvadex.inf.ITcpConn;

import dorviro.log.CLog;

/**
 * The game controller's own TCP link to the TV (SensorSeviceInit.m_tcpClient). It connects in the
 * constructor, tries once more on failure, and reports link changes as "andriod.tv.network.ack"
 * broadcasts through the bound SensorDataService.
 */
public class SensorTcpMod extends ITcpConn {
	private static final String TAG = "SensorTcpMod";

	// The address you want to connect
	private String connIP = "";
	private int port = 0;

	public boolean isConnSuccess = false;

	public SensorTcpMod(String ip, int p) {
		this.connIP = ip;
		this.port = p;
		// The flag starts as start's return value and changes later when onConSucc or onConError
		// runs.
		isConnSuccess = start(connIP, port);
		if (!isConnSuccess) {
			reConnect();
		}
	}

	/**
	 * Links to the TV's control port 8001; with connNow false it only keeps the address until
	 * reConnect is called.
	 */
	public SensorTcpMod(String ip, boolean connNow) {
		this.connIP = ip;
		this.port = SensorConstDef.TVREMOTE_PORT;
		if (connNow) {
			isConnSuccess = start(connIP, port);
			if (!isConnSuccess) {
				reConnect();
			}
		}
	}

	public boolean reConnect() {
		try {
			stop();
			// The one-second pause comes between stop and the new start. An interrupt ends the
			// pause early, and the start still runs.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isConnSuccess = start(connIP, port);
		return isConnSuccess;
	}

	/**
	 * Queues a packet on the link; nothing is sent while the link is down.
	 */
	public void toSendData(byte[] buf) {
		// When the link is down the buffer is dropped, not kept for a later reconnect.
		if (isConnSuccess) {
			sendData(buf);
		}
	}

	public void stopConn() {
		stop();
		isConnSuccess = false;
	}

	private void sendBroadMsg(String msg) {
		CLog.wLog(TAG, "sendBroadMsg " + msg);
		SensorDataService service = SensorDataHelper.myService;
		if (service != null) {
			Intent ackIntent = new Intent("andriod.tv.network.ack");
			ackIntent.putExtra("Ack", msg);
			service.sendBroadcast(ackIntent);
		}
	}

	@Override
	public void onConError(int error) {
		CLog.wLog(TAG, "onConError " + error);
		isConnSuccess = false;
		// Any other error code only clears the flag and sends no broadcast.
		if (error == 1) {
			sendBroadMsg("CONNECT BROKEN@IPAddr:" + connIP);
		} else if (error == 2) {
			sendBroadMsg("CONNECT SOCKET@IPAddr:" + connIP);
		}
	}

	@Override
	public void onConSucc() {
		CLog.wLog(TAG, "onConSucc");
		isConnSuccess = true;
		// Reports getConnSvrIP here, while the error broadcasts use connIP.
		sendBroadMsg("(^_^) CONNECT SUCCESS@IPAddr:" + getConnSvrIP());
	}
}
