/*
 * String helpers for a list of device entries separated by "|" characters, plus small conversions:
 * hit-testing a point against a Rect, taking seconds from a millisecond count, turning a string of
 * binary digits into a char, and reading a zero-terminated byte buffer as a String. The two list
 * parsers are the main path: count() sizes the result, then a loop walks the text one entry at a
 * time. Each parser stores its result in a static field that the next call replaces, and it
 * returns that same array.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import android.graphics.Rect;
import android.util.Log;

/**
 * This class provides utility tool functions.
 */
public class CTools {
	private static final String TAG = "CTools";
	
	/**
	 * Counts the occurrences of subText in text.
	 */
	public static int count(String text, String subText) {
		// start moves past each match, so matches never overlap: count("|a|b|", "|") gives 3.
		int count = 0, start = 0;
		while (start < text.length() && (start = text.indexOf(subText, start)) >= 0) {
			start += subText.length();
			count++;
		}
		return count;
	}
	private static String[] itemstr = null;
	/**
	 * Returns the text between each pair of neighbouring pipes, so text before the first pipe and
	 * after the last one is dropped: "|a|b|" has 3 pipes, which gives an array of 2 holding "a"
	 * and "b".
	 */
	public static String[] GetFormatIPList1(String IpList) {
		int num = CTools.count(IpList, "|");
		Log.d("CTools", "GetFormatIPList: "+num);
		// With one pipe or none there is no complete entry, and a single-space placeholder is
		// returned.
		if (num <= 1) {
			itemstr = new String[1];
			itemstr[0] = " ";
			return itemstr;
		} else {
			itemstr = new String[CTools.count(IpList, "|") - 1];
		}

		int n = 0;
		int m = itemstr.length;
		String tempStr = IpList;
		while (m-- > 0) {
			int iStart = tempStr.indexOf("|");
			int iEnd = tempStr.indexOf("|", iStart + 1);
			if (iStart >= 0 && iEnd > iStart) {
				itemstr[n++] = tempStr.substring(iStart + 1, iEnd);
				Log.d("CTools", "GetFormatIPList: "+itemstr[n - 1]);
			}
			// Cutting just past the current opening pipe makes the entry's closing pipe the
			// opening pipe on the next pass.
			tempStr = tempStr.substring(iStart + 1);
		}
		return itemstr;
	}
	
	private static CharSequence[] items = null;
	public static CharSequence[] GetFormatIPList(String IpList) {
		String tempIP;
		String tempVersion;
		String tempType;
		String tempModel;
		int num = CTools.count(IpList, "|");
		Log.d("CTools", "GetFormatIPList: "+num);
		// The placeholder for an empty list here is "|" rather than a space.
		if (num <= 1) {
			items = new CharSequence[1];
			items[0] = "|";
			return items;
		} else {
			items = new CharSequence[CTools.count(IpList, "|") - 1];
		}

		int n = 0;
		// counts every delimited entry, including skipped ones
		int logIndex = 0;
		int m = items.length;
		String tempStr = IpList;
		while (m-- > 0) {
			int iStart = tempStr.indexOf("|");
			int iEnd = tempStr.indexOf("|", iStart + 1);
			if (iStart >= 0 && iEnd > iStart) {
				// The "&" check needs index > 0, so an entry starting with "&" is kept as raw
				// text.
				if(tempStr.substring(iStart + 1, iEnd).indexOf("&") > 0)
				{
					// An entry containing "&" that does not split into exactly 7 fields adds
					// nothing, and n does not advance, so the unused slots at the end stay null.
					if(tempStr.substring(iStart + 1, iEnd).split("&").length == 7) {
						tempVersion = tempStr.substring(iStart + 1, iEnd).split("&")[4];
						tempIP = tempStr.substring(iStart + 1, iEnd).split("&")[0];
						tempType = tempStr.substring(iStart + 1, iEnd).split("&")[5];
						tempModel = tempStr.substring(iStart + 1, iEnd).split("&")[6];
						items[n++] = tempIP + "@" + tempVersion + "#" + tempType + "-" + tempModel;
					}
				}
				else
				{
					items[n++] = tempStr.substring(iStart + 1, iEnd);
				}
				Log.d("CTools", "GetFormatIPList: "+items[logIndex]);
				logIndex++;
			}
			tempStr = tempStr.substring(iStart + 1);
		}
		return items;
	}

	public static boolean IsInRect(int _x, int _y, Rect rt) {
		Log.v(TAG, "IsInRect: input:x: " + _x + " y:" + _y + " Rect: X0= "
				+ rt.left + " X1= " + rt.right + " Y0= " + rt.top + " Y1= "
				+ rt.bottom + "\n");

		// Rect.contains counts left and top as inside, but not right and bottom.
		return rt.contains(_x, _y);
	}

	public static int formatDuring(long mss) {
	    // Returns only the seconds within the current minute: 125000 ms % 60000 = 5000, which
	    // gives 5.
	    long seconds = (mss % (1000 * 60)) / 1000;
	    int x = (int) ((mss % 1000)/1000);
	    return (int)seconds;
	}
	
	public static int[] BinstrToIntArray(String binStr) {
        char[] temp = binStr.toCharArray();
        int[] result = new int[temp.length];
        for (int i = 0; i < temp.length; i++) {
            // Subtracting 48 (the code of '0') maps '0' to 0 and '1' to 1. Any other character
            // gives some other value.
            result[i] = temp[i] - 48;
        }
        return result;
    }
    
    public static char BinstrToChar(String binStr) {
        int[] temp = BinstrToIntArray(binStr);
        int sum = 0;
        for (int i = 0; i < temp.length; i++) {
            // The last character has weight 1, and weights double toward the front: "101" gives 4
            // + 0 + 1 = 5.
            sum += temp[temp.length - 1 - i] << i;
        }
        return (char) sum;
    }

	public static String ByteToString(final byte[] byt) {
		int i;
		// Stops at the first zero byte. If there is none, the whole array is used.
		for (i = 0; i < byt.length; i++) {
			if (byt[i] == 0)
				break;
		}
		String s;
		if (i == 0)
			s = "";
		else {
			byte[] t = new byte[i];
			System.arraycopy(byt, 0, t, 0, i);
			// The bytes before the zero are decoded with the platform default charset.
			// {65,66,0,67} uses only the first two bytes.
			s = new String(t);
		}
		return s;
	}
}
