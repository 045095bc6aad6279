package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.Home.UserGuideActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

/**
 * The app's start, as the README's start command runs it (its name keeps it out of the normal test
 * run). It starts the TV stand-in and MultiService, launches SplashActivity and follows the screens
 * the app opens: on the first run the guide, Home, the connect bar's search and device list, and
 * Home linked to the TV; then Back and its exit question, and a later run in which Home links to the
 * saved TV by itself. It leaves a PNG of each screen and the TV stand-in's log (what it decoded)
 * under target/start-app/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealSleep.class)
public class StartApp {
    /**
     * Relative to the working directory, so the files land in the project's target folder when
     * Maven runs the test.
     */
    private static final File OUT = new File("target/start-app");
    private TvStandIn tv;
    /**
     * Incremented before each save, so the files are numbered from 01 in the order they were
     * taken.
     */
    private int shot = 0;
    /**
     * The real console stream, kept so it can be restored and still written to while output is
     * being copied.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void tearDown() throws Exception {
        AppHost.stopServices();
        if (tv != null) {
            tv.stop();
        }
        // Output is restored before the buffer is read, so nothing more is added to it.
        System.setOut(out);
        // The TV stand-in's own log lines: links, what it decoded and what it answered.
        try (PrintWriter w = new PrintWriter(new File(OUT, "tv.log"), "UTF-8")) {
            // The buffer is decoded as UTF-8 and split into lines; only lines beginning "[tv]" are
            // kept.
            for (String line : printed.toString("UTF-8").split("\n")) {
                if (line.startsWith("[tv]")) {
                    w.println(line);
                }
            }
        }
        System.out.println("TV stand-in log: " + new File(OUT, "tv.log"));
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        // mkdirs comes first because listFiles returns null for a missing folder; old files are
        // removed so the folder holds only this run's output.
        for (File old : OUT.listFiles()) {
            old.delete();
        }
        // Every byte goes both to the console and into printed; autoflush is true, and the stream
        // is UTF-8 to match the decoding in tearDown.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, "UTF-8"));
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();

        // First run: Splash -> the guide, paged to its last page -> GO -> Home.
        Intent next = launch(SplashActivity.class, null, "splash");
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
        png(guide, null, "guide-page1");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        // Page index 4 is the fifth and last page; false skips the scroll animation, so the next
        // shot shows it at once.
        pager.setCurrentItem(4, false);
        png(guide, null, "guide-page5");
        // The view with tag 10 is clicked; the test expects it to start HomeActivity.
        pager.findViewWithTag(10).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Home, no TV saved yet: the connect bar searches and the device list shows the TV.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        TextView bar = (TextView) home.get().findViewById(R.id.home_connect_text);
        // A condition that never holds turns waitUntil into a paced 2.5 s wait, giving Home's
        // start-up work time to run before the shot.
        AppHost.waitUntil(() -> false, 2500);
        png(home.get(), null, "home-not-connected");
        home.get().findViewById(R.id.home_connect).performClick();
        png(home.get(), ShadowDialog.getLatestDialog(), "home-searching");
        // Waits up to 15 s for the search to find the TV and open the device list.
        next = AppHost.nextStarted(home.get(), 15000);
        assertNotNull("no device list", next);
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        // Home is paused as it would be when another activity covers it.
        home.pause();
        ActivityController<DeviceActivity> devices = Robolectric.buildActivity(DeviceActivity.class, next).setup();
        Dialog list = ShadowDialog.getLatestDialog();
        png(home.get(), list, "device-list");
        ListView lv = (ListView) list.findViewById(R.id.list_device);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The device screen is torn down before Home resumes, as when it finishes.
        devices.pause().stop().destroy();
        home.resume();
        assertTrue("not linked", AppHost.waitUntil(
                () -> ShadowToast.showedToast("TV stand-in connected"), 10000));
        // An extra 500 ms, so the connect bar has updated before the shot.
        AppHost.waitUntil(() -> false, 500);
        png(home.get(), null, "home-connected");
        System.out.println("bar: " + bar.getText() + "; toast: " + ShadowToast.getTextOfLatestToast());

        // Back asks; confirming closes the link and ends the app.
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        png(home.get(), exit, "exit-question");
        // button1 is the confirm button of the exit dialog.
        exit.findViewById(R.id.button1).performClick();
        home.pause().stop().destroy();

        // A later run (a new process: the app's services anew, its saved settings kept):
        // Splash -> Home, which links to the saved TV by itself.
        AppHost.stopServices();
        AppHost.multiService();
        next = launch(SplashActivity.class, null, "later-run-splash");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        TextView bar2 = (TextView) home.get().findViewById(R.id.home_connect_text);
        assertTrue("not relinked", AppHost.waitUntil(() -> bar2.getText().toString().contains("TV stand-in"), 10000));
        assertNotNull("no RequestBusiness", tv.waitFor(0x3002, 5000));
        png(home.get(), null, "later-run-home-connected");
        System.out.println("bar: " + bar2.getText());

        // From Home, linked, each grid item opens its screen.
        AppHost.sensorDataService();
        AppHost.musicService();
        AppHost.mediaStore();
        // Names in grid order, positions 0 to 4; each is also the name of that screen's PNG.
        String[] items = {"remote-control", "media-cloud", "game-controller", "help", "tv-mirror"};
        GridView grid = (GridView) home.get().findViewById(R.id.home_gridview);
        for (int i = 0; i < items.length; i++) {
            final int item = i;
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent opened = AppHost.nextStarted(home.get(), 5000);
            // The activity's own queue held nothing, so the application's queue is checked
            // instead.
            if (opened == null) {
                // the mirror opens from the player's vout event, through the application
                AppHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull("grid item " + item + " opened nothing", opened);
            home.pause();
            // Remembered so that only a dialog the new screen shows itself is drawn over it.
            Dialog before = ShadowDialog.getLatestDialog();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
            AppHost.waitUntil(() -> false, 3000);
            Dialog shown = ShadowDialog.getLatestDialog();
            // The dialog is drawn only if it is new and still showing.
            png(screen.get(), shown != before && shown.isShowing() ? shown : null, items[i]);
            screen.pause().stop().destroy();
            home.resume();
        }
    }

    private Intent launch(Class<? extends Activity> type, Intent intent, String name) throws Exception {
        // setup() runs create, start and resume; the return value is the Intent that screen
        // started, or null if it started none.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        png(c.get(), null, name);
        return shadowOf(c.get()).getNextStartedActivity();
    }

    /** Draws the screen, and a dialog over it (the screen dimmed), into target/start-app/NN-name.png. */
    private void png(Activity a, Dialog d, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // At least 1 px each way, because Bitmap.createBitmap rejects a width or height of zero.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() == 0) {
                // shown just now: its window has not been laid out yet
                dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            }
            // Alpha 128 is half-opaque black, dimming the screen under the dialog.
            c.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog: with w 320 and a dialog 288 wide, it is shifted 16 px to the
            // right.
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        // With shot 1 and name "splash", the file is 01-splash.png.
        File f = new File(OUT, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream o = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + f);
    }
}
