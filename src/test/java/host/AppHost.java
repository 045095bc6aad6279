package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SensorDataService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.SplashActivity;
import com.selnolix.multiscreen.mobile.update.Update;
import com.selnolix.multiscreen.service.MultiService;

import java.lang.reflect.Field;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import process.inf.IGetIp;
import process.inf.ITcpConn;
import process.thread.BroadThread;
import process.thread.TcpSndThread;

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

    /**
     * Creates MultiService and hands its binder to the app's bind of MULTI_SERVICE_ACTION, as from
     * the service's own process (android:process=":remote"): each call crosses in Parcels.
     */
    public static MultiService multiService() throws Exception {
        wifiOn();
        Intent intent = new Intent(MULTI_SERVICE_ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return bind(MultiService.class, intent, true);
    }

    /** Creates a service and hands its binder to the app's binds of that Intent. */
    public static <T extends Service> T bind(Class<T> type, Intent intent) {
        return bind(type, intent, false);
    }

    private static <T extends Service> T bind(Class<T> type, Intent intent, boolean otherProcess) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        IBinder binder = controller.get().onBind(intent);
        if (otherProcess) {
            binder = new OtherProcess(binder);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        return controller.get();
    }

    /**
     * A binder of a service in another process: it has no local interface, so the app's
     * Stub.asInterface makes a Proxy and every call is marshalled (the service gets its own copy of
     * each argument, as through the binder driver).
     */
    private static final class OtherProcess extends Binder {
        private final IBinder service;

        OtherProcess(IBinder service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return service.transact(code, data, reply, flags);
        }
    }

    /**
     * Destroys the services created here (closing their links and servers) and ends what the app's
     * process would take with it: MultiService's discovery thread and link, and the static state
     * that a new process starts without.
     */
    public static void stopServices() {
        for (ServiceController<? extends Service> c : services) {
            if (c.get() instanceof MultiService) {
                endMultiService((MultiService) c.get());
            }
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // a service that already stopped itself
            }
        }
        services.clear();
        MultiServiceManager.multiService = null;
        MultiServiceManager.deviceInfos.clear();
        MultiServiceManager.otherDeviceInfos.clear();
        BroadThread.connMap.clear();
        HomeActivity.isHomeFlag = false;
        try {
            field(Update.class, "mUpdate").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MobileApplication.mIsShareFlag = false;
        synchronized (TcpSndThread.lock_mStat) {
            TcpSndThread.mStat = 0;
        }
    }

    /** Creates SensorDataService and hands its binder to the game controller's bind (SensorDataHelper). */
    public static SensorDataService sensorDataService() {
        Application app = RuntimeEnvironment.getApplication();
        // As on Android, unbinding calls no onServiceDisconnected (SensorDataHelper's would unbind again).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return bind(SensorDataService.class, new Intent(app, SensorDataService.class));
    }

    private static void endMultiService(MultiService s) {
        try {
            ITcpConn link = (ITcpConn) field(MultiService.class, "mTcpClient").get(s);
            if (link != null) {
                link.stop();
            }
            IGetIp discovery = (IGetIp) field(MultiService.class, "iGetIp").get(s);
            if (discovery != null) {
                discovery.Close();
            }
            field(MultiService.class, "connIP").set(null, "");
            field(MultiService.class, "connDevName").set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Runs the main looper until cond holds or timeoutMs passes; true if it holds. The phone's clock
     * moves with the real one, so the app's delayed work (polls, timeouts) runs as on a phone.
     */
    public static boolean waitUntil(java.util.function.BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        return cond.getAsBoolean();
    }

    /** Starts the stopped TV stand-in after ms, on a thread of its own: a TV slow to answer a link. */
    public static void startLater(standin.TvStandIn tv, long ms) {
        new Thread(() -> {
            try {
                Thread.sleep(ms);
                tv.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /**
     * Starts the app as on a later run (the guide seen): SplashActivity, then the HomeActivity it
     * opens, resumed. Needs multiService() first.
     */
    public static ActivityController<HomeActivity> laterRun() {
        SharePreManager.setHelpIsOpen(true, RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** The next screen the activity started, waiting up to timeoutMs for it (null if none). */
    public static Intent nextStarted(Activity from, long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }
}
