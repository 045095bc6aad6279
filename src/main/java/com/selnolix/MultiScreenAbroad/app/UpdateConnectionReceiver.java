/*
 * Reacts to two broadcasts from the multi-screen service. Connection results update the saved TV,
 * clear the device list, notify the app's handlers and may show a toast. TV state replies are
 * decoded by the command id inside the raw packet. Each call first looks up the service and the
 * device list through MultiServiceManager. The handlers it posts to live on MobileApplication and
 * may be null, so each one is checked before use.
 */
package com.selnolix.MultiScreenAbroad.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;
import com.selnolix.multiscreen.mobile.TvScreenTouch.GestureAnalyse;
import com.selnolix.multiscreen.mobile.protocol.BaseProtocol;
import com.selnolix.multiscreen.mobile.protocol.GetPlayStat;
import com.selnolix.multiscreen.mobile.protocol.LoginAck;
import com.selnolix.multiscreen.mobile.protocol.ResponseBusiness;
import com.selnolix.multiscreen.service.DeviceInfo;
import com.selnolix.multiscreen.service.IMultiService;

import java.util.List;

public class UpdateConnectionReceiver extends BroadcastReceiver {
    private final String TAG = "ConnectionReceiver";
    private MobileApplication application;
	/**
	 * One flag per business slot, twelve in all: the first nine start true and the last three
	 * false. A 0x4201 reply can only turn entries on, never off, and the values last as long as
	 * this receiver instance.
	 */
	public boolean mBusinessFlag[] = {true,true,true,true,true,
			true,true,true,true,false,
			false,false};
    /**
     * The cast requires the Application to be a MobileApplication; any other subclass throws
     * ClassCastException here.
     */
    public UpdateConnectionReceiver(Application application) {
        this.application = (MobileApplication) application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "---UpdateConnectionReceiver onReceive action:" + action);
        IMultiService multi = MultiServiceManager.getInstance(application).getMultiService();
        List<DeviceInfo> deviceList = MultiServiceManager.getInstance(application).getDeviceInfos();
        // The action strings are matched exactly as spelled, while the connect result is tested by
        // substring, so "CONNECT CLOSE" and "CONNECT EXCEPTION" share the disconnect path.
        if ("andriod.tcp.connect.ack".equals(action)) {
            String result = intent.getStringExtra("connect_ack");
            String name = null;

            if (result.contains("CONNECT")) {
                Message msg = new Message();
                if (result.contains("CONNECT CLOSE") || result.contains("CONNECT EXCEPTION")) {

                    // Clears the list in place and reports code 60 through sendUpdateMsg.
                    deviceList.clear();
                    msg.what = 60;
                    application.sendUpdateMsg(msg);

                    if (application.mPlugHandler != null) {
                        // Message.obtain(msg) gives the plug handler its own copy rather than the
                        // instance just passed to sendUpdateMsg.
                        application.mPlugHandler.sendMessage(Message.obtain(msg));
                    }
                    
                    //发消息给GestureAnalyse
                      if(GestureAnalyse.act!=null){
                    // A fresh message carrying only REMOTEOTHERTYPE 7002 tells the gesture
                    // screen's handler about the disconnect; it is sent only while
                    // GestureAnalyse.act is set.
                    Message remotemg = new Message();
      				Bundle bundle = new Bundle();
      				bundle.putInt("REMOTEOTHERTYPE", 7002);
      				remotemg.setData(bundle);
      				// 开始发送命令
      				GestureAnalyse.act.handler.sendMessage(remotemg);
                      }

                    try {
                        if (multi != null) {
                            // The disconnect toast names the TV last saved under connect_name, not
                            // the service's current name, which only has to be non-null. If
                            // nothing was saved the name stays empty and no toast appears.
                            String ccc = multi.getConnSvrName();
                            if (ccc != null) {
                                SharedPreferences settings = application.getSharedPreferences("connIP", Context.MODE_PRIVATE);
                                if (settings != null) {
                                    name = settings.getString("connect_name", "");
                                    if (!"".equals(name)) {
                                        name += application.getResources().getString(R.string.disconnect);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.contains("CONNECT SUCCESS")) {
                    msg.what = 61;

                    if (multi != null) {
                        try {
                            String ip = multi.getConnSvrIP();
                            String TVName = multi.getConnSvrName();
                            // Any connect, the automatic ones too, takes the TV's version from the list.
                            for (DeviceInfo info : deviceList) {
                                // There is no break, so if several entries share the IP the last
                                // one's version wins; if none match, connectDeviceVersion keeps
                                // its previous value.
                                if (info.getIp().equals(ip)) {
                                    MobileApplication.connectDeviceVersion = info.getVersion();
                                }
                            }

                            // Saves the connected IP and TV name in the connIP preferences, where
                            // the disconnect branch reads connect_name back; apply() writes them
                            // asynchronously.
                            SharedPreferences settings = application.getSharedPreferences("connIP", Context.MODE_PRIVATE);
                            if (settings != null) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("connect_ip", ip);
                                editor.putString("connect_name", TVName);
                                editor.apply();
                            }
                            name = multi.getConnSvrName() + application.getResources().getString(R.string.already_connect);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // Code 61 goes to the home handler when one is registered. Only when it is
                    // absent does the plug screen get a play request through sendPlayMsg, and the
                    // message itself is then not sent.
                    if (application.mHomeHandler != null) {
                        application.mHomeHandler.sendMessage(msg);
                    } else if (application.mPlugHandler != null) {
                        application.sendPlayMsg();
                    }
                } else if (result.contains("CONNECT FAILED")) {

                    // Failure code 62 reaches only the home handler; the plug handler is not told.
                    msg.what = 62;
                    if (application.mHomeHandler != null) {
                        application.mHomeHandler.sendMessage(msg);
                    }

                    if (multi != null) {
                        try {
                            name = multi.getConnSvrName() + application.getResources().getString(R.string.connectfail);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Null means no branch produced text (an unknown result or a RemoteException), and
            // empty means no saved name; both skip the toast.
            if (name != null && name.length() != 0) {
                Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
            }
        } else if ("andriod.tv.state.ack".equals(action)) {
            try {
                // State packets are ignored unless the service reports a live connection.
                if (multi != null && multi.isDevConnect()) {
                    byte[] data = intent.getExtras().getByteArray("state_ack");
                    byte t[] = new byte[5];
                    // Bytes 2 and 3 hold the header's type field, which follows the 2-byte length.
                    // With the high byte first, 0x40 0x02 gives 0x4002, and the mask keeps ids at
                    // or above 0x8000 positive.
                    System.arraycopy(data, 2, t, 0, 2);
                    t[2] = 0;
                    int cmdid = BaseProtocol.byteToShort(t) & 0xffff;
                    if (0x4200 == cmdid) {

                        LoginAck loginAck = new LoginAck();
                        loginAck.format(data);

                    } else if (0x4002 == cmdid) {

                        GetPlayStat play = new GetPlayStat();
                        play.format(data);
                        // A play state reply goes out as message 7, with the decoded state,
                        // position, duration and URL in its data.
                        Message msg = new Message();
                        msg.what = 7;
                        Bundle b = new Bundle();
                        b.putInt("play_state", play.getPlayState());
                        b.putInt("current_pos", play.getCurrentPos());
                        b.putInt("max_duration", play.getmaxDuration());
                        b.putString("file_url", play.getPlayUrl());
                        msg.setData(b);

                        // MediaControl.isPlug picks the receiver: 21 sends to the plug handler, 22
                        // to the media handler, and any other value, zero included, drops the
                        // message.
                        if (MediaControl.isPlug != 0) {
                            switch (MediaControl.isPlug) {
                                case 21:
                                    if (application.mPlugHandler != null) {
                                        application.mPlugHandler.sendMessage(msg);
                                        Log.v(TAG,"-----plug----");
                                    }
                                    break;
                                case 22:
                                    if (application.mMediaHandler != null) {
                                        application.mMediaHandler.sendMessage(msg);
                                        Log.v(TAG,"-----mMediaHandler----");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }  else if (0x4201 == cmdid) {
						ResponseBusiness resData = new ResponseBusiness();
						resData.format(data);
						// Stops at the shorter of the reply's business array and the twelve flags,
						// so extra reply entries are ignored; each entry is narrowed to short
						// before the test against 1.
						for(int i=0;i<resData.business.length && i<mBusinessFlag.length;i++)
						{
							if(1==((short)resData.business[i]))
							{
								mBusinessFlag[i] = true;
							}
						}
					}
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

}
