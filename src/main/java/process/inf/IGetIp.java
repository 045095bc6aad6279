/*
 * Starts LAN device discovery and turns its results into a delimited text list. open builds a
 * discovery packet from the device model and starts a BroadThread with it. getConnectedDevIpList
 * swaps in a new packet when the requested type changes, then reads the thread's static connection
 * map into ipList. clear and Close only set flags on the running thread and then sleep so it can
 * act on them; both dereference sendThread, so open must run first.
 */
package process.inf;

import android.os.Build;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.protocol.GetServerPacket;
import com.selnolix.MultiScreenAbroad.util.CLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import process.thread.BroadThread;

public class IGetIp {
	private static final String TAG   = "IGetIp";
	private int mSerivceType    = 0;
	private byte[] sBuffer  = null;
	private GetServerPacket sBroadpacket = null;
	/**
	 * Static, so a second open on any instance replaces the thread that clear, Close and
	 * reSetPacket act on.
	 */
	private static BroadThread sendThread = null;
	
	private String ipList = "";
	
	
	public void open() {
		ipThreadStart();
	}
	
	
	/**
	 * 获取TV服务端IP地址
	 */
	private void ipThreadStart() {
		// Type 0 matches the packet built below, so a later request for type 0 keeps it.
		mSerivceType = 0;

		String devName = Build.MODEL;
		sBroadpacket = new GetServerPacket(0, devName.length());
		sBroadpacket.setDeviceInfo((short) 4, (short) 256,
				devName);
		sBuffer = new byte[sBroadpacket.sizeOf()];
		sBroadpacket.format(sBuffer);
		try {
			sendThread = new BroadThread(sBuffer);
			sendThread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**关闭IP扫描
	 * 
	 */
	private void closeScan() {
		CLog.d(TAG+"---closeScan");
		try {
			sendThread.runFlag = false;
			// The sleep gives the send loop time to see the flag, since it checks it once per
			// half-second pass.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**更新当前IP列表 
	 */
	private void getNetIpAddrList(){
		Map<Long, String> connMap = BroadThread.connMap;
		// Result format: "|" followed by each map value and a "|", so two devices give "|a|b|"; no
		// devices gives a fixed placeholder.
		if (connMap.isEmpty()) {
			CLog.d(TAG+"---No connected devices:"+"connMap.isEmpty()");
			ipList = "|<R>Empty|<Q>No Connected Devices|";
		} else {
			ipList = "|";
			StringBuilder stringBuilder = new StringBuilder(ipList);
			// Iterating the key set of a synchronized map requires holding the map's own lock by
			// hand.
			synchronized (connMap) {
				Iterator<Long> keys = connMap.keySet().iterator();
				while( keys.hasNext()){
					stringBuilder.append(connMap.get(keys.next())).append("|");
				}
			}
			ipList = stringBuilder.toString();
			CLog.d(TAG+"---getNetIpAddrList: " + ipList);
		}
	}
	
	public void clear() {
		
		try {
			sendThread.clearDataSet();
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 重新设置GetServiceIP协议包
	 */
	private void reSetPacket(int type) {
		sBroadpacket = null;
		sBuffer = null;
		String devName = Build.MODEL;
        sBroadpacket = new GetServerPacket(type, devName.length());
        sBroadpacket.setDeviceInfo((short) 3, (short) 256, devName);
        sBuffer = new byte[sBroadpacket.sizeOf()];
        sBroadpacket.format(sBuffer);
        if (sendThread == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // The thread picks up g_buffer at the top of its next pass and rebuilds its datagram
            // from it.
            sendThread.g_buffer = sBuffer;
        }
        mSerivceType = type;
	}

	/**
	 * 返回当前局域网内的设备IP列表
	 */
	public String getConnectedDevIpList(int type) {
		if (mSerivceType != type) {
			try {
				reSetPacket(type);
				// The wait lets the thread send the new packet and gather answers before the list
				// is read.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.getNetIpAddrList();
		return ipList;
	}
	
	/**
	 * 获取客户端连接IP关闭
	 */
	public void Close() {
		Log.d(TAG, "Close");
		closeScan();
	}
}
