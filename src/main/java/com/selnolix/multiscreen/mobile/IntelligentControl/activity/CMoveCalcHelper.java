/*
 * Turns touch moves into relative mouse packets. onDealEvent measures each move's raw-screen delta
 * from the previous event. While less than 14 ms have built up since the last send and the held
 * delta stays under 30 px on both axes, it holds the delta instead of sending it. When it does
 * send, it writes an AMouseEvent into the caller's buffer and returns 1. All tracking state is
 * static, so every instance shares one gesture, and an ACTION_DOWN must come first to set the
 * reference position and time and to clear held motion.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selnolix.MultiScreenAbroad.util.Constant;
import com.selnolix.multiscreen.mobile.protocol.AMouseEvent;

public class CMoveCalcHelper
{
	private static final String LOG_TAG = "CMoveCalc";

	/**
	 * Number of packets that may be sent before the second-of-minute stored in iLastSecond
	 * changes; once it is reached within that same second, moves are dropped.
	 */
	private static final int iCount = 68;

	/**
	 * Raw screen position of the previous event; each move's delta is measured from it.
	 */
	private static float lastX = 0.0f;
	private static float lastY = 0.0f;

	private static long lastTime = 0l;

	/**
	 * Delta collected but not yet sent; it is cleared after each send, on ACTION_DOWN and when the
	 * cap drops a move.
	 */
	private static float _velocityX = 0.0f;
	private static float _velocityY = 0.0f;

	/**
	 * Packets sent since ACTION_DOWN or since the last cap reset; it is not cleared at each new
	 * second.
	 */
	private static int iCtr = 0;
	private static int iLastSecond = 0;

	/**
	 * Sum of move gaps in milliseconds since the last send or cap event; below 14 it lets small
	 * moves be held.
	 */
	private static long sumDiffTime = 0l;

	/**
	 * Consecutive held moves; after more than two, speedState becomes 101 for the next move.
	 */
	private static int iSpeed = 0;
	private static int speedState = 101;

	private View view = null;
	private MotionEvent event = null;

	public CMoveCalcHelper()
	{
		Log.v(LOG_TAG, "CMoveCalc create");
	}

	public int onDealEvent(View view, MotionEvent event, byte[] buffer)
	{
		boolean flag = false;
		int nowShortSecond;
		int nowSecond;
		int isCheck = 0;
		long nowTime;
		long diffTime;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				lastTime = System.currentTimeMillis();
				iLastSecond = CTools.formatDuring(lastTime);
				iCtr = 0;
				_velocityX = 0.0f;
				_velocityY = 0.0f;
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				float velocityX = event.getRawX() - lastX;
				float velocityY = event.getRawY() - lastY;
				// speedState 100 adds this delta onto the held one so skipped small moves are not
				// lost; 101 adds it to the held delta too, without counting the held one in the
				// zero-move check below.
				if (speedState == 100)
				{
					velocityX += _velocityX;
					velocityY += _velocityY;
					_velocityX = velocityX;
					_velocityY = velocityY;
				} else if (speedState == 101)
				{
					_velocityX += velocityX;
					_velocityY += velocityY;
				}
				// Updated before the zero check and the cap, so a dropped or held move is never
				// measured twice.
				lastX = event.getRawX();
				lastY = event.getRawY();

				if (velocityX == 0 && velocityY == 0)
				{
					Log.e(LOG_TAG, "(velocityX == 0)&&(velocityY == 0)");
					break;
				}
				nowTime = System.currentTimeMillis();
				diffTime = nowTime - lastTime;
				sumDiffTime += diffTime;
				lastTime = nowTime;
				nowSecond = CTools.formatDuring(nowTime);

				// With 68 sends since ACTION_DOWN and the clock still in the second recorded then,
				// each further move is discarded together with the held delta.
				if (iCtr >= iCount && iLastSecond == nowSecond)
				{
					// iCtr sends too many data
					Log.e(LOG_TAG, " nowSecond: " + nowSecond + " data send too many!");
					sumDiffTime = 0l;
					iSpeed = 0;
					_velocityX = 0.0f;
					_velocityY = 0.0f;
					break;
				}
				if (iLastSecond != nowSecond && iCtr >= iCount)
				{
					// a new second has begun after the limit was reached
					iCtr = 0;
					flag = true;
					iLastSecond = nowSecond;
					sumDiffTime = 0l;
					iSpeed = 0;
				} else if (sumDiffTime < 14 && calcDis(_velocityX, _velocityY))
				{
					// small, fast movement: accumulate instead of sending
					flag = false;
					// Example: three moves of (3,2) arriving 5 ms apart after the down. The first
					// two have sums of 5 and 10 ms and are held, leaving (6,4). The third reaches
					// 15 ms, so it sends the held (9,6).
					iSpeed++;
					if (iSpeed > 2)
					{
						speedState = 101;
					} else
					{
						speedState = 100;
					}
				} else
				{
					iCtr++;
					flag = true;
					sumDiffTime = 0l;
					iSpeed = 0;
				}
				if (flag)
				{
					// A held delta already includes this move, so it replaces the current delta
					// and is then cleared.
					if (_velocityX != 0 || _velocityY != 0)
					{
						velocityX = _velocityX;
						velocityY = _velocityY;
						_velocityX = 0.0f;
						_velocityY = 0.0f;
					}
					AMouseEvent t = new AMouseEvent();
					nowShortSecond = CTools.formatDuring(nowTime);

					// Each component is divided by Constant.MOUSE_FIT_NUMBER and cast to short,
					// which drops the fraction; the last field is this move's second-of-minute.
					t.SetData((byte) 1, (short) (velocityX / Constant.MOUSE_FIT_NUMBER), (short) (velocityY / Constant.MOUSE_FIT_NUMBER),
							(short) nowShortSecond);
					t.format(buffer);
					isCheck = 1;
				} else
				{
					Log.e(LOG_TAG, "iCtr: " + iCtr + " iSpeed: " + iSpeed + " X: " + _velocityX + " Y: " + _velocityY);
					Log.e(LOG_TAG, "diffTime: " + diffTime + " nowSecond: " + nowSecond + " sumDiffTime: " + sumDiffTime);
				}
				break;
		}
		// 1 means buffer holds a new packet; 0 means nothing was written, as for down, up, zero,
		// held or capped events.
		return isCheck;
	}

	// true when both components are below 30 pixels
	private boolean calcDis(float x, float y)
	{
		if (Math.abs(x) < 30 && Math.abs(y) < 30)
		{
			return true;
		} else
		{
			return false;
		}
	}
}
