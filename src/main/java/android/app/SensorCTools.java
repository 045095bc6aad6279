/*
 * Static helpers: substring counting, parsing '|'-delimited server lists, a point-in-rectangle
 * test, second-of-minute extraction, binary-digit conversion, zero-terminated byte decoding and
 * small geometry routines. Both list parsers return the same static array they store, so each call
 * replaces what the previous call left there.
 */
package android.app;

import android.graphics.Rect;
import android.util.Log;

import com.selnolix.multiscreen.mobile.IntelligentControl.activity.floatPoint;

import dorviro.log.CLog;

public class SensorCTools {
	private static final String TAG = "SensorCTools";
	private static CharSequence[] items = null;
	private static String[] itemstr = null;

	/**
	 * Counts non-overlapping matches by skipping past each one. Example: "|a|b|" with "|" gives 3.
	 */
	public static int count(String str, String find) {
		int count = 0, index = 0;
		while ((index = str.indexOf(find, index)) > -1) {
			index += find.length();
			count++;
		}
		return count;
	}

	/**
	 * n separators give n-1 items, each the text between neighbouring separators. Example: "|a|b|"
	 * gives ["a","b"]. With fewer than two separators the result is a single " ".
	 */
	public static String[] GetFormatIPList1(String IpList) {
		int index = 0, i = 0, num = 0;
		num = count(IpList, "|");
		CLog.dLog(TAG, "GetFormatIPList: " + num);
		if (num > 1) {
			itemstr = new String[count(IpList, "|") - 1];
			for (int remaining = itemstr.length; remaining > 0; remaining--) {
				index = IpList.indexOf("|");
				int lastTag = IpList.indexOf("|", index + 1);
				if ((index >= 0) && (lastTag > index)) {
					itemstr[i++] = IpList.substring(index + 1, lastTag);
					CLog.dLog(TAG, "GetFormatIPList: " + itemstr[i - 1]);
				}
				IpList = IpList.substring(index + 1);
			}
			return itemstr;

		} else {
			itemstr = new String[1];
			itemstr[0] = " ";
			return itemstr;
		}
	}

	public static CharSequence[] GetFormatIPList(String IpList) {
		int index = 0, i = 0, j = 0, num = 0;
		num = count(IpList, "|");
		Log.d(TAG, "GetFormatIPList: " + num);
		if (num > 1) {
			items = new CharSequence[count(IpList, "|") - 1];
			for (int remaining = items.length; remaining > 0; remaining--) {
				index = IpList.indexOf("|");
				int lastTag = IpList.indexOf("|", index + 1);
				if ((index >= 0) && (lastTag > index)) {
					// Only an '&' after the first character triggers the field split; otherwise
					// the whole item is stored as it is.
					if(IpList.substring(index + 1, lastTag).indexOf("&")>0) {
					// Only items with exactly seven fields are stored, as name@field4#field5-field6.
					if (IpList.substring(index + 1, lastTag).split("&").length == 7) { 
						String serversionName = IpList.substring(index + 1, lastTag).split("&")[4];
						String ipName = IpList.substring(index + 1, lastTag).split("&")[0];	
						String serversionTyper = IpList.substring(index + 1, lastTag).split("&")[5];
						String serversionModel = IpList.substring(index + 1, lastTag).split("&")[6];
						items[i++] = ipName+"@"+ serversionName + "#" + serversionTyper +"-"+serversionModel;
					}
					}
					else {						
							items[i++] = IpList.substring(index + 1, lastTag);
							}
					Log.d(TAG, "GetFormatIPList: " + items[j++]);
				}
				IpList = IpList.substring(index + 1);
			}
			return items;

		} else {
			// With fewer than two separators the result is a single "|".
			items = new CharSequence[1];
			items[0] = "|";
			return items;
		}
	}

	public static boolean IsInRect(int _x, int _y, Rect rt) {
		CLog.vLog(TAG, "IsInRect: input:x: " + _x + " y:" + _y + " Rect: X0= "
				+ rt.left + " X1= " + rt.right + " Y0= " + rt.top + " Y1= "
				+ rt.bottom + "\n");
		if (rt.contains(_x, _y)) {
			return true;
		} else
			return false;

	}

	/**
	 * Keeps only the seconds within the current minute. Example: 125300 ms % 60000 = 5300, and
	 * 5300 / 1000 = 5.
	 */
	public static int formatDuring(long mss) {
		long seconds = (mss % (1000 * 60)) / 1000;
		long mmisec = (mss % (1000)) / 1000;
		return (int) seconds;
	}

	public static int[] BinstrToIntArray(String binStr) {
		char[] temp = binStr.toCharArray();
		int[] result = new int[temp.length];

		for (int i = 0; i < temp.length; i++) {
			// Subtracting '0' turns each digit character into its number, so "101" gives [1,0,1].
			result[i] = temp[i] - 48;
		}
		return result;
	}

	public static char BinstrToChar(String binStr) {
		int[] temp = BinstrToIntArray(binStr);
		int sum = 0;
		for (int i = 0; i < temp.length; i++) {
			// The rightmost digit is bit 0. Example: "101" gives 4+0+1 = 5, returned as char 5.
			sum += (temp[temp.length - 1 - i] << i);
		}
		return (char) sum;
	}

	/**
	 * 该函数返回byte[]换成string的值,而不是像Arrays.toString(byt);这样变成了数组.
	 * 
	 * @param byt
	 *            传入数据
	 * @return byte[] 转换的值.
	 */
	public static String ByteToString(byte[] byt) {
		int i = 0;
		// Stops at the first zero byte or at the end; the bytes before it are decoded with the
		// platform default charset.
		while (i < byt.length && byt[i] != '\0') {
			i++;
		} // 寻找实际结束的地方
		String s = ((i == 0) ? ("") : (new String(byt, 0, i)));
		return s;
	}

	public static float slope(float x1, float y1, float x2, float y2) {
		// Float division, so equal x values give infinity, or NaN when the y values are also
		// equal.
		return (y2 - y1) / (x2 - x1);
	}

	public static double dis(float x1, float y1, float x2, float y2) {
		return Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
	}

	public static double sqrt(double x) {
		// 指定误差范围
		double pre = 1.0e-15;
		// Newton iteration from x/2, stopping when two estimates differ by at most 1e-15. Example:
		// x=4 starts at 2, the next estimate is also 2, and 2 is returned.
		double x0 = x / 2;
		double x1 = (x / x0 + x0) / 2;
		while (Math.abs(x0 - x1) > pre) {
			x0 = x1;
			x1 = (x / x0 + x0) / 2;
		}
		return x0;
	}

	/**
	 * 将鼠标从当前点移动的下一个点进行插值
	 * 
	 * @param start
	 *            开始点
	 * @param end
	 *            结束点
	 * @param out
	 *            插入点,给出的数目应该是一个足够的值,否则会异常!
	 * @return 返回插值了多少点,调用者注意!!!
	 */
	static public int Interpolation(floatPoint start, floatPoint end, floatPoint[] out, int splitnumber) {
		// Zeroes every output point, then writes only start and end into the first two. out must
		// hold at least two points, and the returned count is always 2.
		for (int i = 0; i < out.length; i++) {
			out[i].x = 0.0f;
			out[i].y = 0.0f;
		}
		double dis1 = dis(start.x, start.y, end.x, end.y);
		int dis = (int) Math.abs(dis1);
		out[0].x = start.x;
		out[0].y = start.y;
		out[1].x = end.x;
		out[1].y = end.y;
		return 2;
	}
}
