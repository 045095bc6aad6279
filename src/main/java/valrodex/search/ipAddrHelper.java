/*
 * Lazily creates one shared helper around an IGetIp object, which is opened on creation and kept
 * in static state. Once closeAddrHelper clears that state, the next getIpAddrHelper call builds
 * and opens a fresh one.
 */
package valrodex.search;

import alvadex.inf.IGetIp;

import dorviro.log.Logger;

public class ipAddrHelper {
	private static final String TAG = "ipAddrHelper";
	/**
	 * 日志对象
	 */
	private static final Logger logger = Logger.getLogger();

	private static String curIpList = "";

	public String getIpAddr(int serivceType, int time_out) {
		// A negative timeout or a missing IGetIp returns a message string instead of an address.
		// Only a timeout of 0 queries IGetIp; any positive value returns "please wait!" without
		// querying.
		if (time_out < 0) {
			return "time_out < 0";
		} else if (getIp == null) {
			return "please define search Object!";
		} else {
			if (time_out == 0) {
				return getIp.Get(serivceType);
			} else {

				return "please wait!";
			}
		}
	}

	private static boolean tag = true;
	private static ipAddrHelper ipaddrhelper = null;

	private static IGetIp getIp = null;

	private ipAddrHelper() {
		curIpList = "";
	}

	public static ipAddrHelper getIpAddrHelper() {
		if (tag) {
			getIp = new IGetIp();
			logger.info(TAG, "create interface IGetIp sussess! "
					+ getIp.toString());
			if (getIp != null) {
				getIp.Open();
			}
			ipaddrhelper = new ipAddrHelper();
			logger.info(TAG, "create tvAddrHelper sussess!"
					+ ipaddrhelper.toString());
			tag = false;
		} else {
			logger.info(TAG, "only get tvAddrHelper! "
					+ ipaddrhelper.toString());
		}
		return ipaddrhelper;
	}

	public static void closeAddrHelper() {
		logger.info(TAG, "closeAddrHelper! ");
		ipaddrhelper = null;
		tag = true;
		getIp = null;
		curIpList ="";
	}

	/**
	 * Asks IGetIp for the service type but discards the result, and returns "start ok!" even when
	 * no IGetIp exists.
	 */
	public String startIpSearch(int serivceType) {
		logger.info(TAG, "startIpSearch! " + serivceType);
		if (getIp != null) {
			getIp.Get(serivceType);
		}
		return "start ok!";
	}

}
