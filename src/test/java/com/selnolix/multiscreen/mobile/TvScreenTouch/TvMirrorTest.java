/*
 * Drives the TV mirror path against a TvStandIn at 127.0.0.1. Home's grid item 4 starts
 * TVScreenActivity, whose player surface leads it to start GestureAnalyse, the touch screen over
 * the picture. Tests check what reaches the TV: 0x1005 touch packets scaled to 1920x1080 that end
 * in event 4, 0x1003 keys from the key strip with repeat on hold, and 0x1009 then 0x100A for typed
 * text. They also check that the back prompt and a lost link close both screens. setUp binds the
 * service first, link() connects, and every controller built goes into screens so that tearDown
 * can destroy them before closing the link and clearing static state.
 */
package com.selnolix.multiscreen.mobile.TvScreenTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import host.RealSleep;
import process.thread.TcpSndThread;
import standin.TvStandIn;

/** The TV mirror from Home's grid item 4 and the touch screen over it, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class TvMirrorTest {
    /**
     * The stream address the mirror is expected to play.
     */
    private static final String MRL = "rtsp://127.0.0.1:8554/720x400.live";
    private TvStandIn tv;
    private Application app;
    /**
     * Every controller built, in build order, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        // Home takes the service in onCreate, so the service is bound first.
        MultiServiceManager.getInstance(app).toStartSerives();
        // Binding finishes asynchronously, so this waits up to 5 s for the static service
        // reference.
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        // The finally block resets the statics and stops the TV even if destroying a screen
        // throws.
        try {
            for (ActivityController<? extends Activity> c : screens) {
                c.pause().stop().destroy();
            }
            if (MultiServiceManager.multiService != null) {
                MultiServiceManager.multiService.closeDevConnect();
            }
        } finally {
            AppHost.stopServices();
            MultiServiceManager.multiService = null;
            MultiServiceManager.deviceInfos.clear();
            // mStat is static, so it is reset to 0 before the next test.
            TcpSndThread.mStat = 0;
            tv.stop();
        }
    }

    /** Grid item 4 opens NoConnectActivity without a link, and the mirror with its touch screen once linked. */
    @Test
    public void gridItemFourOpensTheMirrorWhenLinked() throws Exception {
        HomeActivity home = home();
        clickGrid(home, 4);
        // Without a link the same item leads to NoConnectActivity instead.
        assertEquals(NoConnectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        link();
        clickGrid(home, 4);
        GestureAnalyse touch = mirrorAndTouch();
        assertFalse(touch.isFinishing());
        // tvScreen.act is the mirror activity as reached through tvScreen's static field; its URL
        // and play flag show the stream was started.
        assertEquals(MRL, tvScreen.act.mMediaUrl);
        assertTrue(tvScreen.palyState);
    }

    /** A one-finger stroke inside the picture goes to the TV as 0x1005 points on 1920x1080, in its direction; lifting sends event 4. */
    @Test
    public void strokeArrivesScaledInItsDirection() throws Exception {
        GestureAnalyse touch = openMirror();
        View screen = touch.getWindow().getDecorView();
        // Drops the packets sent while linking, so only this stroke's packets are counted.
        tv.clearReceived();
        // leftward and a little downward, inside the picture (the whole 320x470 screen here)
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        // GestureAnalyse fills each move with up to 8 points, one per 8 ms passed (8 from 88 ms)
        Thread.sleep(100);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 125, 0));
        Thread.sleep(100);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 150, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 150, 0));

        List<TvStandIn.Packet> got = touches();
        assertEquals(4, (short) got.get(got.size() - 1).get("event"));
        List<TvStandIn.Packet> points = got.subList(0, got.size() - 1);
        // Sixteen points: each 100 ms sleep is longer than 8 steps of 8 ms, so both moves give the
        // full 8.
        assertEquals(16, points.size());
        // Scaled from the 320x470 screen to 1920x1080: 250*1920/320 = 1500, and 100*1080/470 = 229
        // after integer division.
        assertEquals((short) (250 * 1920 / 320), points.get(0).get("x1"));
        assertEquals((short) (100 * 1080 / 470), points.get(0).get("y1"));
        // Start bounds that any first point passes; after that each point must be no further right
        // and no higher than the one before.
        short x = Short.MAX_VALUE, y = Short.MIN_VALUE;
        for (TvStandIn.Packet p : points) {
            assertEquals(1, (short) p.get("event"));
            short px = (Short) p.get("x1"), py = (Short) p.get("y1");
            // 50*1920/320 = 300 is the furthest left and 150*1080/470 = 344 the furthest down any
            // point may go.
            assertTrue("x goes left: " + px + " after " + x, px <= x && px >= 50 * 1920 / 320);
            assertTrue("y goes down: " + py + " after " + y, py >= y && py <= 150 * 1080 / 470);
            x = px;
            y = py;
        }
        // each move's points reach within a step (an eighth of the move) of its end
        assertTrue("first move ends at " + points.get(7).get("x1"), (Short) points.get(7).get("x1") <= (150 + 13) * 1920 / 320);
        // The last point must be within the same 13 px of x 50, at most 378, and lower than the
        // start.
        assertTrue("stroke ends at " + x, x <= (50 + 13) * 1920 / 320 && y > 100 * 1080 / 470);
    }

    /** A short touch that stays put is a tap: one point where it went down, then the release. */
    @Test
    public void tapSendsOnePointThenRelease() throws Exception {
        GestureAnalyse touch = openMirror();
        View screen = touch.getWindow().getDecorView();
        tv.clearReceived();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 165, 240, 0));

        List<TvStandIn.Packet> got = touches();
        assertEquals(2, got.size());
        assertEquals(1, (short) got.get(0).get("event"));
        // 160*1920/320 = 960 and 235*1080/470 = 540: the point is where the finger went down, not
        // the (165, 240) lift.
        assertEquals((short) 960, got.get(0).get("x1"));
        assertEquals((short) 540, got.get(0).get("y1"));
        assertEquals(4, (short) got.get(1).get("event"));
    }

    /** A stroke begun in the picture and lifted outside it still releases the TV's finger. */
    @Test
    public void strokeLiftedOutsideThePictureReleases() throws Exception {
        GestureAnalyse touch = openMirror();
        View screen = touch.getWindow().getDecorView();
        tv.clearReceived();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
        Thread.sleep(100);
        // x 300 and then 400 run past the screen's 320 px width, so the stroke leaves the picture
        // before the lift.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 235, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 235, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 235, 0));
        List<TvStandIn.Packet> got = touches();
        // Only the ending is checked: the last 0x1005 packet still carries event 4.
        assertEquals(4, (short) got.get(got.size() - 1).get("event"));
    }

    /** 30001 shows the key strip, its keys go out as 0x1003, a held volume key repeats until lifted, 30002 hides it. */
    @Test
    public void keyStripSendsItsKeys() throws Exception {
        GestureAnalyse touch = openMirror();
        View strip = touch.findViewById(R.id.touchRemoButtons);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        touch.findViewById(R.id.tv_screen_remote_open).performClick();
        // Runs the posted show before the visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, touch.findViewById(R.id.tv_screen_remote_close).getVisibility());

        tv.clearReceived();
        // The key each strip item is expected to send, in the strip's item order.
        short[] keys = {102, 139, 158, 114, 115, 113, 402, 403, 105, 106, 28, 108, 103};
        for (int i = 0; i < keys.length; i++) {
            long t = SystemClock.uptimeMillis();
            stripTouch(strip, i, MotionEvent.ACTION_DOWN, t);
            // A down and an up with one down time at the item's centre make a tap.
            stripTouch(strip, i, MotionEvent.ACTION_UP, t);
        }
        // Waits for the thirteenth key before reading them all in order.
        assertNotNull(tv.waitFor(0x1003, keys.length, 5000));
        List<TvStandIn.Packet> sent = keys();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], sent.get(i).get("key"));
        }

        // hold volume + (item 4)
        tv.clearReceived();
        long t = SystemClock.uptimeMillis();
        stripTouch(strip, 4, MotionEvent.ACTION_DOWN, t);
        // Advances the main looper past the long-press timeout so the hold is recognised.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Four key packets within 3 s show that the held key repeats.
        assertNotNull("no repeat", tv.waitFor(0x1003, 4, 3000));
        stripTouch(strip, 4, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        Thread.sleep(300);
        List<TvStandIn.Packet> held = keys();
        Thread.sleep(300);
        // Counts taken 300 ms after release and 300 ms later must match, so the repeat stopped
        // with the lift.
        assertEquals("repeat goes on after release", held.size(), keys().size());
        for (TvStandIn.Packet p : held) {
            // Every key since the clear, the first included, is item 4's key, 115.
            assertEquals((short) 115, p.get("key"));
        }

        touch.findViewById(R.id.tv_screen_remote_close).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, touch.findViewById(R.id.tv_screen_remote_open).getVisibility());
    }

    /** The keyboard key opens text input: the TV gets 0x1009, then the typed text as 0x100A. */
    @Test
    public void keyboardKeyOpensTextInputOnTheTv() throws Exception {
        GestureAnalyse touch = openMirror();
        // The phone's keyboard connects to the focused editor as it is shown.
        final InputConnection[] ime = new InputConnection[1];
        InputMethodManager imm = (InputMethodManager) touch.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric calls this handler when soft input visibility changes; on show it connects
        // to whichever view has focus.
        shadowOf(imm).setSoftInputVisibilityHandler(visible -> {
            View editor = touch.getWindow().getDecorView().findFocus();
            if (visible && editor != null) {
                ime[0] = editor.onCreateInputConnection(new EditorInfo());
            }
        });
        tv.clearReceived();
        ArrayList<View> found = new ArrayList<>();
        // The keyboard key is found by its label text, with the string looked up by resource name.
        touch.getWindow().getDecorView().findViewsWithText(found, touch.getString(touch.getResources().getIdentifier("key_keyboard", "string", touch.getPackageName())),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertNotNull(ime[0]);
        // Showing the keyboard sends 0x1009 to the TV.
        assertNotNull(tv.waitFor(0x1009, 3000));
        ime[0].commitText("hello TV", 1);
        assertEquals("hello TV", tv.waitFor(0x100A, 3000).get("text"));
        List<TvStandIn.Packet> sent = tv.received();
        // open takes the first 0x1009 and text the last 0x100A, so open < text shows the TV heard
        // of the input before the text.
        int open = -1, text = -1;
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).type == 0x1009 && open < 0) open = i;
            if (sent.get(i).type == 0x100A) text = i;
        }
        assertTrue(open < text);
    }

    /** Back asks first: cancel stays, confirm goes home and closes the mirror. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        GestureAnalyse touch = openMirror();
        tvScreen mirror = tvScreen.act;
        // Empties the queue of started intents, so the read after confirming returns only the Home
        // start.
        while (shadowOf(touch).getNextStartedActivity() != null) {
        }
        touch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // button2 cancels, and both screens stay open.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse(touch.isFinishing());
        assertFalse(mirror.isFinishing());

        touch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // button1 confirms: both screens finish and Home is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(touch.isFinishing());
        assertTrue(mirror.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(touch).getNextStartedActivity().getComponent().getClassName());
    }

    /** When the TV goes away the touch screen and the mirror close. */
    @Test
    public void linkLossClosesTheScreen() throws Exception {
        GestureAnalyse touch = openMirror();
        tvScreen mirror = tvScreen.act;
        long t0 = System.currentTimeMillis();
        tv.stop();
        // Allows up to 20 s for the lost link to close the screen and prints how long it took.
        assertTrue(AppHost.waitUntil(touch::isFinishing, 20000));
        System.out.println("closed after " + (System.currentTimeMillis() - t0));
        assertTrue(mirror.isFinishing());
    }

    // --- the path from Home

    private void link() throws Exception {
        // Links straight through the service without Home's screens, then waits up to 5 s.
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue(AppHost.waitUntil(TvMirrorTest::linked, 5000));
    }

    private static boolean linked() {
        try {
            return MultiServiceManager.multiService.isDevConnect();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Home, once its search has listed the TV. */
    private HomeActivity home() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        screens.add(c);
        // Waits up to 8 s until the search has put a device in the static list.
        assertTrue(AppHost.waitUntil(() -> !MultiServiceManager.deviceInfos.isEmpty(), 8000));
        return c.get();
    }

    private static void clickGrid(HomeActivity home, int position) {
        GridView grid = home.findViewById(R.id.home_gridview);
        // Fills the grid's child views so getChildAt returns the item; position is passed as the
        // id too.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private GestureAnalyse openMirror() throws Exception {
        link();
        // A new Home for each open, kept in screens for teardown.
        clickGrid(home(), 4);
        return mirrorAndTouch();
    }

    /** After grid item 4: the mirror Home starts on the player's vout event, then the touch screen it opens. */
    private GestureAnalyse mirrorAndTouch() {
        // Runs posted work; the mirror's start is then read from the application, not from Home.
        ShadowLooper.idleMainLooper();
        Intent mirror = shadowOf(app).getNextStartedActivity();
        assertEquals(TVScreenActivity.class.getName(), mirror.getComponent().getClassName());
        ActivityController<TVScreenActivity> m = Robolectric.buildActivity(TVScreenActivity.class, mirror).setup();
        screens.add(m);
        // The system makes the picture's surface at the view's size.
        SurfaceView surface = m.get().findViewById(R.id.player_surface);
        // Reports a surface sized to the view; the idle after it lets the touch screen start be
        // recorded.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(m.get()).getNextStartedActivity();
        assertEquals(GestureAnalyse.class.getName(), next.getComponent().getClassName());
        ActivityController<GestureAnalyse> g = Robolectric.buildActivity(GestureAnalyse.class, next).setup();
        screens.add(g);
        return g.get();
    }

    private List<TvStandIn.Packet> touches() throws InterruptedException {
        // Polls for the n-th 0x1005 packet, up to 3 s each, until one carries event 4; then
        // gathers every 0x1005 packet received.
        for (int n = 1; ; n++) {
            TvStandIn.Packet p = tv.waitFor(0x1005, n, 3000);
            // Fails when the next packet does not arrive before a release has been seen.
            assertNotNull("no release", p);
            if ((short) p.get("event") == 4) {
                break;
            }
        }
        List<TvStandIn.Packet> got = new ArrayList<>();
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1005) {
                got.add(p);
            }
        }
        return got;
    }

    private List<TvStandIn.Packet> keys() {
        List<TvStandIn.Packet> got = new ArrayList<>();
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1003) {
                got.add(p);
            }
        }
        return got;
    }

    /** A touch on item i of the strip, scrolled into view first. */
    private static void stripTouch(View strip, int i, int action, long downTime) {
        // The strip holds one row, and its items are the row's children.
        ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        View item = row.getChildAt(i);
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the down scrolls, so the up lands on the same point the down used.
            strip.scrollTo(item.getLeft(), 0);
        }
        // The item's centre in the strip's coordinates: row offset plus item offset, less the
        // current horizontal scroll.
        float x = row.getLeft() + item.getLeft() + item.getWidth() / 2f - strip.getScrollX();
        float y = item.getTop() + item.getHeight() / 2f;
        // The event time is now while the down time is passed in, so a down and its up share one
        // gesture.
        strip.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
