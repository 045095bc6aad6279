package com.selnolix.multiscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class MultiServiceTest {
    private TvStandIn tv;

    @After
    public void tearDown() {
        // tv is assigned inside each test, so this assumes every test got as far as creating it.
        AppHost.stopServices();
        tv.stop();
    }

    /**
     * Counts every broadcast recorded so far with the action spelled exactly as shown; earlier
     * broadcasts stay in the shadow's list, so callers compare counts taken before and after a
     * run.
     */
    private static long stateAcks(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "andriod.tv.state.ack".equals(i.getAction())).count();
    }

    /** Every TV packet that arrived since the last poll is handed on by the next poll. */
    @Test
    public void onePollHandsOnEveryPacket() throws Exception {
        tv = new TvStandIn();
        tv.start();
        MultiService service = AppHost.multiService();
        Application app = RuntimeEnvironment.getApplication();
        MultiServiceManager.getInstance(app).toStartSerives();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue(AppHost.waitUntil(() -> tv.clientCount() == 1, 5000));
        // The two runs before any packet is sent consume whatever is already waiting, so the run
        // after the baseline sees only the six new packets.
        service.playState.run();
        service.playState.run();

        for (int i = 1; i <= 6; i++) {
            // Each payload is three big-endian ints, 4, i*1000 and 60000, for 12 bytes; for
            // example i=3 gives 4, 3000, 60000.
            tv.sendToAll(0x4002, ByteBuffer.allocate(12).putInt(4).putInt(i * 1000).putInt(60000).array());
        }
        // The 1.5 s pause lets all six packets reach the service before the single run that must
        // hand on every one of them.
        Thread.sleep(1500);
        long before = stateAcks(app);
        service.playState.run();
        assertEquals(6, stateAcks(app) - before);
    }

    /** Destroying the service closes its link to the TV. */
    @Test
    public void destroyClosesTheLink() throws Exception {
        tv = new TvStandIn();
        tv.start();
        MultiService service = AppHost.multiService();
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).toStartSerives();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue(AppHost.waitUntil(() -> tv.clientCount() == 1, 5000));
        service.onDestroy();
        // The wait gives the TvStandIn time to notice that the socket was closed.
        assertTrue(AppHost.waitUntil(() -> tv.clientCount() == 0, 3000));
    }
}
