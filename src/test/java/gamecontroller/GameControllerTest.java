package gamecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SensorMainActivity;
import android.app.SensorSeviceInit;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import host.AppHost;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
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
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).getMultiService();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            set(game, "thread_run", false);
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
}
