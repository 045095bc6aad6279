package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.selnolix.multiscreen.service.MultiService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part under Robolectric, which creates no service: Wi-Fi on with this machine's
 * loopback address, and the app's services created here with their binders handed to the app's
 * binds. Tests start the TV stand-in themselves.
 */
public final class AppHost {
    public static final String MULTI_SERVICE_ACTION = "com.selnolix.multiscreen.mobileservice.multiservice";
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private AppHost() {
    }

    /** Creates the music playback service and hands its binder to the app's binds (MusicUtils). */
    public static com.selnolix.multiscreen.mobile.Device.media.MediaPlaybackService musicService() {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(),
                com.selnolix.multiscreen.mobile.Device.media.MediaPlaybackService.class);
        return bind(com.selnolix.multiscreen.mobile.Device.media.MediaPlaybackService.class, intent);
    }

    /**
     * The phone's media store: lists the files on the external storage (stubs/standin). Its
     * thumbnails come from Robolectric's MediaStore shadow, which hands back one blank picture (the
     * platform's decoder cannot open files here).
     */
    public static standin.MediaStoreStandIn mediaStore() {
        org.robolectric.shadows.ShadowMediaStore.setStubBitmapForThumbnails(
                android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.ARGB_8888));
        return Robolectric.setupContentProvider(standin.MediaStoreStandIn.class, standin.MediaStoreStandIn.AUTHORITY);
    }

    /** Wi-Fi on, connected, with 127.0.0.1 as the phone's address. */
    public static void wifiOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Creates MultiService and hands its binder to the app's bind of MULTI_SERVICE_ACTION. */
    public static MultiService multiService() throws Exception {
        wifiOn();
        Intent intent = new Intent(MULTI_SERVICE_ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return bind(MultiService.class, intent);
    }

    /** Creates a service and hands its binder to the app's binds of that Intent. */
    public static <T extends Service> T bind(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        return controller.get();
    }

    /** Destroys the services created here (closing their links and servers). */
    public static void stopServices() {
        for (ServiceController<? extends Service> c : services) {
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // a service that already stopped itself
            }
        }
        services.clear();
    }

    /** Runs the main looper until cond holds or timeoutMs passes; true if it holds. */
    public static boolean waitUntil(java.util.function.BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return cond.getAsBoolean();
    }
}
