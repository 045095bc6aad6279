/*
 * Bound service that exposes device discovery and a single TCP control connection to clients over
 * AIDL, and relays device replies as broadcasts. openDevConnect builds a TcpMod on a worker thread
 * and, on success, schedules two main-thread Runnables: playState drains the connection's receive
 * queue every 100 ms, and tcpListen checks the link after 3 s. lockObj guards the swapping of
 * mTcpClient between the connect thread, playState, closeDevConnect and onDestroy. Connection
 * status goes out as string broadcasts and device data as byte-array broadcasts; an embedded HTTP
 * server runs for the service's whole life.
 */
package com.selnolix.multiscreen.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selnolix.MultiScreenAbroad.util.CLog;

import java.io.File;
import java.io.IOException;

import process.inf.IGetIp;
import process.thread.BroadThread;

import util.comm.ToolClass;
import util.comm.myQueue;

public class MultiService extends IntentService {

    // TCP control connection port
    private static final int TCP_PORT = 8001;
    // Save IP address of successful TCP connection
    public static final String SAVE_CONN = "connIP";
    public static final String SAVE_CONN_IP = "connect_ip";

    // Extra key of the state acknowledgement data received from the device
    public static final String BROADCAST_STATE_ACK = "state_ack";
    // Extra key of the connection state message
    public static final String BROADCAST_CONNECT_ACK = "connect_ack";
    private static final String TAG = "MultiService";
    /**
     * Set at the end of onCreate and null before it; TcpMod.onConError reaches the broadcast
     * methods through this reference.
     */
    private static MultiService multiService;

    private NanoHTTPD nanoHTTPD = null;

    private IGetIp iGetIp = null;
    private TcpMod mTcpClient = null;

    private Handler serviceHandler = null;

    /**
     * Static and left untouched by closeDevConnect, so tcpListen and getConnSvrName keep using the
     * last successfully connected address.
     */
    private static String connIP = "";
    private static String connDevName = null;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    /**
     * Wifi network id seen at the previous discovery; getListenDevice compares against it to
     * detect a network change.
     */
    private int lastConnectedNetId = 0;
    /**
     * Held whenever mTcpClient is replaced or drained, so playState never dequeues from a client
     * being stopped.
     */
    private static final Object lockObj = new Object();

    public MultiService() {
        super(TAG);
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return serviceBinder;
    }


    /**
     * serviceBinder for communication between MultiService and client. AIDL is
     * used for IPC communication.
     */
    private IMultiService.Stub serviceBinder = new IMultiService.Stub() {

        /**
         * getListenDevice: Get device list within same network.
         *
         * @return IP address list of the devices, or null without a Wifi connection.
         */
        @Override
        public String getListenDevice() throws RemoteException {
            CLog.d("MultiService---getListenDevice---");
            String netAdds;
            // Refreshed on every call so the network id compared below reflects the current Wifi
            // association.
            mWifiInfo = mWifiManager.getConnectionInfo();

            if (mWifiInfo == null) {
                CLog.d("MultiService---No Wifi connection:return---");
                return null;
            }

            int id = mWifiInfo.getNetworkId();
            CLog.d("MultiService---Wifi info:" + mWifiInfo.toString());

            // The IGetIp instance is created and opened once, then reused for every later
            // discovery call.
            if (iGetIp == null) {
                iGetIp = new IGetIp();
                CLog.d("MultiService---Use IGetIp to get IP address list: init and open---");
                iGetIp.open();
            } else {
                CLog.d("MultiService--- IGetIp is already init---");
            }

            netAdds = iGetIp.getConnectedDevIpList(2);
            CLog.d("MultiService---Last connected network id:lastConnectedNetId = " + lastConnectedNetId);
            CLog.d("MultiService---new network id = " + id);
            // When the network id differs from the baseline, the cached list is cleared and
            // fetched again, and the new id becomes the baseline.
            if (lastConnectedNetId != id) {
                // Network changed: drop the old list and fetch again
                iGetIp.clear();
                netAdds = iGetIp.getConnectedDevIpList(2);
                CLog.d("MultiService---new network id ipList:" + netAdds);
                lastConnectedNetId = id;
            }

            CLog.d("MultiService---getListenDevice ipList = " + netAdds);
            return netAdds;
        }

        @Override
        public void openDevConnect(final String addr, final String devName) throws RemoteException {
            // Established TCP connection with specific IP address.
            //
            // If the TCP connection has already been successfully established
            // on the current IP address, do not reinitialize the TCP
            // connection.
            if (mTcpClient != null && mTcpClient.getConnSvrIP() != null && mTcpClient.isConnSuccess
                    && addr.equalsIgnoreCase(mTcpClient.getConnSvrIP())) {
                CLog.d("MultiService---openDevConnect :" + addr + "had open, no need re-open!");
                return;
            }

            // A working connection to a different address is closed before the new attempt starts.
            if (mTcpClient != null && mTcpClient.isConnSuccess) {
                mTcpClient.stopConn();
                mTcpClient = null;
            }

            // Establish TCP connection with IP address on the TCP thread
            Thread connTread = new Thread() {
                @Override
                public void run() {
                    // The connection is built before taking the lock, so the blocking connect,
                    // which may include a retry and a one-second pause inside TcpMod, never holds
                    // lockObj.
                    TcpMod tm = new TcpMod(addr, TCP_PORT);
                        synchronized (lockObj) {
                            if (mTcpClient != null) {
                                mTcpClient.stopConn();
                                mTcpClient = null;
                            }
                            mTcpClient = tm;
                            // On success the address and name are recorded, then polling starts
                            // after 100 ms and the link check after 3 s.
                            if (mTcpClient.isConnSuccess) {

                                connIP = addr;
                                connDevName = devName;
                                sendBroadStringMsg("CONNECT SUCCESS@IPAddr:" + addr);
                                //consult device status
                                serviceHandler.postDelayed(playState, 100);
                                serviceHandler.postDelayed(tcpListen, 3000);
                            } else {
                                sendBroadStringMsg("Q_Q CONNECT FAILED@IPAddr:" + addr);
                                // On failure any polling left from an earlier connection is
                                // cancelled.
                                serviceHandler.removeCallbacks(tcpListen);
                                serviceHandler.removeCallbacks(playState);
                            }
                        }
                }
            };
            connTread.start();
        }

        @Override
        public void closeDevConnect() throws RemoteException {

            // Cancelling both Runnables stops playState from reposting itself; connIP stays set,
            // so the close broadcast names the last address.
            synchronized (lockObj) {
                if (mTcpClient != null) {
                    mTcpClient.stop();
                    serviceHandler.removeCallbacks(playState);
                    serviceHandler.removeCallbacks(tcpListen);
                    mTcpClient = null;
                    sendBroadStringMsg("CONNECT CLOSE@IPAddr:" + connIP);
                    serviceHandler.removeCallbacks(tcpListen);
                    serviceHandler.removeCallbacks(playState);
                }
            }
        }

        /*
         * Forward control request code to the device during TCP connection
         * establishment.
         */
        @Override
        public void sendCtrCmd(byte[] data) throws RemoteException {
            // Commands are silently dropped while there is no live connection.
            if (mTcpClient != null && mTcpClient.isConnSuccess) {
                mTcpClient.sendData(data);
            }
        }

        @Override
        public boolean isDevConnect() throws RemoteException {
            if (mTcpClient != null && mTcpClient.isConnSuccess) {
                return true;
            }
            return false;
        }

        @Override
        public String getConnSvrIP() throws RemoteException {
            if (mTcpClient != null && mTcpClient.isConnSuccess) {
                return connIP;
            }
            return null;
        }

        @Override
        public String getConnSvrName() throws RemoteException {
            // A name shorter than two characters is replaced from BroadThread.connMap, keyed by
            // the numeric form of connIP; for an entry "x&y&Living Room" the last '&'-separated
            // piece, "Living Room", becomes the name.
            if ((null != connDevName) && (connDevName.length() < 2)) {
                String str = BroadThread.connMap.get(ToolClass.getStringIpToLong(connIP));
                CLog.d("MultiService---getConnSvrName: connIp = " + str);
                if (str != null) {
                    String[] connTvinfo = str.split("&");
                    if (connTvinfo.length > 0) {
                        connDevName = connTvinfo[connTvinfo.length - 1];
                    }
                }
            }
            return connDevName;
        }

    };

    /**
     * Runs on the main thread 3 s after a successful connect. If the client is gone it builds a
     * new TcpMod to connIP, tries reConnect once more on failure, and only on success reposts
     * itself; a client that exists but is not connected only produces a failure broadcast.
     */
    Runnable tcpListen = new Runnable() {
        @Override
        public void run() {
            if (mTcpClient == null) {
                mTcpClient = new TcpMod(connIP, TCP_PORT);
                if (!mTcpClient.isConnSuccess) {
                    boolean reCon = mTcpClient.reConnect();
                    if (reCon) {
                        sendBroadStringMsg("CONNECT SUCCESS@IPAddr:" + connIP);
                        serviceHandler.postDelayed(tcpListen, 3000);
                    } else {
                        sendBroadStringMsg("CONNECT FAILED@IPAddr:" + connIP);
                    }

                }
            }
            if (mTcpClient != null) {
                if (!mTcpClient.isConnSuccess) {
                    sendBroadStringMsg("CONNECT FAILED@IPAddr:" + connIP);
                }
            }

        };
    };

    // Polls the received data of the TCP connection and broadcasts it
    Runnable playState = new Runnable() {
        // Each run dequeues every pending reply, logs each byte and broadcasts each array
        // separately.
        @Override
        public void run() {
            synchronized (lockObj) {
                if (mTcpClient != null && mTcpClient.isConnSuccess) {
                    myQueue<byte[]> statQueue = mTcpClient.getTcpConnRecvDataSet();

                    if (statQueue != null && !statQueue.isEmpty()) {
                        while (!statQueue.isEmpty()) {
                            byte[] data = statQueue.dequeue();
                            for (int j = 0; j < data.length; j++) {
                                Log.i(TAG, "data[" + j + "]" + data[j]);
                            }
                            sendBroadByteMsg(data);
                        }
                    }
                }
            }
            // Reposted unconditionally, so polling continues every 100 ms until removeCallbacks
            // cancels it.
            serviceHandler.postDelayed(playState, 100);
        };
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * @Function: onCreate: create method, to create some Object when create MultiService.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CLog.d("MultiService---multiService onCreate");
        // The current network id becomes the discovery baseline; the Handler is created here, so
        // both Runnables run on the thread that calls onCreate.
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        lastConnectedNetId = mWifiInfo.getNetworkId();
        startHttpd();
        serviceHandler = new Handler();
        multiService = this;
    }

    public boolean onUnbind(Intent intent) {

        // After this, a later onBind returns null instead of the binder.
        serviceBinder = null;
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pending Runnables are cancelled before the client is stopped, then the HTTP server is
        // shut down.
        serviceHandler.removeCallbacks(playState);
        serviceHandler.removeCallbacks(tcpListen);
        synchronized (lockObj) {
            if (mTcpClient != null) {
                mTcpClient.stop();
                mTcpClient = null;
            }
        }
        stopHttpd();
        CLog.d("MultiService---multiService on destroy");
    }

    /*
     * Boots the embedded lightweight http server. Give path to the server to
     * the root directory.
     */
    public void startHttpd() {
        // The parent of the system root directory is served on port 8085; if the constructor
        // throws, nanoHTTPD stays null and stopHttpd does nothing.
        File rootPath = android.os.Environment.getRootDirectory().getParentFile();
        if (rootPath.exists()) {
            try {
                nanoHTTPD = new NanoHTTPD(8085, rootPath);
                CLog.d("MultiService---httpd starts successfully, rootpath:" + rootPath.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopHttpd() {
        if (nanoHTTPD != null) {
            nanoHTTPD.stop();
            nanoHTTPD = null;
            CLog.d("MultiService---httpd stop");
        }
    }

    /**
     * Get MultiService handler.
     *
     * @return instance so that you can access other methods provided in the class.
     */
    public static MultiService getMultiService() {
        return multiService;
    }

    /**
     * Set android boardcast, send customized response code
     *
     * @param msg
     */
    public void sendBroadByteMsg(byte[] msg) {
        // Device reply bytes go out under BROADCAST_STATE_ACK; connection status strings use
        // BROADCAST_CONNECT_ACK in sendBroadStringMsg.
        Intent intent = new Intent("andriod.tv.state.ack");
        intent.putExtra(BROADCAST_STATE_ACK, msg);
        sendBroadcast(intent);
    }

    public void sendBroadStringMsg(String msg) {
        Intent intent = new Intent("andriod.tcp.connect.ack");
        intent.putExtra(BROADCAST_CONNECT_ACK, msg);
        sendBroadcast(intent);
    }
}
