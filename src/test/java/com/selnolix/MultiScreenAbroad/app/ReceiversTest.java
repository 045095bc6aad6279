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
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MultiService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.selnolix.multiscreen.mobileservice.multiservice", started.getAction());

        List<Integer> media = new ArrayList<Integer>();
        app.mMediaHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                media.add(msg.what);
            }
        };
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        assertTrue(media.contains(83));
    }
}
