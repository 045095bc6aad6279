package com.selnolix.multiscreen.mobile.IntelligentControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.CMoveCalcHelper;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.RemoteIRActivity;

import host.AppHost;
import host.RealSleep;

import java.nio.ByteBuffer;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TvStandIn;

/** The rules the control jobs rest on: the touch pad's move scaling and rate, a key's tap and hold. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class ControlRulesTest {
    /**
     * Set only by keyTapVersusHold, so it stays null for the move test and tearDown checks it
     * before stopping.
     */
    private TvStandIn tv;

    @After
    public void tearDown() {
        AppHost.stopServices();
        // The service reference and the device list are static, so they are cleared to keep the
        // next test from seeing this test's link.
        MultiServiceManager.multiService = null;
        MultiServiceManager.deviceInfos.clear();
        if (tv != null) {
            tv.stop();
        }
    }

    /** Deltas shrink by 1.1415926 toward zero and carry the clock second; 68 moves a second at most. */
    @Test
    public void moveHelperScalesDeltasAndLimitsTheRate() throws Exception {
        CMoveCalcHelper helper = new CMoveCalcHelper();
        // Eleven bytes, read big-endian below: an int whose low 16 bits hold the type, a byte at
        // 4, the x and y deltas as shorts at 5 and 7, and the clock second as a short at 9.
        byte[] buf = new byte[11];
        // Waits until the first 100 ms of a second, so the first move and the 100 that follow all
        // fall in the one clock second that the rate limit counts.
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        helper.onDealEvent(null, event(MotionEvent.ACTION_DOWN, 0, 0), buf);
        // The move is measured from the down at (0, 0), and a return of 1 means a packet was
        // written into buf.
        assertEquals(1, helper.onDealEvent(null, event(MotionEvent.ACTION_MOVE, 40, -80), buf));
        ByteBuffer p = ByteBuffer.wrap(buf);
        assertEquals(0x1004, p.getInt(0) & 0xFFFF);
        assertEquals(1, p.get(4));
        // Worked example: 40 / 1.1415926 = 35.04 and -80 / 1.1415926 = -70.08, both cut toward
        // zero, to 35 and -70.
        assertEquals(35, p.getShort(5));
        assertEquals(-70, p.getShort(7));
        assertEquals(Calendar.getInstance().get(Calendar.SECOND), p.getShort(9));

        // Counts the move already sent; each loop move is 40 px further right, so every move has
        // the same 40 px delta.
        int sent = 1;
        int x = 40;
        for (int i = 0; i < 100; i++) {
            x += 40;
            sent += helper.onDealEvent(null, event(MotionEvent.ACTION_MOVE, x, -80), buf);
        }
        // Of the 101 moves made in one second, only 68 produce a packet; the helper returns 0 for
        // the rest.
        assertEquals(68, sent);
        // Sleeps to 20 ms past the next second boundary, so the per-second count starts again.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 20);
        // The first move in the new second is sent again, with its delta still scaled from 40 to
        // 35.
        assertEquals(1, helper.onDealEvent(null, event(MotionEvent.ACTION_MOVE, x + 40, -80), buf));
        assertEquals(35, ByteBuffer.wrap(buf).getShort(5));
    }

    /** A key sends on a quick short tap only; repeat keys repeat after about a second held. */
    @Test
    public void keyTapVersusHold() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        MultiServiceManager manager = MultiServiceManager.getInstance(RuntimeEnvironment.getApplication());
        manager.toStartSerives();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue(AppHost.waitUntil(() -> {
            try {
                return MultiServiceManager.multiService.isDevConnect();
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        Activity remote = Robolectric.buildActivity(RemoteIRActivity.class).setup().get();
        View mute = remote.findViewById(R.id.silence);
        View chUp = null;
        // Finds CH+ by matching its label text among the flipper's touchable views; if several
        // match, the last one wins.
        for (View v : remote.findViewById(R.id.viewFlipper).getTouchables()) {
            if (v instanceof TextView && remote.getString(R.string.control_ch_up).contentEquals(((TextView) v).getText())) {
                chUp = v;
            }
        }

        // 9 right and 12 down is 15 px: no tap.
        touch(mute, MotionEvent.ACTION_DOWN, 10, 10);
        touch(mute, MotionEvent.ACTION_UP, 19, 22);
        // Held 400 ms: no tap, and mute does not repeat.
        touch(mute, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(400);
        touch(mute, MotionEvent.ACTION_UP, 10, 10);
        // 8 right and 12 down, quick: a tap.
        touch(mute, MotionEvent.ACTION_DOWN, 10, 10);
        touch(mute, MotionEvent.ACTION_UP, 18, 22);
        // Only the third touch sends, and the key it carries for mute is 113.
        assertEquals((short) 113, tv.waitFor(0x1003, 3000).get("key"));
        Thread.sleep(300);
        // Asks for a second 0x1003 packet without waiting; null shows that the tap sent exactly
        // one key and the two refused touches sent none.
        assertNull(tv.waitFor(0x1003, 2, 0));

        // CH+ repeats every 120 ms once held about 1.1 s; release ends it with no tap.
        tv.clearReceived();
        touch(chUp, MotionEvent.ACTION_DOWN, 10, 10);
        long down = System.currentTimeMillis();
        // Waits up to 3 s for the first key; no release has been sent yet, so only the hold can
        // produce it.
        TvStandIn.Packet first = tv.waitFor(0x1003, 3000);
        assertNotNull(first);
        long firstAt = System.currentTimeMillis() - down;
        // The first key must come at least 900 ms after the down, so the key waits out the hold
        // rather than sending on the down.
        assertTrue("repeat began after " + firstAt + " ms", firstAt >= 900);
        // A third 0x1003 packet within 2 s shows that the key keeps repeating.
        assertNotNull(tv.waitFor(0x1003, 3, 2000));
        touch(chUp, MotionEvent.ACTION_UP, 10, 10);
        Thread.sleep(300);
        // Counted 300 ms after release and again 400 ms later; equal counts show that the repeat
        // stopped and the release added no tap of its own.
        int count = count(0x1003);
        Thread.sleep(400);
        assertEquals(count, count(0x1003));
        // The key CH+ repeats is 402.
        assertEquals((short) 402, first.get("key"));
    }

    private int count(int type) {
        int n = 0;
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == type) {
                n++;
            }
        }
        return n;
    }

    /**
     * Kept across calls to touch, so every event of a gesture carries the down time of its DOWN.
     */
    private long downTime;

    /** One finger event at (x, y) inside v, dispatched to v's screen as the window would. */
    private void touch(View v, int action, float x, float y) {
        int[] loc = new int[2];
        // Dispatched coordinates are window based, so the view's position in the window is added
        // to the local point.
        v.getLocationInWindow(loc);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        ((Activity) v.getContext()).dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, loc[0] + x, loc[1] + y, 0));
        // Runs the work that dispatch posted to the main looper before the test checks any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // Builds a bare event at (rawX, rawY) with no view or window behind it; the helper is also
        // given a null view.
        return MotionEvent.obtain(now, now, action, rawX, rawY, 0);
    }
}
