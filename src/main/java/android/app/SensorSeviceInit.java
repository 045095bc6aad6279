/*
 * Sets up the game controller's services and keeps the state other game classes read through
 * static fields. The constructor registers itself in sensorSeviceInit. ToStartSerives then creates
 * the data helper and binds the main service, whose connection callback stores multiService and
 * posts SETDEV to the game screen's handler. searchDevices reads multiService, so it finds nothing
 * until that callback has run. ToServiceConnTv asks for the link to a TV, and once
 * ToRegisterReceiver has run, NetworkAckReceiver turns the answers into toasts. ToStopServices
 * undoes the receiver, the helper and the binding, in that order.
 */
package android.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.service.DeviceInfo;
import com.selnolix.multiscreen.service.IMultiService;

import java.util.ArrayList;
import java.util.List;

import dorviro.log.CLog;

/**
 * Start-up and shared state of the game controller, built by SensorMainActivity: its own link to
 * the TV (m_tcpClient, opened through SensorDataService), the main MultiService (discovery and the
 * app's link) and the devices found by the last search.
 */
public class SensorSeviceInit {
	private static final String TAG = "SensorSeviceInit";
	private static final String NETWORK_ACK = "andriod.tv.network.ack";
	/** The main service's action, bound as MultiServiceManager binds it. */
	private static final String MULTI_SERVICE_ACTION = "com.selnolix.multiscreen.mobileservice.multiservice";
	/** Device type of a TV in the discovery list. */
	private static final int TV_TYPE = 767;

	/**
	 * Static so other classes reach the last-built instance; each new SensorSeviceInit replaces
	 * it.
	 */
	public static SensorSeviceInit sensorSeviceInit = null;
	public static SensorTcpMod m_tcpClient = null;
	/**
	 * Cleared at the start of every searchDevices that finds multiService set, then refilled with
	 * TV-type entries only, one per IP.
	 */
	public static List<DeviceInfo> m_devList = new ArrayList<DeviceInfo>();
	/**
	 * Set by MultiServiceConnection when the service binds, and back to null when it disconnects.
	 */
	public static IMultiService multiService = null;
	public static boolean m_isShareFlag = false;

	public boolean isWifiFlag = false;
	public WifiManager mWiFiManager = null;
	public boolean isReLoginBestv = false;

	private Activity m_activity = null;
	private SensorDataHelper m_dataHelper = null;
	private MultiServiceConnection m_serviceConnection = null;
	private NetworkAckReceiver m_ackReceiver = null;

	public SensorSeviceInit(Activity activity) {
		m_activity = activity;
		mWiFiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		sensorSeviceInit = this;
	}

	/**
	 * Binds SensorDataService (through SensorDataHelper) and the main MultiService. Once the main
	 * service is bound the game screen is told to pick its device (SETDEV).
	 */
	public void ToStartSerives() {
		CLog.vLog(TAG, "ToStartSerives");
		// Each step is guarded by a null check, so a second ToStartSerives creates no second
		// helper and no second binding.
		if (m_dataHelper == null) {
			m_dataHelper = new SensorDataHelper(m_activity);
		}
		if (m_serviceConnection == null) {
			Intent multiServiceIntent = new Intent(MULTI_SERVICE_ACTION);
			// setPackage makes the action intent explicit, because bindService rejects an implicit
			// service intent.
			multiServiceIntent.setPackage(m_activity.getPackageName());
			m_serviceConnection = new MultiServiceConnection();
			// Started as well as bound, so the service keeps running after unbindService in
			// ToStopServices.
			m_activity.startService(multiServiceIntent);
			// A false result still leaves m_serviceConnection set, so a later call does not retry
			// the bind.
			if (m_activity.bindService(multiServiceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE))
				CLog.vLog(TAG, "bind MultiService succeed");
			else
				CLog.eLog(TAG, "bind MultiService failed");
		}
	}

	public void ToRegisterReceiver() {
		// The null check keeps one receiver registered; a second one would show every toast twice.
		if (m_ackReceiver == null) {
			m_ackReceiver = new NetworkAckReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NETWORK_ACK);
			m_activity.registerReceiver(m_ackReceiver, filter);
		}
	}

	public void ToStopServices() {
		CLog.vLog(TAG, "ToStopServices");
		// Each member is set to null after it is released, so ToStopServices can run twice and
		// ToStartSerives can build everything again.
		if (m_ackReceiver != null) {
			m_activity.unregisterReceiver(m_ackReceiver);
			m_ackReceiver = null;
		}
		if (m_dataHelper != null) {
			m_dataHelper.ToDestroyHelper();
			m_dataHelper = null;
		}
		if (m_serviceConnection != null) {
			m_activity.unbindService(m_serviceConnection);
			m_serviceConnection = null;
		}
	}

	/**
	 * Asks SensorDataService to open the game link to ip (BUILD_CONN); the result comes back as an
	 * "andriod.tv.network.ack" broadcast.
	 */
	public void ToServiceConnTv(String ip) {
		CLog.vLog(TAG, "ToServiceConnTv " + ip);
		// Creates the helper when ToStartSerives has not run, so a connect request never reaches a
		// null helper.
		if (m_dataHelper == null) {
			m_dataHelper = new SensorDataHelper(m_activity);
		}
		SensorMsgDef.MsgInner msg = new SensorMsgDef.MsgInner();
		msg.setConnType();
		msg.SetData(ip);
		m_dataHelper.SendDataToService(msg);
	}

	/**
	 * Fills m_devList with the TVs the main service finds ("ip@version#type-name" entries), before
	 * returning.
	 */
	public void searchDevices() {
		try {
			// Without the main service bound, the list is left as it was, not cleared.
			if (multiService != null) {
				m_devList.clear();
				String devString = multiService.getListenDevice();
				// A null answer returns with the list already empty.
				if (devString == null) {
					return;
				}
				CharSequence[] ips = SensorCTools.GetFormatIPList(devString);
				for (CharSequence ipT : ips) {
					// Skips null entries, lone "|" separators and any entry containing <R> or <Q>.
					if (ipT == null || String.valueOf(ipT).contains("<R>") || String.valueOf(ipT).contains("<Q>") || ipT.equals("|"))
						continue;

					String devInfo = String.valueOf(ipT);
					int atIndex = devInfo.indexOf("@");
					int powIndex = devInfo.indexOf("#");
					int dashIndex = devInfo.indexOf("-");

					String IP = devInfo.substring(0, atIndex);
					// Parsed as an int and then narrowed to short, so a value above 32767 wraps.
					short version = (short) Integer.parseInt(devInfo.substring(atIndex + 1, powIndex));
					short type = (short) Integer.parseInt(devInfo.substring(powIndex + 1, dashIndex));
					String strName = devInfo.substring(dashIndex + 1, devInfo.length()).trim();

					// isListed keeps only the first entry for each IP when the TV is reported more
					// than once.
					if (type != TV_TYPE || isListed(IP))
						continue;
					m_devList.add(new DeviceInfo(IP, version, type, strName));
					CLog.vLog(TAG, "m_devList add: " + IP + "@" + strName);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan of m_devList comparing IP strings.
	 */
	private boolean isListed(String ip) {
		for (DeviceInfo info : m_devList) {
			if (info.getIp().equals(ip))
				return true;
		}
		return false;
	}

	/**
	 * 1 while the game screen is open, else 0.
	 */
	public int getCurActivity() {
		return SensorMainActivity.mainAct != null ? 1 : 0;
	}

	private class MultiServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			multiService = IMultiService.Stub.asInterface(service);
			CLog.vLog(TAG, "multiService: " + multiService);
			SensorMainActivity act = SensorMainActivity.mainAct;
			// When the game screen does not exist yet, no SETDEV message is sent.
			if (multiService != null && act != null) {
				Message msg = act.mHandler.obtainMessage();
				Bundle b = new Bundle();
				// The command goes in the Bundle under the SETDEV key, with SETDEVCMD as its
				// value.
				b.putInt(SensorMainActivity.SETDEV, SensorMainActivity.SETDEVCMD);
				msg.setData(b);
				act.mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			multiService = null;
		}
	}

	/**
	 * Shows the state of the game link that SensorDataService and SensorTcpMod report.
	 */
	private class NetworkAckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matched by substring, so the "@IPAddr:..." suffix and the "(^_^) " prefix that
			// SensorTcpMod adds make no difference.
			String ack = intent.getStringExtra("Ack");
			CLog.vLog(TAG, "network ack: " + ack);
			if (ack == null) {
				return;
			}
			// Resource ids are never 0, so 0 means no toast. An ack that matches none of the texts
			// shows nothing.
			int text = 0;
			if (ack.contains("CONNECT SUCCESS")) {
				text = R.string.already_connect;
			} else if (ack.contains("CONNECT FAILED")) {
				text = R.string.connectfail;
			} else if (ack.contains("CONNECT CLOSE") || ack.contains("CONNECT BROKEN")
					|| ack.contains("CONNECT SOCKET") || ack.contains("CONNECT EXCEPTION")) {
				text = R.string.disconnect;
			}
			if (text != 0) {
				Toast.makeText(context, context.getResources().getString(text), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
