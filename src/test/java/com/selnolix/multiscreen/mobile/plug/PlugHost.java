package com.selnolix.multiscreen.mobile.plug;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import standin.TvStandIn;

/**
 * What the plug screens' tests share: files placed on external storage as another app would hold
 * them, the link to the TV stand-in through the app's service, and waiting with the main looper's
 * clock moving (the service polls the link every 100 ms on it).
 */
final class PlugHost {
    private PlugHost() {
    }

    /** Writes the named files (a few bytes each) into a folder of external storage. */
    static File place(String folder, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs returns false when the folder already exists; the files are still written or
        // overwritten below.
        dir.mkdirs();
        for (String n : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
                // Sixty-four zero bytes: enough for the files to exist and have a length, not to
                // be playable.
                out.write(new byte[64]);
            }
        }
        return dir;
    }

    /** Binds the app to MultiService and links it to the TV at 127.0.0.1. */
    static void link() throws Exception {
        bind();
        // Needs bind to have finished, since it calls through the static multiService it set.
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue("no link", until(PlugHost::linked, 5000));
    }

    /** Binds the app to MultiService (the bind a plug screen makes at start). */
    static void bind() throws Exception {
        AppHost.multiService();
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).toStartSerives();
        // Binding completes on the main looper, so the static is polled with until rather than
        // read straight away.
        assertTrue("not bound", until(() -> MultiServiceManager.multiService != null, 5000));
    }

    /** Unlinks and stops what bind and link started, and resets the statics the screens set. */
    static void unlink() {
        // Static fields outlive a test; without these resets the next test would start linked,
        // with plug mode set or a TV version already chosen.
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).closeTcpClient();
        AppHost.stopServices();
        MultiServiceManager.multiService = null;
        MediaControl.isPlug = 0;
        MobileApplication.connectDeviceVersion = 0;
    }

    /** Waits, running the main looper, for the nth packet of a type at the TV; null on timeout. */
    static TvStandIn.Packet await(TvStandIn tv, int type, int nth, long timeoutMs) throws InterruptedException {
        // A one-slot array lets the lambda hand back the packet it found.
        TvStandIn.Packet[] got = new TvStandIn.Packet[1];
        until(() -> {
            try {
                // A zero timeout leaves all the waiting to until's loop, so the looper turns
                // between checks.
                got[0] = tv.waitFor(type, nth, 0);
            } catch (InterruptedException e) {
                // Restoring the flag makes until's next sleep throw InterruptedException, ending
                // the wait.
                Thread.currentThread().interrupt();
            }
            return got[0] != null;
        }, timeoutMs);
        return got[0];
    }

    static boolean linked() {
        try {
            // Any exception from the service counts as not linked, so waits keep polling instead
            // of failing.
            return MultiServiceManager.multiService != null && MultiServiceManager.multiService.isDevConnect();
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, its clock moving 100 ms a step, until cond holds or timeoutMs passes. */
    static boolean until(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // The timeout is measured in real time, not in the looper's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }
}
