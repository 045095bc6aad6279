/*
 * Receives binder transactions and turns them into TCP work. Code 20002 carries a connect, close,
 * exit or search order plus a string, and a switch dispatches on the order. Connection changes run
 * on a short-lived thread that broadcasts the result. Code 20001 carries length-prefixed byte
 * packets that are forwarded to the shared TCP client, which reconnects once to the last good
 * address when the link is down. The client lives in the static SensorSeviceInit.m_tcpClient, so
 * every path here reads and replaces the same object.
 */
package android.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;

import valrodex.protocol.Protocol;
import valrodex.search.ipAddrHelper;

import alvadex.inf.ITcpConn;

import dorviro.log.CLog;

public class SensorDataService extends Service {
    private static final String TAG = "SensorDataService";
    private static final int TCP_PORT = 8001;
    private static final int CURDATABUFF = 128;
    private static final int DESCRIPTOR_LEN = 8;
    /**
     * Start of the packet list in a code 20001 parcel: 8 until a code 20002 parcel is parsed, then
     * the order's offset found there.
     */
    private static int getOffSet = DESCRIPTOR_LEN;
    
    private final static Integer OUTERMSG = 20001;
    private final static Integer INNERMSG = 20002;
    private static byte []gDataBuff = new byte[CURDATABUFF]; //接收缓冲区数据
    /**
     * Set only after a successful BUILD_CONN or REBUILD_CONN, and reused by tryReconnect.
     */
    private static String connIP = "";
    public static ipAddrHelper myScan= null;
    
	/**
	 * Runs the order on a new thread so the binder call returns at once; tag selects the branch,
	 * and unknown tags only sleep.
	 */
	private void DoNetWorking(final String ipAddr, final int tag) {
		CLog.wLog(TAG, "DoNetWorking......");
		Thread ConnTread = new Thread() {
			public void run() {
				// Successful connects persist their address under key "connect_ip" in the private
				// "connIP" preferences.
				SharedPreferences settings = getSharedPreferences("connIP", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				try {
					if (tag == 10002) { // CLOSE_CONN
						Protocol.devType = 300;
						CLog.wLog(TAG, "DoNetWorking CLOSE_CONN");
						if (SensorSeviceInit.m_tcpClient != null) { // 关闭socket
							SensorSeviceInit.m_tcpClient.stop();
							// 连接断开,改变标识位
							SensorSeviceInit.m_tcpClient.isConnSuccess = false;
							sendBroadMsg("Q_Q CONNECT CLOSE@\ufffd\ufffd\ufffd\u04f9\u0631\ufffd: " + ipAddr);
						}
					} else if (tag == 10003) { // REBUILD_CONN
						CLog.wLog(TAG, "DoNetWorking REBUILD_CONN");
						Protocol.devType = 100;
						// 连接tcpClient 重新连接，还未成功建立连接
						if (SensorSeviceInit.m_tcpClient != null)
							SensorSeviceInit.m_tcpClient.reConnect();
						// 连接成功
						if (SensorSeviceInit.m_tcpClient.isConnSuccess) {
							connIP = ipAddr;
							editor.putString("connect_ip", connIP);
							editor.commit();
							sendBroadMsg("(^_^) CONNECT SUCCESS@\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd: " + ipAddr);
						} else
							sendBroadMsg("Q_Q CONNECT FAILED@\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd: " + ipAddr);
					} else if (tag == 10001) { // BUILD_CONN
						CLog.wLog(TAG, "DoNetWorking BUILD_CONN");
						Protocol.devType = 100;
						
						if(SensorSeviceInit.m_tcpClient != null)
						 {
							
							 // The old client is stopped before the attempt, so if the new one
							 // fails, m_tcpClient keeps the stopped client with its flag false.
							 SensorSeviceInit.m_tcpClient.stop();
							 SensorSeviceInit.m_tcpClient.isConnSuccess = false;
						 }
						 SensorTcpMod temp = new SensorTcpMod(ipAddr, TCP_PORT);		
						 if(temp != null && temp.isConnSuccess)
						 {
							SensorSeviceInit.m_tcpClient = temp;//只有连接成功才重置
						 }
						 
						 if(SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess)
	 					 {
	 						connIP = ipAddr;
	 						editor.putString("connect_ip", connIP);
	 						editor.commit();
	 						sendBroadMsg("(^_^) CONNECT SUCCESS@\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\ufffd: " + ipAddr);
	 					 }
	 					 else
	 					 {
	 						sendBroadMsg("Q_Q CONNECT FAILED@\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd: " + ipAddr);
	 					 }
					}
					// Pauses three seconds before the thread ends; an exception thrown above skips
					// this pause and is swallowed by the empty catch.
					SystemClock.sleep(3000);
				} catch (Exception e) {

				} finally {
					interrupt();//意味着工作线程完成了任务, 结束掉.					
				}
			}
		};
		ConnTread.start();
	}    
    @Override
    public void onCreate() {   	
    	super.onCreate(); 
    }
    /**
     * Broadcasts with action "andriod.tv.network.ack" and puts the text under extra "Ack". Each
     * text starts with an ASCII status tag before '@', and most end with the address.
     */
    private void sendBroadMsg(String msg) {
        CLog.wLog(TAG, "sendBroadMsg");
		Intent ackIntent = new Intent("andriod.tv.network.ack");
		ackIntent.putExtra("Ack", msg);
		sendBroadcast(ackIntent);
	}
    
    @Override 
    public void onRebind(Intent intent) {
    	CLog.wLog(TAG, "onRebind");
    	super.onRebind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	CLog.wLog(TAG, "onUnbind");
    	return super.onUnbind(intent);
    }
    private MyBinder myBinder = new MyBinder();
	/**
	 * Binder handed to clients: local callers use getService for direct access, and every
	 * transaction goes through handleTransactions.
	 */
	public class MyBinder extends Binder {
	    public SensorDataService getService() { 
	    	CLog.wLog(TAG, "getService.");   	    	
	        return SensorDataService.this;
	    }
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
	    	CLog.wLog(TAG, "onTransact");
	    	return handleTransactions(code, data, reply, flags);
	    }
	    /**
	     * Returns true on every path that finishes, so every code, including unknown ones and
	     * malformed packet lists, counts as handled.
	     */
	    public boolean handleTransactions(int code, Parcel data, Parcel reply, int flags) {
	    	CLog.wLog(TAG, "para code is: " + code);

	    	Integer size = data.dataSize();
	    	Integer pos  = data.dataPosition();
	    	CLog.wLog(TAG, "handleTransactions data size: " + "pos:" + size.toString() + " " + pos);
	    	if(code == OUTERMSG) {
	    		CLog.wLog(TAG, "MSG TYPE : OUTERMSG");
    	    	Integer off = 0;
	            off += getOffSet; 
	            // each packet: 4-byte length followed by the payload bytes
	            while(off < size) {
    	    		data.setDataPosition(pos+off);
    	    		Integer len = data.readInt();
    	    		CLog.wLog(TAG, "service read data packet len:" + len);
    	    		off += 4;
    	    		//sometime data coming is broken, empty
    	    		if(!(size-off >= len && len >= 4)) {
    	    			// A length under 4, or one that runs past the parcel's end, drops this
    	    			// packet and all later ones.
    	    			return true;
    	    		}
    	    		data.setDataPosition(pos+off);
    	    		byte []val = new byte[len];
    	    		data.readByteArray(val);
    	    		CLog.wLog(TAG, "service receive val:" + Protocol.Printf(val));
    	    		off += len;
    	    		// Each packet is sent as soon as it is read, so packets before a bad one have
    	    		// already gone out.
    	    		if(SensorSeviceInit.m_tcpClient.isConnSuccess) {
    	    			SensorSeviceInit.m_tcpClient.sendData(val);
    	    		} else {
    	    			if(tryReconnect()) {
    	    				SensorSeviceInit.m_tcpClient.sendData(val);
    	    			} else {
	    					sendBroadMsg("CONNECT EXCEPTION@\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    	    			}
    	    		}
    	    	}    	    	
	    	} else if(code == INNERMSG) {
    	    	// The interface token's size depends on the platform (API 30+ writes more before it):
    	    	// read it as written, so the order int comes right after it.
    	    	data.setDataPosition(pos);
    	    	data.enforceInterface("|");
    	    	Integer offset = data.dataPosition() - pos;
    	    	Integer tmp_intger = 0;
    	    	int tmp = 3;
    	    	// look for the message type within the first three ints after the descriptor
    	    	while(tmp -- > 0) {
        	    	data.setDataPosition(pos+offset);
        			tmp_intger = data.readInt(); //type
        			// Accepts 10000..10100 and remembers the offset for later code 20001 parcels.
        			// For example, offset 12 holding 10001 keeps 12, and the string is then read
        			// from pos+16.
        			if(tmp_intger <= 10100 && tmp_intger >= 10000) {
        				getOffSet = offset;
        				break;
        			} else {
        				// If none of the three ints is in range, tmp_intger keeps the last,
        				// out-of-range value and the switch falls to default.
        				offset += 4;
        			}
    	    	}
    	    	CLog.wLog(TAG, "MSG TYPE: INNERMSG  VAL:" + tmp_intger);
	    		data.setDataPosition(pos+offset+4);
	            String ipAddr = "" ;
	    		switch(tmp_intger) {
	    		case 10001: // BUILD_CONN
	    			CLog.wLog(TAG, "INNERMSG VAL IS BUILD_CONN");	
	    			ipAddr = data.readString();
	    			ipAddr = ipAddr.trim();
	    			CLog.wLog(TAG, "BUILD_CONN ip: " + ipAddr); 
	    			DoNetWorking(ipAddr, 10001);
	    			break;
	    		case 10002: // CLOSE_CONN
	    			DoNetWorking(ipAddr, 10002);
	    			break;
	    		case 10003: // REBUILD_CONN
	    			CLog.wLog(TAG,"REBUILD_CONN.....");
	    			ipAddr = data.readString();
	    			ipAddr = ipAddr.trim();
	    			CLog.wLog(TAG,"REBUILD_CONN ip: " + ipAddr);   			
	    			DoNetWorking(ipAddr, 10003);
	    			break;
	    		case 10004: // EXIT_SERVICE
	    			CLog.wLog(TAG,"EXIT_SERVICE..........!");
	    			connIP = "";	
	    		    // Ends the whole process at once; nothing after this runs.
	    		    System.exit(0); 
	    			break;
	    		case 10005: // TOGET_TVIP
	    			CLog.wLog(TAG,"TOGET_TVIP..........!");
	    			if (myScan == null) {
						myScan = ipAddrHelper.getIpAddrHelper();
					}
	    			String ret = ipAddrHelper.getIpAddrHelper().getIpAddr(2, 0);
	    			// The result is appended directly after "TOGET_TVIP" with no separator.
	    			sendBroadMsg("TOGET_TVIP" + ret);
	    			break;
	    		case 10006: // TOINIT_SEARCH
	    			CLog.wLog(TAG,"TOINIT_SERACH..........!");
	    			
	    			if (myScan == null) {
						myScan = ipAddrHelper.getIpAddrHelper();
					}
					String str = data.readString();
					str = str.trim();
					// The trimmed string must be a decimal integer; otherwise new Integer throws
					// NumberFormatException out of the transaction.
					myScan.startIpSearch(new Integer(str));
	    			break;    			
	    		default:
	    			CLog.wLog(TAG,"RECV ERROR MESSAGE!");   			
	    			break;
	    		}	    	
	    	}
	    	return true;
	    }
	   
    }   
    @Override
    public IBinder onBind(Intent intent) {
    	CLog.wLog(TAG, "onBind.");
    	if(myBinder==null) {
    		myBinder=new MyBinder();
    	}
        return myBinder;
    }
    /**
     * 当进行断开连接后,重连tcp
     */
	private boolean tryReconnect() {
		CLog.wLog(TAG, "tryReconnect.....");
		if(SensorSeviceInit.m_tcpClient != null)
		{
			SensorSeviceInit.m_tcpClient.stop();
			SensorSeviceInit.m_tcpClient.isConnSuccess = false;
		}
		// Unlike BUILD_CONN, the new client replaces the old one even when it failed to connect,
		// using the saved connIP and port 8001.
		SensorSeviceInit.m_tcpClient = new SensorTcpMod(connIP, TCP_PORT);
    	if(SensorSeviceInit.m_tcpClient.isConnSuccess)
    	{  		
    		sendBroadMsg("(^_^) CONNECT SUCCESS@\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd: " + connIP);
    	}
    	else
    	{
    		sendBroadMsg("Q_Q CONNECT FAILED@\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd: " + connIP);
    	}
		// This result decides the single retry in toDirectSend and in the packet loop.
		return SensorSeviceInit.m_tcpClient.isConnSuccess;
	}
	@Override 
	public void onStart(Intent intent, int startId) {
    	CLog.wLog(TAG, "onStart.");
        super.onStart(intent, startId);
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
    	CLog.wLog(TAG, "onDestroy.");

	}
	public MyBinder getIBind() {
		CLog.wLog(TAG, "getIBind");
		return myBinder;
	}
	/**
	 * Sends raw bytes. On a down link it tries one reconnect, and if that fails the bytes are
	 * dropped and an exception broadcast is sent.
	 */
	public void toDirectSend(byte[] data) {
		if(SensorSeviceInit.m_tcpClient.isConnSuccess) {
			SensorSeviceInit.m_tcpClient.sendData(data);
		} else if(tryReconnect()) {
			SensorSeviceInit.m_tcpClient.sendData(data);
		} else {
			sendBroadMsg("CONNECT EXCEPTION@\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
		}
	}
	//数据接收函数
	class IFTcpConn extends ITcpConn {
		/**
		 * Chooses the byte order in intToByte and shortToByte; it starts false and changes only
		 * when the IFTcpConn method runs.
		 */
		public boolean cpuType = false;
		public void IFTcpConn() { //C trans
			cpuType = testCpuEndian();
		}
		/**
		 * Clears the shared client's flag so the next send tries tryReconnect; codes 1 and 2
		 * broadcast distinct messages, and other codes broadcast nothing.
		 */
		public void onConError(int error) {
			CLog.wLog(TAG, "onConError");
			SensorSeviceInit.m_tcpClient.isConnSuccess = false;
			if(error == 1) {
				sendBroadMsg("CONNECT BROKEN@\ufffd\ufffd\ufffd\u04f6\u03ff\ufffd!");
			} else if(error == 2) {
				sendBroadMsg("CONNECT SOCKET@\ufffd\ufffd\ufffd\u0777\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd !");
			}
			System.out.println("socket onConError");
		}
		/**
		 * true puts the most significant byte first, so 0x01020304 becomes {1,2,3,4}; false gives
		 * {4,3,2,1}.
		 */
		public byte[] intToByte(int i){
		     byte[] bt = new byte[4];
		     if(cpuType == true) {
			     bt[3] = (byte)(0xff & i);
			     bt[2] = (byte)((0xff00 & i) >> 8);
			     bt[1] = (byte)((0xff0000 & i) >> 16);
			     bt[0] = (byte)((0xff000000 & i) >> 24);
		     } else {
			     bt[0] = (byte)(0xff & i);
			     bt[1] = (byte)((0xff00 & i) >> 8);
			     bt[2] = (byte)((0xff0000 & i) >> 16);
			     bt[3] = (byte)((0xff000000 & i) >> 24);
		     }
		     return bt;
		}
		/**
		 * With true the low byte comes first, so 0x0102 becomes {2,1}; false gives {1,2}.
		 */
		public byte[] shortToByte(short s) {
		     byte[] bt = new byte[2];
		     if(cpuType == true) {
			     bt[1] = (byte)(s>>8);
			     bt[0] = (byte)(s>>0);
		     } else {
		    	 bt[0] = (byte)(s>>8);
			     bt[1] = (byte)(s>>0);
		     }
		     return bt;
		}
		
		/**
		 * Folds {1,0,0,0} most-significant-first into 0x01000000 (16777216), which is not 1, so
		 * the result is false.
		 */
		public boolean testCpuEndian() {
			boolean res = false;
			int mask = 0xff;
			int temp;
			int res2 = 0;
			byte []b = {1, 0, 0, 0};
			
			for (int i = 0; i < 4; i++) {
				res2 <<= 8;
				temp = b[i] & mask;
				res2 |= temp;
			}
			if(res2 == 1) {
				res = true;
			}
			return res;
		}
		
		/**
		 * Sets the shared client's flag so sends go out directly again, then broadcasts with
		 * getConnSvrIP().
		 */
		@Override
		public void onConSucc() {
			CLog.wLog(TAG, "onConSucc");
			SensorSeviceInit.m_tcpClient.isConnSuccess = true;
			sendBroadMsg("(^_^) CONNECT SUCCESS@\ufffd\ufffd\ufffd\u04f3\u0279\ufffd IP:" + getConnSvrIP());
			System.out.println("socket onConSucc");
		}
	}
}
