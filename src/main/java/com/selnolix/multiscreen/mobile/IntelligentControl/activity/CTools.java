/*
 * Static helpers grouped by use. They count substrings, compute slope, distance and a Newton
 * square root, and space points along a line into a caller-supplied array. They also split a
 * '|'-delimited device list into display strings and test points against a Rect. Finally, they
 * take the second-of-minute of a millisecond time, which CMoveCalcHelper uses for its rate cap,
 * and convert binary-digit strings and zero-terminated byte arrays. The two list parsers store
 * their result in shared static arrays that each call replaces.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.graphics.Rect;
import android.util.Log;

public class CTools {
	/**
	 * Counts non-overlapping matches by resuming the search after each hit; count("|a|b|", "|")
	 * gives 3.
	 */
	public static int count(String source, String find) {
		int pos = 0;
		int count = 0;
		while (pos < source.length()) {
			pos = source.indexOf(find, pos);
			if (pos > -1) {
				pos += find.length();
				count++;
				continue;
			}
			break;
		}

		return count;
	}

	/**
	 * Float division, so equal x values yield an infinite or NaN result instead of an exception.
	 */
	public static float slope(float x0, float y0, float x1, float y1) {

		return (float) (y1 - y0) / (float) (x1 - x0);
	}

	public static double dis(float x0, float y0, float x1, float y1) {
		return Math.sqrt((y1 - y0) * (y1 - y0) + (x1 - x0) * (x1 - x0));
	}

	/**
	 * Newton iteration from x/2 that stops once two successive estimates differ by at most 1e-15;
	 * for x = 4 the first step already gives 2.
	 */
	public static double sqrt(double x) {
		double epsilon = 1.0e-15;
		double z = x / 2.0;
		double zz = (z + x / z) / 2.0;

		while (java.lang.Math.abs(z - zz) > epsilon) {
			z = zz;
			zz = (zz + x / zz) / 2.0;
		}
		return z;
	}

	/**
	 * Clears every slot, then writes evenly spaced points from ptStart toward ptEnd and returns
	 * how many were written. The array needs non-null entries, at least two and at least the
	 * returned count.
	 */
	public static int Interpolation(floatPoint ptStart, floatPoint ptEnd,
			floatPoint[] floatPoint, int splitnumber) {
		int ret = 0;
		int len = floatPoint.length;
		for (int j = 0; j < len; j++) {
			floatPoint[j].x = 0;
			floatPoint[j].y = 0;
		}

		double u = dis(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y);
		int t = (int) Math.abs(u);

		if (t < 2 || splitnumber <= 2) {
			floatPoint[0].x = ptStart.x;
			floatPoint[0].y = ptStart.y;
			floatPoint[1].x = ptEnd.x;
			floatPoint[1].y = ptEnd.y;
			return 2;
		}

		// The number of points is capped by the whole-pixel distance. Example: (0,0) to (10,0)
		// with splitnumber 5 gives spans of 2 and x = 0, 2, 4, 6, 8; it returns 5 and ptEnd itself
		// is not written.
		int ktmp = Math.min(Math.abs(splitnumber), Math.abs(t));

		if (ptStart.x == ptEnd.x) {
			float m =(float) (ptEnd.y - ptStart.y) / (float) (ktmp);

			floatPoint[0].x = ptStart.x;
			floatPoint[0].y = ptStart.y;
			for (int i = 1; i < ktmp; i++) {
				floatPoint[i].x = floatPoint[i - 1].x;
				floatPoint[i].y = floatPoint[i - 1].y + m;
			}

			ret = ktmp;
			return ret;
		}

		float spanY = (ptEnd.y - ptStart.y) / ktmp;
		float spanX = (ptEnd.x - ptStart.x) / ktmp;
		// Steps each axis by its own span, from ptStart toward ptEnd.
		floatPoint[0].x = ptStart.x;
		floatPoint[0].y = ptStart.y;
		for (int i = 1; i < ktmp; i++) {
			floatPoint[i].x = floatPoint[i - 1].x + spanX;
			floatPoint[i].y = floatPoint[i - 1].y + spanY;
		}

		ret = ktmp;
		return ret;
	}
	
	 /**
	  * Returns the texts between consecutive '|' marks, and text before the first mark is dropped.
	  * "|a|b|c|" yields a, b, c. Fewer than two marks yield a single " " element.
	  */
	 public static String[] GetFormatIPList1(String sList) 
	 {
		if(count(sList,"|")  > 1)
		{
				itemstr = new String[count(sList,"|")-1];
			
			int nsta, nend;
			int i = 0;
			for(int n = itemstr.length;n > 0 ;n--)
			{
				
				  nsta = sList.indexOf("|");
				  nend = sList.indexOf("|",nsta+1);

				  if ((nsta >= 0) && nend > nsta)
				  {
					 
					itemstr[i] = sList.substring(nsta + 1,nend);
				
					Log.d("CTools","GetFormatIPList: " + itemstr[i]);
					i++;
				  }
				sList = sList.substring(nsta + 1);
			}
		}else
		{
			itemstr = new String[1];
			 itemstr[0] = " ";
		}
		
		
		return itemstr;
	 }

	 /**
	  * Shared by both parsers; each call assigns a new array, so callers holding an earlier result
	  * keep the old array.
	  */
	 private static CharSequence[] items = null;
	 private static String[] itemstr = null;
	 /**
	  * Like GetFormatIPList1, but each segment containing '&' after its first character is read as
	  * fields. Field 4 up to 255 becomes "pc", up to 511 becomes "tv", and anything higher becomes
	  * "--". "A&b&c&d&300&f&g" becomes "A\tg\ttv".
	  */
	 public static CharSequence[] GetFormatIPList(String sList) 
	 { 
		 int ss = count(  sList ,"|");
		 Log.d("CTools","GetFormatIPList: " + ss );
	if( count( sList ,"|") > 1) 
	{
	items = new CharSequence[count( sList,"|")-1];
	int nsta, nend;
	int i = 0;
	int j = 0;
	for(int n = items.length;n > 0 ;n--)
	{
	 nsta =  sList.indexOf("|");
	 nend =  sList.indexOf("|" , nsta+1);

	 if (( nsta >= 0) && nend > nsta)
	 {
	if( sList.substring(nsta+1,nend).indexOf("&") >0  )
	{
		// Fewer than five fields throw ArrayIndexOutOfBoundsException, and a non-numeric field 4
		// throws NumberFormatException.
		String devtype =  sList.substring(nsta + 1,nend).split("&")[4];
		if(Integer.parseInt( devtype ) <= 255)
		 {
		devtype ="pc";
		 }
	 else if(Integer.parseInt( devtype ) <= 511)
		 {
		devtype = "tv";
			}
		 else
		 {
		devtype = "--";
		 }	
		// Only segments with exactly seven fields produce an item, so other '&' segments leave
		// trailing slots null.
		if(  sList.substring(nsta+1,nend).split("&").length == 7 )
		{
		  String devname =   sList.substring(nsta+1,nend).split("&")[0]+"\t";
		  String devip =  sList.substring(nsta+1,nend).split("&")[6];
			
		   items[i] = devname+devip +"\t"+devtype;
		i++;
		}
	}
	else
	{
	 items[i] = sList.substring(nsta+1,nend);
		i++;
	}
			Log.d("CTools","GetFormatIPList: " + items[j] );
			j++;
	}
	 sList =  sList.substring(nsta+1);
	}
	}
	else
	{
	items = new CharSequence[1];
	items[0] = " ";
	}
	return items;
	 }
	/**
	 * Rect.contains counts left and top as inside but right and bottom as outside, and an empty
	 * Rect contains nothing.
	 */
	public static boolean IsInRect(int _x, int _y, Rect rt) {
		Log.v("CTools", "IsInRect: input:x: " + _x + " y:" + _y + " Rect: X0= " + rt.left +
				" X1= " + rt.right + " Y0= " + rt.top + " Y1= " + rt.bottom + "\n");
		return rt.contains(_x, _y);
	}

	private static final String LOG_TAG = "CTools";

	// seconds part (0-59) of a millisecond time
	public static int formatDuring(long mss) {
		// 125000 ms gives 5.
		int ss = (int) ((mss % (1000 * 60)) / 1000);
		int ms = (int) ((mss % 1000) / 1000);
		return ss;
	}

	

	public static int[] BinstrToIntArray(String binStr) {
		char[] temp = binStr.toCharArray();
		int[] result = new int[temp.length];

		for (int i = 0; i < temp.length; i++) {
			// Subtracting '0' maps the characters '0' and '1' to 0 and 1.
			result[i] = temp[i] - 48;
		}
		return result;
	}

	/**
	 * Reads the most significant digit first: "101" gives 5. More than 16 digits wrap, because ret
	 * is a char.
	 */
	public static char BinstrToChar(String binStr) {
		int[] temp = BinstrToIntArray(binStr);
		char ret = 0;

		for (int i = 0; i < temp.length; i++) {
			ret += (temp[temp.length - 1 - i] << i);
		}
		return (char) ret;
	}

	public static String ByteToString(byte[] byt) {
		String temp;
		int num = 0;
		// Stops at the first zero byte and decodes the bytes before it with the platform default
		// charset; a leading zero gives "".
		for (int i = 0; i < byt.length; i++) {
			if (byt[i] == 0)
				break;
			num++;
		}
		if (num == 0) {
			temp = "";
		} else {
			byte[] t = new byte[num];
			System.arraycopy(byt, 0, t, 0, num);
			temp = new String(t);
		}
		return temp;
	}
}
