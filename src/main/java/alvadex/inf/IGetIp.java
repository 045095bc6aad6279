/*
 * Discovers peers by broadcasting a packet built for a service type. IpThreadStart formats a
 * GetServerPacket into a byte buffer and hands it to a BroadThread. getNetIpAddrList joins the
 * addresses that thread gathers in the static BroadThread.connMap into a '|'-delimited string.
 * Open() must run before Clear or Close, because both dereference sendThread, which only
 * IpThreadStart assigns. Get rebuilds the packet when a different type is asked for, then returns
 * the freshly joined list.
 */
package alvadex.inf;

import java.io.IOException;
import java.util.Map;

import valrodex.protocol.GetServerPacket;

import alvadex.thread.BroadThread;

import dorviro.log.Logger;

public class IGetIp {

	private static final String TAG = "IGetIp";
	private static final Logger logger = Logger.getLogger();
	/**
	 * Static, so one broadcast thread is shared by every instance; stays null until a BroadThread
	 * is constructed without an IOException.
	 */
	private static BroadThread sendThread = null;

	/**
	 * Holds the last result of getNetIpAddrList; Get returns this field rather than the method's
	 * return value.
	 */
	private String ipList = "";

	private String localIp = null;

	/**
	 * Service type the current packet was built for; Open() sets it to 0.
	 */
	private int mSerivceType = 0;

	private byte[] s_buffer = null;

	private GetServerPacket s_broadpacket = null;

	/**
	 * 服务启动
	 */
	private void IpThreadStart(int SerivceType) {
		logger.info(TAG, "IpThreadStart,SerivceType: " + SerivceType);

		mSerivceType = SerivceType;
		s_broadpacket = new GetServerPacket(SerivceType);
		s_buffer = new byte[s_broadpacket.SizeOf()];
		s_broadpacket.Format(s_buffer);

		try {
			sendThread = new BroadThread(s_buffer);
			sendThread.start();
			logger.info(TAG, "ip sensor_search Thread Start! ");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void closeScan() {
		logger.debug(TAG, "closeScan");
		try {
			// Only clears the flag and then blocks the caller for 5 seconds; the thread is not
			// joined.
			sendThread.run_flag = false;
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private String getNetIpAddrList() {
		logger.debug(TAG, "getNetIpAddrList !");

		Map<Long, String> connMap = BroadThread.connMap;
		if (connMap.isEmpty()) {
			logger.debug(TAG, "connMap.isEmpty()");
			// No peers yet: a fixed placeholder in the same '|'-delimited form.
			ipList = "|<R>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd|<Q>\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd|";
		} else {
			ipList = "|";
			synchronized (connMap) {
				for (Long key : connMap.keySet()) {
					logger.debug(TAG, "IP: " + connMap.get(key));
					ipList += connMap.get(key);
					ipList += "|";
				}
			}
			logger.debug(TAG, "getNetIpAddrList: " + ipList);
		}
		return ipList;
	}

	/**
	 * 用户层接口
	 */
	private void Open(int SerivceType) {
		logger.info(TAG, "Open interface: " + SerivceType);
		IpThreadStart(SerivceType);
	}

	/**
	 * 用户层接口
	 */
	public void Open() {
		Open(0);
	}

	public void Clear() {
		try {
			sendThread.ClearDataSet();
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void reSetPacket(int Type) {
		logger.info(TAG, "mSerivceType!=Typeold " + mSerivceType + "new "
				+ Type);
		s_broadpacket = null;
		s_buffer = null;
		s_broadpacket = new GetServerPacket(Type);
		s_buffer = new byte[s_broadpacket.SizeOf()];
		s_broadpacket.Format(s_buffer);

		// With no thread, the new buffer is only stored while mSerivceType still changes; a later
		// Open rebuilds its own packet for type 0.
		if (sendThread == null) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			sendThread.g_buffer = s_buffer;
		}

		mSerivceType = Type;

	}

	public String Get(int Type) {
		// 检查是否需要改变广播报文内容
		if (mSerivceType != Type) {
			logger.info(TAG, "to call get ,mSerivceType!=Type");
			try {
				reSetPacket(Type);
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		getNetIpAddrList();
		return ipList;
	}

	/**
	 * 用户端接口，调用关闭android设备上IP地址获取服务
	 * 
	 * @return 服务关闭是否成功，成功true，失败false
	 */
	public boolean Close() {
		logger.debug(TAG, "Close");
		closeScan();
		return true;
	}
}
