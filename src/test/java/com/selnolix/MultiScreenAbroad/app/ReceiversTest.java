/*
 * Sends system and link broadcasts to the Robolectric application and checks what its receivers
 * do. A boot must start MultiService with its action. A finished media scan must reach the app's
 * media handler, and a link ack plus a TV state must reach the home handler. The app's handler
 * fields are swapped for handlers that record the what value of each message.
 */
package com.selnolix.MultiScreenAbroad.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnolix.multiscreen.service.MultiService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's receivers of system broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** BOOT_COMPLETED starts MultiService; a finished media scan is passed on to the media screen. */
    @Test
    public void bootStartsTheServiceAndScansArePassedOn() {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, so the looper is idled before the started service is
        // looked up.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MultiService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.selnolix.multiscreen.mobileservice.multiservice", started.getAction());

        List<Integer> media = new ArrayList<Integer>();
        // Takes the place of the app's media handler, so that the scan receiver's messages can be
        // counted.
        app.mMediaHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                media.add(msg.what);
            }
        };
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        // 83 must be among the codes posted; other messages may arrive too.
        assertTrue(media.contains(83));
    }

    /** With no service bound yet, a link's success and the TV's state still reach the app unharmed. */
    @Test
    public void linkBroadcastsWithoutTheService() {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        List<Integer> home = new ArrayList<Integer>();
        app.mHomeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(msg.what);
            }
        };
        // The ack text is a status, then '@IPAddr:', then the address.
        app.sendBroadcast(new Intent("andriod.tcp.connect.ack").putExtra("connect_ack", "CONNECT SUCCESS@IPAddr:127.0.0.1"));
        app.sendBroadcast(new Intent("andriod.tv.state.ack").putExtra("state_ack", new byte[] {0, 0, 0x42, 0}));
        // Both broadcasts are queued before a single idle, so both receivers run before the check.
        ShadowLooper.idleMainLooper();
        // At least one message with what 61 must have reached the home handler.
        assertTrue(home.contains(61));
    }
}
