package org.videolan.vlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import standin.UpdateStandIn;

/**
 * The player-library download (ApkDownThd) from the download stand-in (multiscreen.download.host,
 * pom.xml), on an ARMv7 phone without NEON whose library is missing (LibVLC stand-in settings).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest {
    private static final String ACTION = "com.selnolix.multiscreen.mobile.MultiScreen.download.vlclib";
    /**
     * An absolute path, so under Robolectric it lies on the machine running the test.
     */
    private static final File SAVED = new File("/sdcard/update/lib.apk");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateStandIn server;
    private Application app;
    private NotificationManager notifications;
    private boolean sdcardExisted;
    private byte[] lib;
    private File served;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Remembered so tearDown removes only the folders this test created.
        sdcardExisted = new File("/sdcard").exists();
        File cpuinfo = tmp.newFile("cpuinfo");
        // The Features line has no neon entry, so the CPU reads as ARMv7 without NEON.
        Files.write(cpuinfo.toPath(), "Processor\t: ARMv7 Processor rev 10 (v7l)\nFeatures\t: swp half thumb fastmult vfp edsp\nCPU architecture: 7\n".getBytes());
        System.setProperty("multiscreen.vlc.cpuinfo", cpuinfo.getPath());
        // The path points into the temporary folder, where no file by that name is ever created,
        // so the library counts as missing.
        System.setProperty("multiscreen.vlc.lib", new File(tmp.getRoot(), "libvlcjni.so").getPath());
        lib = new byte[200 * 1024];
        // A fixed seed gives the same bytes every run, and the saved file is compared with them
        // byte for byte.
        new Random(3).nextBytes(lib);
        served = tmp.newFile("kp_lib_armv7.apk");
        Files.write(served.toPath(), lib);
        server = new UpdateStandIn(18081);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("multiscreen.vlc.cpuinfo");
        System.clearProperty("multiscreen.vlc.lib");
        SAVED.delete();
        if (!sdcardExisted) {
            // File.delete removes only empty folders, so update goes first, then /sdcard.
            SAVED.getParentFile().delete();
            SAVED.getParentFile().getParentFile().delete();
        }
    }

    /** The broadcast tvScreen and GestureAnalyse send: download with progress, end notice, installer. */
    @Test
    public void broadcastDownloadsTheLibraryAndOffersTheInstall() throws Exception {
        // The file is served before the broadcast, so the first download succeeds.
        server.serve(served);
        app.sendBroadcast(new Intent(ACTION));
        // Delivers the broadcast to its receiver on the main looper.
        ShadowLooper.idleMainLooper();
        Intent install = waitForInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(SAVED.getPath(), install.getData().getPath());
        assertArrayEquals(lib, Files.readAllBytes(SAVED.toPath()));

        // The progress notice is posted under the id R.id.downLoadIcon; its RemoteViews is
        // inflated into a throwaway parent so the final text and bar can be read.
        Notification progress = shadowOf(notifications).getNotification(R.id.downLoadIcon);
        FrameLayout parent = new FrameLayout(app);
        android.view.View shown = progress.contentView.apply(app, parent);
        assertEquals("100%", ((TextView) shown.findViewById(R.id.progressPercent)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.downLoadProgress)).getProgress());
        // The end notice may come after the installer has started, so it is waited for.
        assertTrue(AppHost.waitUntil(() -> shadowOf(notifications).getNotification(21906) != null, 5000));
        assertEquals(android.R.drawable.stat_sys_download_done, shadowOf(notifications).getNotification(21906).icon);
    }

    /** A direct call whose download fails, then another once the file is there: it downloads. */
    @Test
    public void directCallRetriesAfterAFailedDownload() throws Exception {
        // Nothing is being served yet, so this download fails.
        ApkDownThd.execThread(app);
        assertTrue(AppHost.waitUntil(() -> shadowOf(notifications).getNotification(21906) != null, 10000));
        // After the failure, the file is missing or empty, and no installer was started.
        assertFalse(SAVED.exists() && SAVED.length() > 0);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        server.serve(served);
        // A second call after a failure downloads the file, so one failed download does not block
        // a retry.
        ApkDownThd.execThread(app);
        waitForInstaller();
        assertArrayEquals(lib, Files.readAllBytes(SAVED.toPath()));
    }

    private Intent waitForInstaller() throws InterruptedException {
        final Intent[] next = {null};
        // getNextStartedActivity removes the Intent it returns, so each started screen is seen
        // only once.
        assertTrue(AppHost.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        return next[0];
    }
}
