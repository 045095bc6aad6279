package com.selnolix.multiscreen.mobile.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.RealSleep;
import standin.TvStandIn;

/** Home linked to the saved TV at start, and what it does with the link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class HomeLinkTest {
    private TvStandIn tv;
    private MobileApplication app;
    private ActivityController<HomeActivity> home;
    private TextView bar;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("connIP", 0).edit()
                .putString("connect_ip", "127.0.0.1").putString("connect_name", "TV stand-in").commit();
    }

    @After
    public void tearDown() {
        AppHost.stopServices();
        tv.stop();
    }

    /** Starts the app; Home links to the saved TV by itself. */
    private void startLinked() throws Exception {
        home = AppHost.laterRun();
        bar = (TextView) home.get().findViewById(R.id.home_connect_text);
        // The bar text is the signal of a finished link, and every test waits on it before doing
        // anything else.
        assertTrue("not linked", AppHost.waitUntil(
                () -> bar.getText().toString().equals("  Connected to  TV stand-in"), 10000));
    }

    /** At start Home relinks to the saved TV and asks it for its businesses, whose answer is kept. */
    @Test
    public void autoReconnectRequestsBusiness() throws Exception {
        // Twelve bytes of 1; checking flag 11 below proves the answer was kept through its last
        // byte.
        tv.setBusiness(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
        startLinked();
        assertNotNull("no RequestBusiness", tv.waitFor(0x3002, 5000));
        assertTrue(AppHost.waitUntil(() -> app.updateConnectionReceiver.mBusinessFlag[11], 5000));
        // Exactly one link: the automatic relink must not open a second connection.
        assertEquals(1, tv.linkCount());
    }

    /** The TV goes away: the bar and a toast say so, and a plug screen opened before hears it too. */
    @Test
    public void linkLossUpdatesTheBar() throws Exception {
        List<Integer> plug = new ArrayList<Integer>();
        // Set before Home starts, standing in for a plug screen opened earlier, so it is already
        // in place when the loss is reported.
        app.mPlugHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                plug.add(msg.what);
            }
        };
        startLinked();
        tv.stop();
        assertTrue(AppHost.waitUntil(() -> bar.getText().toString().equals("Not connected"), 10000));
        assertTrue(ShadowToast.showedToast("TV stand-in disconnected"));
        // The plug handler must have heard the loss as a message whose what is 60.
        assertTrue(plug.contains(60));
    }

    /** Back asks first; confirming closes the link, unbinds the service and ends the process. */
    @Test
    public void backAsksThenCloses() throws Exception {
        startLinked();
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Exit the app?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        assertFalse(home.get().isFinishing());

        // Confirming the prompt is what finishes Home; before this the back press alone did not.
        ask.findViewById(R.id.button1).performClick();
        assertTrue(home.get().isFinishing());
        assertTrue(AppHost.waitUntil(() -> tv.clientCount() == 0, 5000));
        // The pause gives any relink time to show up; the counts staying at 0 clients and 1 link
        // prove the app does not reconnect after closing.
        Thread.sleep(1500);
        assertEquals(0, tv.clientCount());
        assertEquals(1, tv.linkCount());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A whole back press (down and up) leaves Home open with its quit prompt showing. */
    @Test
    public void backPressKeepsTheQuitPrompt() throws Exception {
        startLinked();
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The up event is sent too, so this fails if Home acted on key up rather than only showing
        // the prompt.
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each grid item sends its Statistics packet once while linked. */
    @Test
    public void statisticsOncePerGridItem() throws Exception {
        startLinked();
        GridView grid = (GridView) home.get().findViewById(R.id.home_gridview);
        // Two rounds over the first five items; the second round must add no packets.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        for (int i = 1; i <= 5; i++) {
            // The i-th Statistics packet is expected to name service i, so items 0 to 4 map to
            // services 1 to 5 in click order.
            TvStandIn.Packet p = tv.waitFor(0x3001, i, 5000);
            assertNotNull("Statistics " + i, p);
            assertEquals((short) i, p.get("service"));
        }
        // Gives late packets from the second round time to arrive before they are counted.
        Thread.sleep(500);
        assertEquals(5, tv.received().stream().filter(p -> p.type == 0x3001).count());
    }
}
