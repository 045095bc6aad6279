/*
 * Drives the game controller screens, SensorMainActivity and its picker, typed-address, network
 * and settings dialogs, on a 960x540 mdpi Robolectric display against a TV server object that
 * records the packets it decodes. Most tests open the game from Home's grid item 2, usually with a
 * TV saved in the connIP preferences so the game opens its own TCP link. They then send touches,
 * accelerometer events, menu presses, handler messages or keys, and check the packets `tv`
 * received, the preferences written or the screens started. Reflection helpers reach private
 * thread flags and static fields. tearDown stops the game's loops, closes every link and resets
 * statics and the clock so each test starts alike.
 */
package gamecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SensorCTextImage;
import android.app.SensorDeviceActivity;
import android.app.SensorDeviceSetActivity;
import android.app.SensorMainActivity;
import android.app.SensorSetNetActivity;
import android.app.SensorSeviceInit;
import android.app.SensordegreeDialog;
import android.app.ShakeListener;
import android.app.sensorView;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import host.AppHost;
import host.RealSleep;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

/**
 * The qualifiers give a 960x540 screen, which the touch test relies on: its coordinates arrive
 * doubled, at 1920x1080.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class GameControllerTest {
    /**
     * Loopback, where `tv` listens; the address saved, typed and expected in the picker rows.
     */
    private static final String TV_IP = "127.0.0.1";
    private TvStandIn tv;
    private SensorMainActivity game;

    @Before
    public void setUp() throws Exception {
        // A new TV per test, started before the services so it can answer their first search.
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        AppHost.sensorDataService();
        // Robolectric's SensorManager has no sensors until one is added; this lets the game
        // register for accelerometer events and lets accelerate find a default sensor.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).getMultiService();
        // Tests start only once the main service is bound.
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        // game is set only by tests that opened the screen.
        if (game != null) {
            stopLoops(game);
            SensorMainActivity.quitActivity();
        }
        // The game's client is static; stopping and clearing it keeps gameLinked in the next test
        // from seeing an old link.
        if (SensorSeviceInit.m_tcpClient != null) {
            SensorSeviceInit.m_tcpClient.stopConn();
            SensorSeviceInit.m_tcpClient = null;
        }
        set(null, SensorMainActivity.class, "initState", true);
        // These statics, with initState and IsConnSucc around them, are set back so each test's
        // game starts from the same static state.
        SensorMainActivity.toDefConn = true;
        SensorMainActivity.isSearch = false;
        // The hotpoint test fills the long-press cache and drawing flag, which are static.
        sensorView.clearLongPressCache();
        sensorView.canDrawTag = false;
        set(null, Class.forName("android.app.SensorDataHelper"), "IsConnSucc", 0);
        // Closes the main app's link, opened by the first test, and clears the field so the next
        // setUp's wait sees a new bind.
        if (MultiServiceManager.multiService != null) {
            MultiServiceManager.multiService.closeDevConnect();
            MultiServiceManager.multiService = null;
        }
        new process.inf.IGetIp().Close();
        AppHost.stopServices();
        tv.stop();
        // Threads sleeping on SystemClock (the screen's loops before they stopped, the link's
        // worker) moved Robolectric's clock on: set it back so the app's timed wake lock is still
        // held at onTerminate.
        ShadowPausedSystemClock.reset();
    }

    /**
     * The game screen's two threads loop for the life of the process, sleeping on SystemClock,
     * which under Robolectric moves the clock (and System.currentTimeMillis in the app) on by
     * hours a second: the tests stop them and move the clock themselves.
     */
    private static void stopLoops(SensorMainActivity screen) throws Exception {
        set(screen, "thread_run", false);
        set(get(screen, "mouseHelper"), "thread_run", false);
        ((Thread) get(screen, "splashTread")).join(2000);
        ((Thread) get(get(screen, "mouseHelper"), "clickTread")).join(2000);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared on a superclass
     * would throw NoSuchFieldException.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    /**
     * Takes the class explicitly so that static fields, with a null target, can be set on classes
     * that are not public, such as SensorDataHelper, found by name.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Home's grid item 2, then the game screen it starts, past its start-up delay. */
    private SensorMainActivity openGame() throws Exception {
        // Home may start other screens before the game, so the loop below drains the queue until
        // it reaches SensorMainActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_gridview);
        // No view is passed; the click carries only position and id 2.
        grid.performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !SensorMainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        // A null here means the queue ran out before the game screen was found.
        assertNotNull("Home did not start the game screen", next);
        game = Robolectric.buildActivity(SensorMainActivity.class, next).setup().get();
        // The loops are stopped straight after setup. Idling the main looper by 1.5 s of
        // Robolectric time then runs work the screen posted with a delay.
        stopLoops(game);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return game;
    }

    private static boolean gameLinked() throws InterruptedException {
        // Polls for up to 8 s until the static client exists and reports success.
        return AppHost.waitUntil(() -> SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess, 8000);
    }

    @Test
    public void withMainAppLinkedTheGameOpensItsOwnLink() throws Exception {
        // Opens the main app's link through the service first; isDevConnect can throw, which the
        // wait treats as not yet linked.
        MultiServiceManager.multiService.openDevConnect(TV_IP, "TV stand-in");
        assertTrue(AppHost.waitUntil(() -> {
            try {
                return MultiServiceManager.multiService.isDevConnect();
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        openGame();
        assertTrue("no game link", gameLinked());
        // Two clients: the main app's link and the game's own.
        assertEquals(2, tv.clientCount());
    }

    @Test
    public void withASavedTvTheGameOpensItsOwnLink() throws Exception {
        // commit() writes at once, so the address is stored before the game reads it while it is
        // being created.
        RuntimeEnvironment.getApplication().getSharedPreferences("connIP", Context.MODE_PRIVATE).edit()
                .putString("connect_ip", TV_IP).commit();
        openGame();
        assertTrue("no game link", gameLinked());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Home's grid item 2 with a saved TV, until the game's own link is up. */
    private SensorMainActivity openLinkedGame() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("connIP", Context.MODE_PRIVATE).edit()
                .putString("connect_ip", TV_IP).commit();
        openGame();
        assertTrue("no game link", gameLinked());
        return game;
    }

    /** A touch of n fingers at the x, y pairs (screen pixels: 960x540 here). */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair: six values give three pointers with ids 0, 1 and 2, and an
        // odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are the same; longPress moves the clock between events instead.
        long t = SystemClock.uptimeMillis();
        // Meta and button state 0, precision 1 in x and y, and device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static int pointer(int action, int index) {
        // Puts the pointer index into the action's index bits: ACTION_POINTER_DOWN (5) with index
        // 2 gives 5 | 2 << 8 = 0x205.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** The touch packets the TV decoded, as [type, event, x1, y1, x2, y2, x3, y3]. */
    private List<String> touches(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> out = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            // received() holds every packet so far, so the list is rebuilt on each pass. After 5 s
            // it returns whatever it has, so the assertion shows what is missing.
            out.clear();
            for (TvStandIn.Packet p : tv.received()) {
                if (p.type == 0x1005 || p.type == 0x1006) {
                    // The type in hex, then the packet's field values in the order it holds them.
                    out.add(Integer.toHexString(p.type) + " " + p.fields.values());
                }
            }
            if (out.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return out;
    }

    @Test
    public void touchesArriveScaledAndEndWithARelease() throws Exception {
        openLinkedGame();
        View pad = game.findViewById(R.id.viewFlipper);
        // One finger goes down, moves and lifts. Then three fingers go down one at a time, move,
        // and the third lifts. A second finger at 300, 200 arrives as 600, 400, and the third at
        // 480, 270 as 960, 540. The third finger's lift ends the list with a 1005 packet of event
        // 4.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 60));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 60));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
        pad.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 50, 300, 200));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 50, 310, 200));
        pad.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 110, 50, 310, 200, 480, 270));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 60, 310, 210, 480, 280));
        pad.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 2), 110, 60, 310, 210, 480, 280));
        // 960x540 scaled to 1920x1080; a move sends where the finger was and where it is.
        assertEquals(Arrays.asList("1005 [1, 200, 100, 0, 0, 0, 0]", "1005 [1, 200, 100, 0, 0, 0, 0]",
                "1005 [1, 220, 120, 0, 0, 0, 0]", "1005 [4, 0, 0, 0, 0, 0, 0]",
                "1005 [1, 200, 100, 0, 0, 0, 0]", "1006 [2, 200, 100, 600, 400, 0, 0]",
                "1006 [2, 220, 100, 620, 400, 0, 0]", "1006 [3, 220, 100, 620, 400, 960, 540]",
                "1006 [3, 220, 120, 620, 420, 960, 560]", "1005 [4, 0, 0, 0, 0, 0, 0]"), touches(10));
    }

    private static void accelerate(float x, float y, float z) {
        SensorManager sm = sensors();
        // The event goes straight to the listeners the game registered, stamped with Robolectric's
        // clock.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private List<String> readings(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> out = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            out.clear();
            for (TvStandIn.Packet p : tv.received()) {
                // 0x100B packets carry the accelerometer readings.
                if (p.type == 0x100B) {
                    out.add(p.fields.values().toString());
                }
            }
            if (out.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return out;
    }

    @Test
    public void accelerometerStreamsAndAShakeFlipsThePage() throws Exception {
        openLinkedGame();
        ViewFlipper pages = game.findViewById(R.id.viewFlipper);
        // imgIndex is static and carries across tests, so the check uses the value before the
        // shake.
        int ball = ShakeListener.imgIndex;
        accelerate(-0.5f, 9.8f, 2.0f);
        // The readings here and in the settings test fit y, -x and -z times the sensitivity, cut
        // to whole numbers. At 1.0, 9.8 gives 9, 0.5 gives 0 and -2.0 gives -2. At 2.0 in the
        // settings test, 4 gives 8, 1 gives 2 and 0 gives 0.
        assertEquals(Arrays.asList("[1, 9, 0, -2]"), readings(1));
        // Five strong readings leave the page alone; the sixth flips it.
        for (int i = 0; i < 5; i++) {
            accelerate(20f, 1f, 1f);
        }
        assertEquals(0, pages.getDisplayedChild());
        accelerate(20f, 1f, 1f);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals((ball + 1) % SensorMainActivity.imageNumber, ShakeListener.imgIndex);
        // Seven readings: the first plus all six shake events, each also streamed to the TV.
        assertEquals(7, readings(7).size());
    }

    /** The menu key's popup buttons, in layout order. */
    private List<SensorCTextImage> menu() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<SensorCTextImage> keys = new ArrayList<>();
        collect(popup.getContentView(), keys);
        return keys;
    }

    private static void collect(View v, List<SensorCTextImage> out) {
        if (v instanceof SensorCTextImage) {
            out.add((SensorCTextImage) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void press(View key) {
        key.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        key.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuKeysSendTheirKeys() throws Exception {
        openLinkedGame();
        List<SensorCTextImage> keys = menu();
        // Ten buttons. Item 0 starts a search and item 4 opens the settings dialog, so this test
        // presses the other eight.
        assertEquals(10, keys.size());
        for (int i : new int[] {1, 2, 3, 5, 6, 7, 8, 9}) {
            press(keys.get(i));
        }
        List<Object> sent = new ArrayList<>();
        // Waits for eight packets of type 0x1003 before reading them all.
        assertNotNull(tv.waitFor(0x1003, 8, 5000));
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1003) {
                sent.add(p.get("key"));
            }
        }
        // home, menu, back; left, up, ok, down, right
        assertEquals(Arrays.asList((Object) (short) 102, (short) 139, (short) 158, (short) 105, (short) 103,
                (short) 28, (short) 108, (short) 106), sent);
    }

    @Test
    public void settingsStoreSensitivityAndHotpoints() throws Exception {
        openLinkedGame();
        press(menu().get(4));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SensordegreeDialog);
        SeekBar seek = settings.findViewById(R.id.seek);
        seek.setProgress(seek.getMax()); // 2.0
        settings.findViewById(R.id.seek_ok).performClick();
        // The preference file and keys the settings dialog writes.
        SharedPreferences db = game.getSharedPreferences("com.selnolix.IntelligentControl", 0);
        assertEquals("2.0", db.getString("tvSensor_sensitivity", null));
        accelerate(-1f, 4f, 0f);
        // The new sensitivity applies to the very next reading, with the worked numbers given in
        // the accelerometer test.
        assertEquals("[1, 8, 2, 0]", readings(1).get(0));

        // Hotpoints on: a long press marks its place; off: it marks nothing.
        press(menu().get(4));
        settings = ShadowDialog.getLatestDialog();
        // The buttons are clicked on the dialog still held, and "check" records the choice as "1"
        // or "0".
        settings.findViewById(R.id.hotpoint_open).performClick();
        assertEquals("1", db.getString("check", null));
        longPress(200, 200);
        // The first long press fills slot 0. With hotpoints off, slot 1 stays at -1, -1.
        assertEquals(new Point(200, 200), sensorView.cacheDrawPoint[0]);
        settings.findViewById(R.id.hotpoint_close).performClick();
        assertEquals("0", db.getString("check", null));
        longPress(600, 400);
        assertEquals(new Point(-1, -1), sensorView.cacheDrawPoint[1]);
    }

    /** A finger held still for over 2 s. */
    private void longPress(float x, float y) {
        View pad = game.findViewById(R.id.viewFlipper);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Moves Robolectric's clock 2.1 s between down and move, so the move's event time is past
        // the 2 s hold.
        ShadowSystemClock.advanceBy(2100, TimeUnit.MILLISECONDS);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** The next screen started of this type (others, e.g. Home's, are skipped). */
    private static Intent started(Class<?> type) throws Exception {
        // A one-element array lets the lambda hand its find back.
        Intent[] found = new Intent[1];
        // The result of waitUntil is not checked; assertNotNull below names the missing screen
        // instead. Intents that are skipped are consumed.
        AppHost.waitUntil(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    @Test
    public void devicePickerListsTheTvAndAPickLinks() throws Exception {
        openGame();
        SensorDeviceActivity picker = Robolectric.buildActivity(SensorDeviceActivity.class,
                started(SensorDeviceActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.tv_list);
        // One row: the single TV that was started.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TV stand-in", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(TV_IP, ((TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        // Picking the row links the game and saves the address, as the last check reads from
        // connIP.
        list.performItemClick(row, 0, 0);
        assertTrue("no game link", gameLinked());
        assertTrue(picker.isFinishing());
        assertEquals(TV_IP, game.getSharedPreferences("connIP", 0).getString("connect_ip", null));
    }

    /** A TV that answers only the service's second attempt, a second later, still closes the screen. */
    @Test
    @Config(shadows = RealSleep.class)
    public void typedAddressLinksAndAMalformedOneIsRefused() throws Exception {
        openGame();
        SensorDeviceActivity picker = Robolectric.buildActivity(SensorDeviceActivity.class,
                started(SensorDeviceActivity.class)).setup().get();
        picker.findViewById(R.id.tv_setting).performClick();
        SensorDeviceSetActivity typed = Robolectric.buildActivity(SensorDeviceSetActivity.class,
                started(SensorDeviceSetActivity.class)).setup().get();
        EditText ip = typed.findViewById(R.id.dev_ip_text);
        ip.setText("192.168.1");
        typed.findViewById(R.id.dev_conn).performClick();
        assertEquals(game.getString(R.string.input_rightip), ShadowToast.getTextOfLatestToast());
        ip.setText("192.168.1.300");
        typed.findViewById(R.id.dev_conn).performClick();
        assertEquals(game.getString(R.string.input_rightip), ShadowToast.getTextOfLatestToast());
        // Neither malformed address caused a link attempt.
        assertEquals(0, tv.linkCount());
        ip.setText(TV_IP);
        tv.stop();
        // The TV is stopped and started again after 300 ms, so only a later attempt can reach it.
        AppHost.startLater(tv, 300);
        typed.findViewById(R.id.dev_conn).performClick();
        assertTrue("no game link", gameLinked());
        assertTrue(typed.isFinishing());
    }

    /** Leaving the game screen ends its long-press and click threads. */
    @Test
    public void leavingTheGameEndsItsThreads() throws Exception {
        // Built straight from an intent, not through Home, and its loops are not stopped, so only
        // the destroy must end them.
        ActivityController<SensorMainActivity> screen = Robolectric.buildActivity(SensorMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorMainActivity.class)).setup();
        game = screen.get();
        Thread poll = (Thread) get(screen.get(), "splashTread");
        Thread click = (Thread) get(get(screen.get(), "mouseHelper"), "clickTread");
        screen.pause().stop().destroy();
        // Each join waits up to 2 s for the thread to end.
        poll.join(2000);
        click.join(2000);
        assertFalse(poll.isAlive());
        assertFalse(click.isAlive());
    }

    /** A search dialog shown again after the linking one closes like the first time. */
    @Test
    public void aSearchDialogShownAgainCloses() throws Exception {
        openLinkedGame();
        for (int check : new int[] {SensorMainActivity.WIFIREOPEN, SensorMainActivity.WIFIISOPEN, SensorMainActivity.WIFIREOPEN}) {
            // Each message carries a WIFICHECK value. Idling 200 ms after each lets the dialog
            // handling run, and afterwards no progress dialog may still show.
            Message m = game.mHandler.obtainMessage();
            m.getData().putInt(SensorMainActivity.WIFICHECK, check);
            m.sendToTarget();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void withoutWifiTheGameAsksForNetworkSetup() throws Exception {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        openGame();
        SensorSetNetActivity setup = Robolectric.buildActivity(SensorSetNetActivity.class,
                started(SensorSetNetActivity.class)).setup().get();
        setup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(setup).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFromTheMenuLinksTheOneTvFound() throws Exception {
        openGame();
        // Consumes the picker's start; the search is then started from the menu.
        started(SensorDeviceActivity.class); // no saved TV: the picker offers the one found
        press(menu().get(0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("no game link", gameLinked());
    }

    @Test
    public void backAsksAndConfirmingClosesTheEffectAndStopsTheServices() throws Exception {
        openLinkedGame();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(game.getString(R.string.exit_or_not), shadowOf(ask).getMessage().toString());
        // Kept so it can be restored in finally. The replacement allows every permission but
        // throws on checkExit, so the app's exit call ends in a SecurityException instead of
        // ending the JVM.
        SecurityManager was = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        } catch (SecurityException expected) {
            // the process ends here
        } finally {
            System.setSecurityManager(was);
        }
        // The confirm sends a 0x1008 packet; waitFor gives null if none arrives within 5 s.
        assertNotNull("no 0x1008", tv.waitFor(0x1008, 5000));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The confirm unbinds two service connections.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
