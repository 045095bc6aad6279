/*
 * Turns raw pointer motion into relative mouse-move packets in a caller's buffer, batching small
 * fast moves and capping the packet rate. DOWN records the start position, time and second and
 * clears the held-back delta. UP yields nothing. Any other action takes the raw delta since the
 * last event and folds it into the held total. The total is either held or emitted as one code 1
 * packet scaled by SensorConstDef.MOUSE_FIT_NUMBER. All state is static, so every instance shares
 * one stream of positions and counters.
 */
package android.app;

import android.view.MotionEvent;
import android.view.View;

import valrodex.protocol.AMouseEvent;
import valrodex.protocol.Protocol;

import dorviro.log.CLog;

/**
 * 用于补充移动事件丢包的问题，以方便鼠标移动的过程中的丢包及快速移动后丢包，依赖于加速度来进行丢包的补充。
 */
public class SensorCMoveCalcHelper {
	private static final String LOG_TAG = "CMoveCalc";
	// 每秒最多发送数据个数
	private static final int iCount = 68;
	private static float lastX = 0.0f;
	private static float lastY = 0.0f;
	private static long lastTime = 0;
	private static float _velocityX = 0.0f;
	private static float _velocityY = 0.0f;
	private static int iCtr = 0;
	private static int iLastSecond = 0;
	private static long sumDiffTime = 0;
	private static int iSpeed = 0;
	// 累加位移的状态
	private final static int DUAL100 = 100;
	// 不累加位移的状态(初始状态)
	private final static int DUAL101 = 101;

	/**
	 * In state 100, moves that were held back are added together and sent later as one packet. In
	 * state 101, the latest delta is added to what is still held back, so no move is lost.
	 */
	private static int speedState = DUAL101;
	private View view = null;
	private MotionEvent event = null;

	public SensorCMoveCalcHelper() {
		CLog.vLog(LOG_TAG, "CMoveCalc create");
	}

	/**
	 * 处理移动的相关动作,
	 * 
	 * @param v
	 *            ,相应的视图
	 * @param event
	 *            移动的相关点,这是处理链的一环
	 * @param buffer
	 *            输出数据的地方
	 * @return 返回1表示buffer中已写入待发送的移动数据,否则返回0
	 */
	public int onDealEvent(View v, MotionEvent event, byte[] buffer) {
		int returnCode = 0;
		float velocityX = 0;
		float velocityY = 0;
		AMouseEvent mouseEvent = null;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			lastX = event.getRawX();
			lastY = event.getRawY();
			lastTime = System.currentTimeMillis();

			// Holds a second-of-minute value from formatDuring, 0 to 59, used only to spot when
			// the second changes.
			iLastSecond = SensorCTools.formatDuring(lastTime);

			iCtr = 0;

			_velocityX = 0;
			_velocityY = 0;
			// 处理down的动作,不理睬相应的消息!
			returnCode = 0;
			break;
		}
		case MotionEvent.ACTION_UP: {
			returnCode = 0;
			break;
		}
		default: {
			// 计算相应的形变(位移差)
			float nowX = event.getRawX();
			float nowY = event.getRawY();
			velocityX = nowX - lastX;
			velocityY = nowY - lastY;
			// 累加状态下,把本次位移与之前未发送的位移相加
			if (speedState == DUAL100) {
				velocityX = velocityX + _velocityX;
				velocityY = velocityY + _velocityY;
				_velocityX = velocityX;
				_velocityY = velocityY;
			} else {
				if (speedState == DUAL101) {
					_velocityX = _velocityX + velocityX;
					_velocityY = _velocityY + velocityY;
				}
			}
			lastX = nowX;
			lastY = nowY;

			// In state 101 this tests only the current delta, in state 100 the running total.
			// Returning here also skips the time bookkeeping, so lastTime keeps its older value.
			if ((0 == velocityX) && (0 == velocityY)) {
				CLog.eLog(LOG_TAG, "(velocityX == 0)&&(velocityY == 0)");
				return 0;
			}

			long nowTime = System.currentTimeMillis();
			long diffTime = nowTime - lastTime; // 计算与上次的时间差
			sumDiffTime += diffTime;
			lastTime = nowTime;
			int nowSecond = SensorCTools.formatDuring(nowTime); // 得到当前的秒值

			boolean tag;
			// Example: once 68 packets have gone out while the second value stays at 12, every
			// further move in second 12 returns 0 and the held delta is thrown away.
			if ((iCtr >= iCount) && (iLastSecond == nowSecond)) {
				CLog.eLog(LOG_TAG, " nowSecond: " + nowSecond + " data send too many!");
				sumDiffTime = 0;
				iSpeed = 0;
				_velocityX = 0;
				_velocityY = 0;

				return 0;
			}
			else {
				// 即将发送
				if ((iLastSecond != nowSecond) && (iCtr >= iCount)) {
					iCtr = 0;
					tag = true;
					iLastSecond = nowSecond;
					sumDiffTime = 0;
					iSpeed = 0;
				}
				else {
					// Holds the move when less than 14 ms of move time has built up since the last
					// send and the held total is under 30 px on both axes. Example: 8 ms and
					// (12,-5) is held. iSpeed counts consecutive holds, and after the third the
					// state switches to 101.
					if ( (sumDiffTime < 14) && (calcDis( _velocityX, _velocityY ) ) ) // 判断是否在边界
					{
						tag = false;
						iSpeed++;
						if (iSpeed > 2) {
							speedState = DUAL101;
						}
						else {
							speedState = DUAL100;
						}
					} else {
						iCtr++;
						tag = true;
						sumDiffTime = 0;
						iSpeed = 0;
					}
				}
			}

			if (tag) {
				if ((_velocityX != 0) || (_velocityY != 0)) {
					// A non-zero held total replaces this event's delta, so the packet carries
					// every move since the last send.
					velocityX = _velocityX;
					velocityY = _velocityY;
					_velocityX = 0;
					_velocityY = 0;
				}

				mouseEvent = new AMouseEvent();
				int nowShortSecond = SensorCTools.formatDuring( nowTime );
				// Each delta is divided by the fit number and cast to short, which truncates
				// toward zero. The last field carries the second-of-minute.
				mouseEvent.SetData((byte) 1,
						(short) (velocityX / SensorConstDef.MOUSE_FIT_NUMBER),
						(short) (velocityY / SensorConstDef.MOUSE_FIT_NUMBER),
						(short)nowShortSecond );
				mouseEvent.Format(buffer);

				CLog.eLog(LOG_TAG, "Calc result DataToService: " + Protocol.Printf(buffer));

				// 数据是按照要求发送了
				returnCode = 1;
			} else {
				CLog.eLog(LOG_TAG, "iCtr: " + iCtr + " iSpeed: " + iSpeed + " X: " + _velocityX + " Y: " + _velocityY);
				CLog.eLog(LOG_TAG, "diffTime: " + diffTime + " nowSecond: " + nowSecond + " sumDiffTime: " + sumDiffTime);
				// 数据没有发送,原因诸多
				returnCode = 0;
			}
			break;
		}
		}
		return returnCode;
	}
	
	/**
	 * True only when both components are strictly under 30 in magnitude. Example: (29,-29) is
	 * true, (30,0) is false.
	 */
	private boolean calcDis(float _velocityX2, float _velocityY2) {
		boolean isNotInArea = false;
		if ((Math.abs(_velocityX2) < 30) && ( Math.abs(_velocityY2) < 30 ) ) {
			isNotInArea = true;
		}
		return isNotInArea;
	}
}
