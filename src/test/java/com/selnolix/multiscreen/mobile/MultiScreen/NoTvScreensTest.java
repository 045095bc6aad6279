/*
 * Drives the app's screens for when no TV is linked, under Robolectric with the RealSleep shadow
 * and a TV server object `tv` that each test starts only when it wants a TV to answer. The first
 * test walks from Home's grid item 4 through NoConnectActivity's dialog to SetNetActivity and then
 * tries each of its three buttons. The second types addresses into DeviceSetActivity. tearDown
 * stops the app's services and `tv` after every test, so the next test begins with no service and
 * no TV running.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.RealSleep;
import process.thread.BroadThread;
import standin.TvStandIn;

/** The screens for no TV: NoConnectActivity, SetNetActivity and the typed address, DeviceSetActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class NoTvScreensTest {
    /**
     * A fresh object for each test instance that is not started here, so each test decides when a
     * TV can be reached.
     */
    private TvStandIn tv = new TvStandIn();

    /**
     * Runs after each test even when it fails, so a service or TV left running by one test is not
     * seen by the next.
     */
    @After
    public void tearDown() {
        AppHost.stopServices();
        tv.stop();
    }

    /** No TV: the mirror item asks, a search leads to the network screen, whose buttons lead on. */
    @Test
    public void noTvLeadsToTheNetworkScreen() throws Exception {
        // Sets up the service through AppHost before Home is built, as the second test also does.
        AppHost.multiService();
        ActivityController<HomeActivity> home = AppHost.laterRun();
        GridView grid = (GridView) home.get().findViewById(R.id.home_gridview);
        // Item 4 is the mirror item; `tv` is not started yet, so the click starts
        // NoConnectActivity.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NoConnectActivity.class.getName(), next.getComponent().getClassName());

        NoConnectActivity noConnect = Robolectric.buildActivity(NoConnectActivity.class, next).setup().get();
        // The question dialog already shows once setup() returns, so it is the latest dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("No TV is connected. Search for TVs now?",
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Confirming has to do two things, checked next: finish NoConnectActivity and start
        // SetNetActivity.
        ask.findViewById(R.id.button1).performClick();
        assertTrue(noConnect.isFinishing());
        next = shadowOf(noConnect).getNextStartedActivity();
        assertEquals(SetNetActivity.class.getName(), next.getComponent().getClassName());

        // Wi-Fi settings, and on the way back the TV answers: a new search lists it.
        SetNetActivity setNet = Robolectric.buildActivity(SetNetActivity.class, next).setup().get();
        setNet.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.IntentForResult wifi = shadowOf(setNet).getNextStartedActivityForResult();
        // A start for a result is also recorded as a plain start, so the same intent comes back
        // from getNextStartedActivity.
        assertEquals(wifi.intent, shadowOf(setNet).getNextStartedActivity());
        assertEquals("android.settings.WIFI_SETTINGS", wifi.intent.getAction());
        // The result for request code 3 is what receiveResult below answers.
        assertEquals(3, wifi.requestCode);
        // The TV starts only now. The wait of up to 5 s for BroadThread.connMap to fill means it
        // has been seen before the result arrives; without it the new search could run before the
        // TV answers and list nothing.
        tv.start();
        assertTrue(AppHost.waitUntil(() -> !BroadThread.connMap.isEmpty(), 5000));
        // Returning from Wi-Fi settings finishes SetNetActivity and begins a search whose outcome,
        // DeviceActivity, can come later, so nextStarted waits up to 5 s.
        shadowOf(setNet).receiveResult(wifi.intent, Activity.RESULT_OK, null);
        assertTrue(setNet.isFinishing());
        next = AppHost.nextStarted(setNet, 5000);
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DeviceActivity.class, next).setup();
        // DeviceActivity shows its list inside a dialog; a count of 1 is the one TV that was
        // started.
        assertEquals(1, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_device)).getCount());

        // A new SetNetActivity, built without an intent, for each remaining button, since the
        // earlier one is already finishing.
        setNet = Robolectric.buildActivity(SetNetActivity.class).setup().get();
        setNet.findViewById(R.id.btn_dev).performClick();
        assertTrue(setNet.isFinishing());
        assertEquals(DeviceSetActivity.class.getName(),
                shadowOf(setNet).getNextStartedActivity().getComponent().getClassName());

        setNet = Robolectric.buildActivity(SetNetActivity.class).setup().get();
        setNet.findViewById(R.id.btn_cancel).performClick();
        assertTrue(setNet.isFinishing());
        // Cancel only finishes: no next screen is queued.
        assertNull(shadowOf(setNet).getNextStartedActivity());
    }

    /**
     * The typed address links when well formed (the bar then names the TV) and is refused when not; a TV
     * that answers only the service's second attempt, a second later, still closes the screen.
     */
    @Test
    public void typedAddressLinks() throws Exception {
        // Here the TV starts before the service, so it can answer from the first attempt.
        tv.start();
        AppHost.multiService();
        ActivityController<HomeActivity> home = AppHost.laterRun();
        TextView bar = (TextView) home.get().findViewById(R.id.home_connect_text);
        DeviceSetActivity set = Robolectric.buildActivity(DeviceSetActivity.class).setup().get();
        EditText ip = (EditText) set.findViewById(R.id.dev_ip_text);

        // Both inputs fail: the first has three parts, and the second has a part above 255. Each
        // gives the same toast, and the screen stays open with no link made, as the next two
        // checks show.
        for (String bad : new String[] {"192.168.1", "256.1.1.1"}) {
            ip.setText(bad);
            set.findViewById(R.id.dev_conn).performClick();
            assertEquals("Enter a valid IP address, such as 192.168.1.10", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(set.isFinishing());
        assertEquals(0, tv.linkCount());

        // The spaces around the address do not stop it linking.
        ip.setText(" 127.0.0.1 ");
        set.findViewById(R.id.dev_conn).performClick();
        assertTrue(set.isFinishing());
        // The link is made off the main thread, so the client count is polled for up to 2 s.
        assertTrue(AppHost.waitUntil(() -> tv.clientCount() == 1, 2000));
        // Home's bar shows the TV's name only after the link is up, so the wait is longer.
        assertTrue(AppHost.waitUntil(() -> bar.getText().toString().equals("  Connected to  TV stand-in"), 5000));

        tv.stop();
        set = Robolectric.buildActivity(DeviceSetActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.dev_ip_text)).setText("127.0.0.1");
        // With `tv` stopped and started again only after 300 ms, the first attempt finds nothing,
        // and only the later one can link.
        AppHost.startLater(tv, 300);
        set.findViewById(R.id.dev_conn).performClick();
        assertTrue(set.isFinishing());
    }
}
