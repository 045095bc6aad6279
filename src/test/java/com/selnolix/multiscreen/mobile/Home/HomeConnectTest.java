/*
 * Robolectric tests of connecting from Home to a TvStandIn running on the loopback address.
 * AppHost starts the multiscreen service and a HomeActivity, and DeviceActivity lists what the
 * search found in a dialog, where a pick either links or is refused. The tests wait on real time
 * through AppHost.waitUntil, nextStarted and sleeps. They check the toast, the connect bar's text,
 * and the TV's client and link counts, with RealSleep installed as a shadow for all of them.
 */
package com.selnolix.multiscreen.mobile.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.RealSleep;
import standin.TvStandIn;

/** Home's connect bar: search, the device list, a pick, and what a refused TV or connect gives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class HomeConnectTest {
    /**
     * Each test creates and starts its own TV, and tearDown stops it after the app's services.
     */
    private TvStandIn tv;

    @After
    public void tearDown() {
        AppHost.stopServices();
        tv.stop();
    }

    /** The bar searches, DeviceActivity lists the TV, a pick links and the bar names the TV. */
    @Test
    public void connectBarLinksThePickedTv() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        ActivityController<HomeActivity> home = AppHost.laterRun();
        TextView bar = (TextView) home.get().findViewById(R.id.home_connect_text);

        home.get().findViewById(R.id.home_connect).performClick();
        Dialog finding = ShadowDialog.getLatestDialog();
        // Waits up to 15 s for Home to start DeviceActivity once the search ends.
        Intent next = AppHost.nextStarted(home.get(), 15000);
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppHost.waitUntil(() -> !finding.isShowing(), 5000));
        // Home is paused while DeviceActivity is built from Home's own intent and resumed
        // afterwards, as happens when one activity covers another.
        home.pause();
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
        // DeviceActivity shows its list in a dialog, and row 0 must be the TV with its name and
        // IP.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_device);
        assertEquals("TV stand-in", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText());
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ip)).getText());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A successful pick finishes DeviceActivity at once.
        assertTrue(devices.isFinishing());
        home.resume();

        assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast("TV stand-in connected"), 10000));
        // The bar must show exactly this text, including its spaces.
        assertEquals("  Connected to  TV stand-in", bar.getText().toString());
        assertEquals(1, tv.clientCount());
    }

    /** A TV whose version is refused gives the toast and no link. */
    @Test
    public void refusedVersionGivesTheToast() throws Exception {
        tv = new TvStandIn();
        // Set before start, so the TV reports 511 from its first answer.
        tv.setVersion(511);
        tv.start();
        AppHost.multiService();
        AppHost.laterRun();
        // The search is repeated until the device list is not empty, giving up after 10 s.
        assertTrue(AppHost.waitUntil(() -> {
            MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).searchDevices();
            return !MultiServiceManager.deviceInfos.isEmpty();
        }, 10000));

        // Built without an intent, DeviceActivity lists the devices already found.
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_device);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("This TV's version is not supported.", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves DeviceActivity open.
        assertFalse(devices.isFinishing());
        // A real 500 ms pause gives a late link time to appear before the count is checked.
        Thread.sleep(500);
        assertEquals(0, tv.linkCount());
    }

    /** At start the saved TV refuses the link: Home searches again and lists what it finds. */
    @Test
    public void refusedConnectSearchesAgain() throws Exception {
        // The broadcast port is read from the multiscreen.broadcast.port system property.
        tv = new TvStandIn(Integer.getInteger("multiscreen.broadcast.port"), 18001);
        tv.start();
        AppHost.multiService();
        // commit writes the saved TV at once, before Home starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("connIP", 0).edit()
                .putString("connect_ip", "127.0.0.1").putString("connect_name", "TV stand-in").commit();
        ActivityController<HomeActivity> home = AppHost.laterRun();

        // The refused link must make Home start DeviceActivity again within 15 s; a null intent
        // means it never did.
        Intent next = AppHost.nextStarted(home.get(), 15000);
        assertNotNull("no new search", next);
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
