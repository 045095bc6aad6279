/*
 * Discovers TVs on the local network by UDP broadcast and keeps the latest reply per address. init
 * starts, once, a background thread that repeatedly broadcasts a probe, collects replies until the
 * socket stays silent for 5 seconds, closes the socket and waits 2 seconds before probing again.
 * Each reply becomes a TVInfo that is posted to a Handler, so the shared map is written only on
 * that Handler's thread. A second repeating task on the same Handler empties the map every 120
 * seconds, and findTV copies whatever the map holds at that moment.
 */
package com.iflytek.vaf.mobie;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV 搜索接口类
 */
public class TVFinder {

	/**
	 * TV 信息
	 */
    public static class TVInfo{
        private String strIp=null;
        private String strInfo=null;
        /**
         * Parses the reply as JSON and keeps its "info" member, which optString turns into "" when
         * absent; the IP is only stored once parsing has succeeded.
         */
        public TVInfo(String jsoninfo,String ip){
            try {
                JSONObject json=new JSONObject(jsoninfo);
                strInfo=json.optString("info");
                strIp=ip;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if(null==strIp){
                strIp=jsoninfo;
                strInfo="";
            }
        }
        
        /**
         * 获得TV IP
         * 
         * @return  字符串型IP
         */
        public String getIp(){
            return strIp;
        }
        
        /**
         * 获得TV 消息
         * @return  字符串
         */
        public String getInfo(){
            return strInfo;
        }
        
    }
	

    /**
     * Keyed by IP, so a repeated reply from the same TV replaces its earlier entry instead of
     * adding a second one.
     */
    private static HashMap<String,TVInfo> MAP=new HashMap<String,TVInfo>();
    private static boolean isinit=false;
    private static final int MSG_ADDIP=10;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, which
     * must therefore have one (normally the main thread); both the adds and the periodic clear run
     * there.
     */
    private static Handler gMainHandle = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
                case MSG_ADDIP:{
                    TVInfo info=(TVInfo) msg.obj;
                    MAP.put(info.getIp(),info);
                    break;
                }
            default:
                super.handleMessage(msg);
            }
        }
    };
    public static void init(){
        if(!isinit){
            isinit=true;
            Thread t=new Thread(new Runnable(){
                @Override
                public void run() {
                    while(true){
                        DatagramSocket ds=null;
                        try {
                            ds = new DatagramSocket();
                            ds.setSoTimeout(20000);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        if(null!=ds){
                            try {
                                Log.d("UPNP", "Start");
                                String strInfo="hi tv";
                                // Probes the host named by the multiscreen.broadcast.host system
                                // property, defaulting to the limited broadcast address, on port
                                // 3402; the 5-second timeout set next replaces the 20-second one
                                // before any receive happens.
                                DatagramPacket dp= new DatagramPacket(strInfo.getBytes("ASCII"),strInfo.length(), InetAddress.getByName(System.getProperty("multiscreen.broadcast.host", "255.255.255.255")), 3402);
                                ds.send(dp);
                                ds.setSoTimeout(5000);
                                // A receive that times out throws SocketTimeoutException, an
                                // IOException, which ends this inner loop through the catch below;
                                // finally closes the socket and the outer loop probes again after
                                // a 2-second pause.
                                while(true){
                                    Thread.sleep(200);
                                    byte[] buf = new byte[4096];
                                    dp=new DatagramPacket(buf, 2048);
                                    ds.receive(dp);
                                    String info= new String(buf,dp.getOffset(),dp.getLength());
                                    TVInfo tv=new TVInfo(info,dp.getAddress().getHostAddress());
                                    
                                    Message msg = gMainHandle.obtainMessage(MSG_ADDIP);
                                    msg.obj = tv;
                                    gMainHandle.sendMessage(msg);
                                    Log.d("UPNP", info);
                                }
                            } catch (SocketException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }finally{
                                if(null!=ds){
                                    ds.close();
                                }
                            }
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                }});
            t.start();
            // Reposts itself every 120000 ms, so a TV that stops answering drops out within two
            // minutes; right after a clear, findTV returns nothing until the next reply arrives.
            gMainHandle.postDelayed(new Runnable(){

                @Override
                public void run() {
                    MAP.clear();
                    gMainHandle.postDelayed(this, 1000*120);
                    
                }
                
            }, 1000*120);
            
        }
    }
    
	
	/**
	 * 搜索TV 
	 * 
	 * @return  搜索到的TV信息
	 */
	public static TVInfo[] findTV(){
		// Returns a zero-length array, not null, when no TV has answered since the last clear.
		TVInfo[] array=null;
		if(null!=MAP.keySet()){
			array=new TVInfo[MAP.keySet().size()];
			MAP.values().toArray(array);
		}
		return array;
	}
	
	
}
