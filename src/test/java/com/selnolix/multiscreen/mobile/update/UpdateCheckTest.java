/*
 * Checks the app's update flow through the Update singleton against an HTTP server object on port
 * 18081 that each test configures. A newer version makes Home start DownLoadActivity, which
 * downloads the file and then starts an install view. The installed version gives an up-to-date
 * toast. No server, a server without a version, and a bare 503 each give the fail dialog. setUp
 * binds Update to the test's Robolectric application, and tearDown stops the server and services
 * and clears MultiServiceManager.multiService so that no test inherits a service.
 */
package com.selnolix.multiscreen.mobile.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.Home.SettingActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import standin.UpdateStandIn;

/** The update check against the update stand-in (multiscreen.update.host, pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Holds the apk files the server hands out; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateStandIn server;
    private MobileApplication app;

    @Before
    public void setUp() {
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Update is a singleton that outlives a test, while Robolectric creates a new application
        // for each test, so it is bound to the current one here.
        Update.getInstance(app).setApp(app);
        // Created but not started: each test starts it after setVersion, and the fail test first
        // runs with it stopped.
        server = new UpdateStandIn(18081);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.stopServices();
        // A static field: left set, it would let the next test's wait for a non-null service pass
        // at once.
        MultiServiceManager.multiService = null;
    }

    /** Home's creation checks; a newer version opens DownLoadActivity, which downloads and offers the install. */
    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        // 300 KiB of seeded random bytes, so the saved copy can be compared byte for byte and the
        // progress ends at 300K/300K.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        File file = tmp.newFile("MultiScreen_2.1.00.apk");
        Files.write(file.toPath(), apk);
        // Version code 10300 is above 10292, the code the second test treats as installed, so this
        // one counts as newer.
        server.setVersion("2.1.00", 10300, file);
        server.start();
        AppHost.multiService();
        // Clearing the field, requesting the service again and waiting for the field to be set
        // means Home is built with a bound service.
        MultiServiceManager.multiService = null;
        MultiServiceManager.getInstance(app).getMultiService();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals.
        final Intent[] next = {null};
        // Home may also open the network screen when it finds no TV; look for the download screen.
        assertTrue(AppHost.waitUntil(() -> {
            // Each poll drains every queued start and keeps the DownLoadActivity one, so other
            // screens started first are discarded.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (DownLoadActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        }, 10000));
        // The offered version travels as the Serializable extra "obj".
        assertEquals("2.1.00", ((AppInfo) next[0].getSerializableExtra("obj")).getVersionName());

        // The newer version goes straight to the download screen, with no prompt shown over Home.
        assertNull("a dialog over Home", ShadowDialog.getLatestDialog());

        DownLoadActivity down = Robolectric.buildActivity(DownLoadActivity.class, next[0]).setup().get();
        assertEquals("Downloading the app update, please wait.",
                ((TextView) down.findViewById(R.id.down_textView)).getText().toString());
        final Intent[] install = {null};
        // The install view starts only after the background download completes, so the queue is
        // polled for up to 10 s.
        assertTrue(AppHost.waitUntil(() -> (install[0] = shadowOf(down).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data Uri's path is where the download was saved.
        File saved = new File(install[0].getData().getPath());
        assertEquals("MultiScreen_2.1.00.apk", saved.getName());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("100%", ((TextView) down.findViewById(R.id.progress_percent)).getText().toString());
        // 300 * 1024 bytes are shown in K, both done and total.
        assertEquals("300K/300K", ((TextView) down.findViewById(R.id.progress_number)).getText().toString());
        assertTrue(down.isFinishing());
    }

    /** The installed version on the server: Settings says the app is up to date and opens nothing. */
    @Test
    public void sameVersionLeavesTheUserInSettings() throws Exception {
        // An empty file is enough here because nothing is downloaded when the versions match.
        server.setVersion("2.0.04", 10292, tmp.newFile("MultiScreen_2.0.04.apk"));
        server.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Update.getInstance(app).start();
        String upToDate = app.getString(R.string.already_new_version);
        // The toast comes after the check completes off the main thread, so the text is polled
        // against the string resource.
        assertTrue(AppHost.waitUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** No server, a server without a version, then an error without a body: each check fails and Settings says so. */
    @Test
    public void failedCheckShowsUpdateFail() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String fail = app.getString(R.string.fail_toget_newversion);

        // The server is not started yet, so this first check cannot connect.
        Update.getInstance(app).start();
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(fail, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Dismissing the dialog first means the later isShowing waits pass only when the fail
        // dialog is shown again.
        dialog.findViewById(R.id.button2).performClick();
        assertTrue(!dialog.isShowing());

        // Started without setVersion, so it answers with no version.
        server.start();
        Update.getInstance(app).start();
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(fail, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());

        server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // A bare JDK server on the same port answers every path with 503 and no body, because a
        // length of -1 sends none.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18081), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // Stopped in finally, so the port is released even when the wait fails.
        try {
            Update.getInstance(app).start();
            assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 10000));
        } finally {
            down.stop(0);
        }
    }
}
