/*
 * Android service that maps an integer action type to a broadcast intent action and sends a
 * message string as the "Ack" extra. onCreate fills the shared static lookup map once and stores
 * the running instance, which other code reaches through getHelper, so the sendBroadMsg calls need
 * a created service. onBind hands out a plain binder, and onDestroy cancels the notification id
 * and closes the condition if one is set.
 */
package os.sensorandroidos;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import dorviro.log.Logger;

public class NotifyingHelper extends Service {
	private final static String TAG = "NotifyingHelper";
	private final static Logger logger = Logger.getLogger();

	/**
	 * Static and filled only on the first onCreate: keys 1 to 5 map to VNC, TVREMOTE, PPLIVE, BEST
	 * and FILESHARE in that order, and PCREMOTE has no key.
	 */
	private static Map<Integer, String> map = new HashMap<Integer, String>();
	private static NotifyingHelper helper = null;
	public static final String VNC = "andriod.vnc.network.ack";
	public static final String TVREMOTE = "andriod.tv.network.ack";
	public static final String PPLIVE = "andriod.pplive.network.ack";
	public static final String BEST = "andriod.best.network.ack";
	public static final String FILESHARE = "andriod.file.network.ack";
	public static final String PCREMOTE = "andriod.pc.network.ack";

	private static boolean tag = true;

	private static int MOOD_NOTIFICATIONS = 0x12345678;

	private NotificationManager mNM;
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}

	};
	private ConditionVariable mCondition;

	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The flag keeps later instances from refilling the map.
		if (tag) {
			map.put(1, VNC);
			map.put(2, TVREMOTE);
			map.put(3, PPLIVE);
			map.put(4, BEST);
			map.put(5, FILESHARE);
			tag = false;
		}
		// getHelper returns null until the first onCreate has run.
		helper = this;
	}

	public static NotifyingHelper getHelper() {
		return helper;
	}

	public void sendBroadMsg(String msg) {
		Intent intent1 = new Intent(TVREMOTE);
		intent1.putExtra("Ack", msg);
		sendBroadcast(intent1);
	}

	public void sendBroadMsg(String msg, int act_type) {
		// For example, act_type 2 resolves to TVREMOTE, while 0, 6 or any other unmapped value
		// gives null, which is only logged, and nothing is sent.
		String str = map.get(act_type);
		if (str == null) {
			logger.error(TAG, "str == null");
		} else {
			Intent intent = new Intent(str);
			intent.putExtra("Ack", msg);
			sendBroadcast(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (null != mNM) {
			mNM.cancel(MOOD_NOTIFICATIONS);
		}

		if (null != mCondition) {
			mCondition.close();
		}
		super.onDestroy();
	}

}
