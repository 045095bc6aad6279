/*
 * Binds an Activity to SensorDataService and forwards order-plus-string messages to it as binder
 * transactions. The constructor registers itself as the static current helper and starts binding.
 * onServiceConnected then stores the service, marks the connection up and flushes any message
 * cached while it was down. The service, intent, connection and connected flag are static, so all
 * helper instances share them.
 */
package android.app;

import android.content.ServiceConnection;
import android.widget.Toast;

import dorviro.log.CLog;

public class SensorDataHelper {
    private static final String LOG_TAG = "SensorDataHelper";
    private static final String DESCRIPTOR = "";
    private static final int DESCRIPTOR_LEN = 8;
    private final static Integer OUTERMSG = 20001;
    /**
     * Transaction code that SensorDataService's binder routes to its order/string parser, so it
     * must equal that class's INNERMSG.
     */
    private final static Integer INNERMSG = 20002;
    
    public static SensorDataService myService = null;
    private static ServiceConnection serviceConnection=null;
    private static android.content.Intent serviceIntent = null;
    
    /**
     * Set to 1 once onServiceConnected has run; it is 0 before that and again after
     * onServiceDisconnected.
     */
    private static Integer IsConnSucc = 0;
    private static SensorDataHelper IFdataHelperSensor = null;
    private android.app.Activity activity = null;
    /**
     * Single slot: a message sent while unbound waits here, and a later one overwrites it.
     */
    private SensorMsgDef.MsgInner cacheMsg = null;
    private boolean IsNeedInit = true;
    public SensorDataHelper(android.app.Activity activityPara) {
        CLog.vLog(LOG_TAG, "SensorDataHelper create");
        activity = activityPara;
        IFdataHelperSensor = SensorDataHelper.this;
        this.ToStartHelper();
    }
	/**
	 * Returns the most recently constructed helper, but only while the service is connected;
	 * otherwise it returns null.
	 */
	public static SensorDataHelper GetDataHelper() {
		CLog.vLog(LOG_TAG, "GetDataHelper");
		if (IsConnSucc == 1) {
			return IFdataHelperSensor;
		}
		return null;
	}

    public void ToStartHelper() {
    	if(IsNeedInit) {
    		// init builds fresh objects and returns true, so after the first call IsNeedInit stays
    		// false and only bindService runs.
    		IsNeedInit = !this.init();//第一次启动初始化, 后续可拿到真实数据直接发送了
    		CLog.eLog(LOG_TAG, "Need to relay Init: " + IsNeedInit);
    	}
    	boolean state = this.activity.bindService(serviceIntent, serviceConnection,activity.BIND_AUTO_CREATE);
    	if(!state)
    		CLog.eLog(LOG_TAG, "activity bindService call state " + IsNeedInit);
    }
    
    public void ToDestroyHelper() {
        if(serviceConnection != null) {    	
        	CLog.eLog(LOG_TAG, "ToDestroy");
            this.activity.unbindService(serviceConnection);
        }        
    }
    /**
     * Creates the static intent and connection that ToStartHelper passes to bindService; calling
     * it again replaces those shared objects.
     */
    public boolean init() {
    	serviceIntent = new android.content.Intent(activity,SensorDataService.class);
    	CLog.eLog(LOG_TAG, "init serviceIntent: " + serviceIntent.toString() + " " + activity.toString());
        serviceConnection= new android.content.ServiceConnection() {
            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
            	CLog.eLog(LOG_TAG, "onServiceDisconnected");      
            	myService = null;
		        IsConnSucc = 0;
                if(serviceConnection!=null)
                    activity.unbindService(serviceConnection);
                Toast.makeText(activity,"Service Failed.",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            	CLog.eLog(LOG_TAG, "onServiceConnected");
		        IsConnSucc = 1;
		        // The cast works only when the binder is SensorDataService's own MyBinder, which
		        // is the case for a local bind in the same process.
		        myService = ((SensorDataService.MyBinder)service).getService();  
		        if(cacheMsg != null) {
    				SendDataToService(cacheMsg);
    				cacheMsg = null;
    			}
            }

        };
        CLog.eLog(LOG_TAG, "serviceConnection: " + serviceConnection.toString());
        return serviceIntent != null && serviceConnection != null;
    }

    /**
     * While unbound, the message is cached and null is returned; once bound, it is sent
     * synchronously with code INNERMSG.
     */
    public android.os.Parcel SendDataToService(SensorMsgDef.MsgInner msg) {
    	android.os.Parcel reply = null;
    	if(IsConnSucc == 0) {
    		CLog.eLog(LOG_TAG, "SendDataToService: service not start let start wait serivce!");
    		cacheMsg = msg;
    	} else {
    		android.os.Parcel data = android.os.Parcel.obtain();
    		reply = android.os.Parcel.obtain();
    		CLog.iLog(LOG_TAG, "SendDataToService: send MSG ORDER " + msg.ReadOrder());
    		CLog.iLog(LOG_TAG, "SendDataToService: send MSG Data " + msg.ReadData());
	        try {
	            // The layout is interface token, then order int, then string. The service reads
	            // the token and looks for the order among the first three ints after it.
	            data.writeInterfaceToken("|");
	            data.writeInt(msg.ReadOrder());
	            data.writeString(msg.ReadData());
	            myService.getIBind().transact(INNERMSG, data, reply, 0);
	            // Rethrows a failure that the service wrote into the reply.
	            reply.readException();
	        } catch (android.os.RemoteException ex) {
	            ex.getStackTrace();
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
    	}
    	return reply;
    }
}
