/*
 * Turns single-finger touches on a pad view into mouse packets and sends them through the shared
 * TCP client in SensorSeviceInit. Each event first goes through a SensorCMoveCalcHelper, which
 * writes a move packet into the shared buffer when one is due. A short, nearly still press is then
 * flagged for the background thread started in the constructor. That thread waits 150 ms and sends
 * a code 11 packet with the press's raw coordinates, unless a second quick press cleared the flag
 * first, in which case the touch path sends code 5 and then code 6. The packet and buffer objects
 * are used by both the UI thread and the click thread.
 */
package android.app;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnolix.multiscreen.mobile.IntelligentControl.activity.floatPoint;

import valrodex.protocol.AMouseEvent;

import dorviro.log.CLog;

/**
 * 
 * 该类用于(mouse)被touch时相应的触发动作,及实现鼠标类操作
 * 
 */
public class SensorCClickHelper {
    private static final String TAG = "TcpService";

    // 计算灵敏度的变量 //依据sensitivity_radio *200 对判断鼠标单击进行优化
    public static float sensitivity_radio = 1.0f;

    /**
     * Keeps its own per-instance state and fills the same buffer that onTouch sends, so a move
     * packet is sent straight from that buffer.
     */
    private SensorCMoveCalcHelper movecalchelper = new SensorCMoveCalcHelper();
    private AMouseEvent packet = new AMouseEvent();
    /**
     * Sized for exactly one AMouseEvent; every packet this class sends is formatted into this one
     * array, so each write replaces the previous bytes.
     */
    private byte[] buffer = new byte[AMouseEvent.SizeOf()];

    // for single click
    public Object lock_obj = new Object();
    /**
     * 0 means no earlier release is waiting to pair; 1 means one was recorded at secondcacheTime.
     */
    private int clickCount = 0;
    private float isSigClickX = 0.0f;
    private float isSigClickY = 0.0f;
    private float _isSigClickX = 0.0f;
    private float _isSigClickY = 0.0f;
    /**
     * The static timing fields are shared by every instance of this class.
     */
    private static long secondcacheTime = 0; // 双击
    /**
     * Computed once when the class loads, so a later change to sensitivity_radio does not move it;
     * with the ratio at 1.0 this is 300 ms and sigdiffTime is 200 ms.
     */
    private static long seconddiffTime = (long) (300 * sensitivity_radio);
    private static long sigcacheTime = 0;// (Singer Click)单击
    private static long sigdiffTime = (long) (200 * sensitivity_radio);
    private static long mutiCacheTime = 0;// (Mutiple Click)多击
    volatile boolean thread_run = true;
    private boolean issigtouch = false;
    private MotionEvent sig_event;
    /**
     * Largest movement, in view pixels between down and up, that still counts as a tap; 15 at
     * ratio 1.0, fixed when the instance is built.
     */
    private double sig_max_dis = 15.0 * sensitivity_radio; // 判定单击的灵敏度补充参数
    private Object lock_obj1 = new Object();
    private Object lock_obj2 = new Object();

    // for move

    private boolean istwofingeraction = false;
    private floatPoint lastPacket1 = new floatPoint(0, 0);// 两手指操作
    private floatPoint lastPacket2 = new floatPoint(0, 0);
    private floatPoint curPacket1 = new floatPoint(0, 0);
    private floatPoint curPacket2 = new floatPoint(0, 0);

    private int slopelow1 = 0;
    private int slopebig1 = 0;
    private int slopecount = 0;
    private int max_slope_count = (int) (3.0 * sensitivity_radio);

    private floatPoint fristPacket = new floatPoint(0, 0);
    private floatPoint endPacket = new floatPoint(0, 0);
    private int actionnumber = 0; // 多点触控手指移动的个数

    private Context belongCt = null;
    Thread clickTread = null;

    /**
     * 创建并启动单击判定线程
     * 
     * @param act
     *            实际上是sensorMainActivity,为了切换view等
     */
    public SensorCClickHelper(Context act) {
        belongCt = act;
        clickTread = null;
        /**
         * 后台线程:检测到单击后等待150ms,若期间未判定为双击,则发送单击按下消息(仅在client已连接时发送).
         */

        clickTread = new Thread() {
            public void run() {
                try {
                    // The loop runs until the game screen clears thread_run at its destroy. It
                    // polls every 10 ms.
                    while (thread_run) {
                        SystemClock.sleep(10);
                        // lock_obj1 is held through the 150 ms wait, so a tap being flagged in
                        // onTouch blocks until the wait ends, while the double-click path uses
                        // lock_obj2 and can clear the flag during the wait.
                        synchronized (lock_obj1) {
                            if (issigtouch) {
                                // This wait gives a second quick press time to clear issigtouch
                                // before the single-click packet goes out.
                                SystemClock.sleep(150);
                                synchronized (lock_obj2) {

                                    // Checked again after the wait because the double-click path
                                    // may have cleared it meanwhile.
                                    if (issigtouch) {
                                        CLog.eLog(TAG, "---------------------singer click had happen---------------------!");
                                        clickCount = 0;
                                        // 单击按下消息
                                        packet.SetData((byte) 11, (short) sig_event.getRawX(), (short) sig_event.getRawY(), (short) 0);
                                        packet.Format(buffer);

                                        // When the client is absent or not connected the tap is
                                        // dropped, with no retry.
                                        if (null != SensorSeviceInit.m_tcpClient && SensorSeviceInit.m_tcpClient.isConnSuccess)
                                            SensorSeviceInit.m_tcpClient.toSendData(buffer);
                                    }
                                }
                                // Cleared whether or not a packet was sent, so one flagged tap
                                // yields at most one code 11 packet.
                                sig_event = null;
                                issigtouch = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    interrupt();
                }
            }
        };
        clickTread.start();
    }

    /**
     * 处理触控板上的触摸事件:单指时发送移动数据并判定单击/双击,抬起或取消时结束两指操作
     * 
     * @param v
     *            引起的事件view
     * @param event
     *            该view对于那个的点击等事件
     * @return 总是返回true,表示事件已被处理
     */
    public boolean onTouch(View v, MotionEvent event) {
        // 1, 2 or 3+ pointers map to models 1, 2 and 3; only model 1 gets tap handling below.
        int model = 0;
        long time = System.currentTimeMillis();
        int pointerCount = event.getPointerCount();
        switch (pointerCount) {
        case 1:
            model = 1;
            break;
        case 2:
            model = 2;
            break;
        default:
            model = 3;
            break;
        }

        /**
         * CMoveCalcHelper 类主要用于，当手指快速滑动时，丢包处理。
         */
        switch (pointerCount) {
        case 1:
            // Every single-pointer action, DOWN and UP included, goes to the move helper, which
            // returns a positive value only after writing a move packet. This send checks for a
            // client and no two-finger action, but not isConnSuccess.
            if (movecalchelper.onDealEvent(v, event, buffer) > 0) {
                if (SensorSeviceInit.m_tcpClient != null && !istwofingeraction) {
                    SensorSeviceInit.m_tcpClient.toSendData(buffer);
                }
            }
            break;
        }

        switch (model) {
        case 1:
            switch (event.getAction()) {
            // Starts both timing windows and replaces any tap still waiting for the click thread
            // with a copy of this DOWN. The copy is needed because the framework reuses
            // MotionEvent objects after dispatch.
            case MotionEvent.ACTION_DOWN:
                isSigClickX = event.getX();
                isSigClickY = event.getY();
                sigcacheTime = time;
                mutiCacheTime = time;
                if (issigtouch) {
                    issigtouch = false;
                    sig_event = null;
                }
                sig_event = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                _isSigClickX = event.getX();
                _isSigClickY = event.getY();
                float disX = _isSigClickX - isSigClickX;
                float disY = _isSigClickY - isSigClickY;
                // Example: down at (100,100), up at (108,106) 120 ms later gives a distance of 10
                // < 15 and a time of 120 < 200, so the tap is flagged.
                if ((Math.sqrt(disX * disX + disY * disY) < sig_max_dis) && (time - sigcacheTime < sigdiffTime)) // 单击事件，即两点间距离小于sig_max_dis，点击时间小于sigdiffTime。
                {
                    CLog.eLog(TAG, "1 time: " + (time - sigcacheTime) + "  dis: " + Math.sqrt(disX * disX + disY * disY));

                    synchronized (lock_obj1) {
                        // sig_event normally comes from DOWN; the UP copy is only used when DOWN
                        // did not store one.
                        if (sig_event == null) sig_event = MotionEvent.obtain(event);
                        issigtouch = true;
                    }
                } else {

                    CLog.eLog(TAG, "2 time: " + (time - sigcacheTime) + "  dis: " + Math.sqrt(disX * disX + disY * disY));
                }
                // The first release, tap or not, opens the double-click window at this time.
                if (clickCount == 0) {
                    clickCount++;
                    secondcacheTime = time;

                } else {
                    CLog.eLog(TAG, "clickCount " + clickCount + " time: " + (time - sigcacheTime) + "  dis: " + Math.sqrt(disX * disX + disY * disY));

                    // Example: first release at t=1000 and this one at t=1250 gives 250 ≤ 300. The
                    // distance test uses only this press's own movement, not the gap between the
                    // two presses.
                    if ((time - secondcacheTime <= seconddiffTime) && (Math.sqrt(disX * disX + disY * disY) < sig_max_dis)) // 双击事件，即两次点击时间间隔不大于seconddiffTime，且两点间距小于sig_max_dis
                    {

                        synchronized (lock_obj2) {
                            // Clearing this under lock_obj2 makes the click thread's second check
                            // fail, so no single-click packet follows the double click.
                            issigtouch = false;
                        }
                        CLog.eLog(TAG, "---------------------double click had happen---------------------!");
                        clickCount = 0;
                        // 双击消息
                        packet.SetData((byte) 5, (short) 0, (short) 0, (short) 0);
                        packet.Format(buffer);

                        if (SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess && !istwofingeraction) SensorSeviceInit.m_tcpClient.toSendData(buffer);
                        // Blocks the calling thread for 50 ms between the two packets.
                        SystemClock.sleep(50);
                        packet.SetData((byte) 6, (short) 0, (short) 0, (short) 0);
                        packet.Format(buffer);

                        if (SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess && !istwofingeraction) SensorSeviceInit.m_tcpClient.toSendData(buffer);
                    } else {
                        // Too slow for a double click, so this release becomes the new first one
                        // and clickCount stays at 1.
                        secondcacheTime = time;
                    }
                }
                break;
            default:
                break;
            }
            break;
        }

        // Runs for any pointer count, so lifting or cancelling always resets the multi-touch
        // state.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            CLog.vLog(TAG, " sensitivity_radio: " + sensitivity_radio + " max_slope_count " + max_slope_count + " sigdiffTime " + sigdiffTime + " seconddiffTime " + seconddiffTime + " sig_max_dis " + sig_max_dis);

            actionnumber = 0;

            if (istwofingeraction) {
                // 处理发送滚动信息
                packet.SetData((byte) 13, (short) 0, (short) 0, (short) 0);
                packet.Format(buffer);
                if (SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess) SensorSeviceInit.m_tcpClient.toSendData(buffer);

                istwofingeraction = false;
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
