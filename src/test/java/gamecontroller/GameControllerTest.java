package gamecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SensorCClickHelper;
import android.app.SensorMainActivity;
import android.app.SensorSeviceInit;
import android.app.ShakeListener;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import host.AppHost;

import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class GameControllerTest {
    private static final String TV_IP = "127.0.0.1";
    private TvStandIn tv;
    private SensorMainActivity game;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        AppHost.sensorDataService();
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).getMultiService();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            stopLoops(game);
            SensorMainActivity.quitActivity();
        }
        if (SensorSeviceInit.m_tcpClient != null) {
            SensorSeviceInit.m_tcpClient.stopConn();
            SensorSeviceInit.m_tcpClient = null;
        }
        set(null, SensorMainActivity.class, "initState", true);
        SensorMainActivity.toDefConn = true;
        SensorMainActivity.isSearch = false;
        set(null, Class.forName("android.app.SensorDataHelper"), "IsConnSucc", 0);
        if (MultiServiceManager.multiService != null) {
            MultiServiceManager.multiService.closeDevConnect();
            MultiServiceManager.multiService = null;
        }
        new process.inf.IGetIp().Close();
        AppHost.stopServices();
        tv.stop();
        // The game screen's thread sleeps on SystemClock, which moves Robolectric's clock on by
        // hours: set it back so the app's timed wake lock is still held at onTerminate.
        ShadowPausedSystemClock.reset();
    }

    /**
     * The game screen's two threads loop for the life of the process, sleeping on SystemClock,
     * which under Robolectric moves the clock (and System.currentTimeMillis in the app) on by
     * hours a second: the tests stop them and move the clock themselves.
     */
    private static void stopLoops(SensorMainActivity screen) throws Exception {
        set(screen, "thread_run", false);
        set(null, SensorCClickHelper.class, "thread_run", false);
        ((Thread) get(screen, "splashTread")).join(2000);
        ((Thread) get(get(screen, "mouseHelper"), "clickTread")).join(2000);
        set(null, SensorCClickHelper.class, "thread_run", true);
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Home's grid item 2, then the game screen it starts, until its own link is up (or not). */
    private SensorMainActivity openGame() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_gridview);
        grid.performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !SensorMainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("Home did not start the game screen", next);
        System.out.println("game intent " + next.getExtras());
        game = Robolectric.buildActivity(SensorMainActivity.class, next).setup().get();
        stopLoops(game);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return game;
    }

    private static boolean gameLinked() throws InterruptedException {
        return AppHost.waitUntil(() -> SensorSeviceInit.m_tcpClient != null && SensorSeviceInit.m_tcpClient.isConnSuccess, 8000);
    }

    @Test
    public void withMainAppLinkedTheGameOpensItsOwnLink() throws Exception {
        MultiServiceManager.multiService.openDevConnect(TV_IP, "TV stand-in");
        assertTrue(AppHost.waitUntil(() -> {
            try {
                return MultiServiceManager.multiService.isDevConnect();
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        System.out.println("saved " + RuntimeEnvironment.getApplication().getSharedPreferences("connIP", 0).getAll());
        openGame();
        assertTrue("no game link", gameLinked());
        assertEquals(2, tv.clientCount());
    }

    @Test
    public void withASavedTvTheGameOpensItsOwnLink() throws Exception {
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
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** The touch packets the TV decoded, as [type, event, x1, y1, x2, y2, x3, y3]. */
    private List<String> touches(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> out = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            out.clear();
            for (TvStandIn.Packet p : tv.received()) {
                if (p.type == 0x1005 || p.type == 0x1006) {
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
        int ball = ShakeListener.imgIndex;
        accelerate(-0.5f, 9.8f, 2.0f);
        assertEquals(Arrays.asList("[1, 9, 0, -2]"), readings(1));
        for (int i = 0; i < 5; i++) {
            accelerate(20f, 1f, 1f);
        }
        assertEquals(0, pages.getDisplayedChild());
        accelerate(20f, 1f, 1f);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals((ball + 1) % SensorMainActivity.imageNumber, ShakeListener.imgIndex);
        assertEquals(7, readings(7).size());
    }
}
