package com.selnolix.multiscreen.mobile.plug;

import host.RealSleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlugActivityTest {
    /**
     * Every share URL asserted below is this prefix, then the file's absolute path, then a tag:
     * &MA for audio, &MV for video.
     */
    private static final String PHONE = "http://127.0.0.1:8085";
    private TvStandIn tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        // Unlinking first closes the app's client before its peer goes away, and clears the
        // statics the screen set.
        PlugHost.unlink();
        tv.stop();
    }

    /** The files of a folder with one of the endings, in the order the folder lists them. */
    private static List<File> listed(File dir, String... endings) {
        // A file whose name ends with two of the endings is added twice; the endings used here
        // never overlap.
        List<File> out = new ArrayList<File>();
        // listFiles returns null for a missing folder, so dir must exist; the expected positions
        // come from this listing, not from the order the names were placed in.
        for (File f : dir.listFiles()) {
            for (String e : endings) {
                if (f.getName().endsWith(e)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Starts the plug screen with what another app sends, after checking the manifest routes it there. */
    private static PlugActivity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Fails the test unless the manifest routes this intent to PlugActivity; a null resolve
        // also fails, with a NullPointerException.
        assertEquals(PlugActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Once the route is proven, the intent is made explicit so Robolectric builds exactly this
        // activity.
        intent.setClass(app, PlugActivity.class);
        return Robolectric.buildActivity(PlugActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // The shadow reports which drawable resource the background was inflated from, so the
        // play/pause state can be compared by resource id.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void swipeLeft(View v) {
        // Three events within 40 ms move 300 px leftward (x 400, 250, 100) on one row, which the
        // screens take as a swipe to the next file.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private int keys(int key) {
        int n = 0;
        for (TvStandIn.Packet p : tv.received()) {
            // Counts key packets of type 0x1003 carrying this key; the field is boxed as Short and
            // is unboxed before the int comparison.
            if (p.type == 0x1003 && ((Short) p.get("key")) == key) {
                n++;
            }
        }
        return n;
    }

    /**
     * Audio handed over by another app: the folder's audio files are listed, the share switch
     * plays the file on the TV, the controls steer it, a swipe shares the next file, and switching
     * off ends it with Exit on a TV above version 3.
     */
    @Test
    public void audioFromAnotherAppPlaysOnTheTv() throws Exception {
        PlugHost.link();
        // Above version 3, so switching off must send 0x2004 and never 0x2002.
        MobileApplication.connectDeviceVersion = 4;
        File dir = PlugHost.place("Music", "a.mp3", "b.mp3", "c.ogg", "notes.txt", "cover.jpg");
        List<File> audio = listed(dir, ".mp3", ".ogg");
        PlugActivity a = open(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio.get(0))));
        View root = a.getWindow().getDecorView();
        // Five files placed, three with audio endings, so the first of them shows as (1/3); the
        // txt and jpg are left out.
        assertEquals("(1/3)", text(root, R.id.music_title_num));
        assertEquals(audio.get(0).getName(), text(root, R.id.music_name));

        a.findViewById(R.id.my_checkbox_btn).performClick();
        TvStandIn.Packet play = tv.waitFor(0x2001, 5000);
        // The URL is not encoded: the raw path sits between the phone address and the &MA tag.
        assertEquals(PHONE + audio.get(0).getPath() + "&MA", play.get("url"));
        assertEquals(1, play.get("next"));
        View playPause = a.findViewById(R.id.music_view_play_pause);
        assertTrue("no play state shown", PlugHost.until(() -> "5:00".equals(text(root, R.id.mediacontroller_time_total))
                && background(playPause) == R.drawable.btn_control_pause, 5000));

        playPause.performClick();
        // The same key value 0x42 that play/pause sends goes out as a 0x1001 packet; the drawable
        // then flips back to play.
        assertEquals(0x42, tv.waitFor(0x1001, 5000).get("key"));
        assertTrue(PlugHost.until(() -> background(playPause) == R.drawable.btn_control_play, 5000));

        SeekBar bar = (SeekBar) a.findViewById(R.id.mediacontroller_seekBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the listener by hand in the order a real drag calls it: start, change with
        // fromUser true, stop.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(500);
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        // 150000 ms is half of the 5:00 total shown, so the seek lands at the bar's midpoint.
        assertEquals(150000, tv.waitFor(0x2003, 5000).get("position"));

        // Volume up held for a second repeats; the popup's volume down sends once.
        View up = a.findViewById(R.id.vol_add);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The condition never holds, so this only turns the looper for a second of real time while
        // the button stays down, letting the repeat fire.
        PlugHost.until(() -> false, 1000);
        // The up event keeps the down time t, so the pair reads as one press held about a second.
        up.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Three or more 0x73 key packets prove the hold repeated rather than sending once.
        assertTrue("volume up not repeated", PlugHost.until(() -> keys(0x73) >= 3, 5000));
        a.findViewById(R.id.btn_share_bottom_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.preview_pop_vol_reduce).performClick();
        // Exactly one 0x72 packet: a popup click must not repeat.
        assertTrue(PlugHost.until(() -> keys(0x72) == 1, 5000));

        swipeLeft(a.findViewById(R.id.music_player_img));
        assertTrue(PlugHost.until(() -> "(2/3)".equals(text(root, R.id.music_title_num)), 5000));
        assertEquals(audio.get(1).getName(), text(root, R.id.music_name));
        // The second 0x2001 packet, not the first, carries the next file's URL.
        assertEquals(PHONE + audio.get(1).getPath() + "&MA", tv.waitFor(0x2001, 2, 5000).get("url"));

        a.findViewById(R.id.my_checkbox_btn).performClick();
        // The 300 ms check for 0x2002 must come after 0x2004 arrives, so that a late Stop would
        // still be caught.
        assertNotNull(tv.waitFor(0x2004, 5000));
        assertNull(tv.waitFor(0x2002, 300));
    }

    /**
     * Video opened from another app: shared with the &MV tag; a swipe is ignored while the TV
     * plays it, moves on once paused, and play then shares the file shown; switching off sends
     * Stop to a TV of version 3.
     */
    @Test
    public void videoFromAnotherAppPlaysOnTheTv() throws Exception {
        PlugHost.link();
        // Version 3 selects Stop (0x2002) rather than Exit when sharing is switched off.
        MobileApplication.connectDeviceVersion = 3;
        File dir = PlugHost.place("Movies", "a.mp4", "b.mkv", "c.txt");
        List<File> video = listed(dir, ".mp4", ".mkv");
        PlugActivity a = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video.get(0)), "video/mp4"));
        View root = a.getWindow().getDecorView();
        assertEquals("(1/2)", text(root, R.id.music_title_num));

        a.findViewById(R.id.my_checkbox_btn).performClick();
        TvStandIn.Packet play = tv.waitFor(0x2001, 5000);
        assertEquals(PHONE + video.get(0).getPath() + "&MV", play.get("url"));
        // Video shares are sent with next 0, where the audio test expects 1.
        assertEquals(0, play.get("next"));
        assertTrue(PlugHost.until(() -> "5:00".equals(text(root, R.id.mediacontroller_time_total)), 5000));

        swipeLeft(a.findViewById(R.id.music_player_img));
        // Gives the screen half a second of looper time; the title must still read (1/2) because a
        // swipe is ignored while the TV plays.
        PlugHost.until(() -> false, 500);
        assertEquals("(1/2)", text(root, R.id.music_title_num));

        // preview_play while playing sends key 0x42, pausing; only after that does the swipe move
        // to the second file.
        a.findViewById(R.id.preview_play).performClick();
        assertEquals(0x42, tv.waitFor(0x1001, 5000).get("key"));
        swipeLeft(a.findViewById(R.id.music_player_img));
        assertTrue(PlugHost.until(() -> "(2/2)".equals(text(root, R.id.music_title_num)), 5000));
        a.findViewById(R.id.preview_play).performClick();
        // The second play packet is sent only by the click on preview_play, not by the swipe
        // itself.
        assertEquals(PHONE + video.get(1).getPath() + "&MV", tv.waitFor(0x2001, 2, 5000).get("url"));

        a.findViewById(R.id.my_checkbox_btn).performClick();
        assertNotNull(tv.waitFor(0x2002, 5000));
        assertNull(tv.waitFor(0x2004, 300));
    }

    /** A file that is not there: the screen says so and closes. */
    @Test
    public void missingFileClosesTheScreen() {
        PlugActivity a = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard/none.mp3")), "audio/mpeg"));
        // The toast text is matched exactly as the screen shows it.
        assertTrue(ShadowToast.showedToast("sorry, the file is not exit!"));
        assertTrue(a.isFinishing());
    }

    /** Started with no file, as the device screen starts it: the screen closes. */
    @Test
    public void startWithNoFileClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent with no data or stream, as DeviceActivity starts it.
        PlugActivity a = Robolectric.buildActivity(PlugActivity.class, new Intent(app, PlugActivity.class)).setup().get();
        assertTrue(a.isFinishing());
    }

    /** A track the TV ends (state 2) moves a TV above version 3 on to the next file and shares it. */
    @Test
    public void endedTrackMovesOnToTheNextFile() throws Exception {
        PlugHost.link();
        MobileApplication.connectDeviceVersion = 4;
        File dir = PlugHost.place("Music", "a.mp3", "b.mp3", "c.mp3");
        List<File> audio = listed(dir, ".mp3");
        PlugActivity a = open(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio.get(0))));
        View root = a.getWindow().getDecorView();
        a.findViewById(R.id.my_checkbox_btn).performClick();
        String url = (String) tv.waitFor(0x2001, 5000).get("url");
        assertTrue(PlugHost.until(() -> "5:00".equals(text(root, R.id.mediacontroller_time_total)), 5000));

        // The reply carries the URL form-encoded; the screen decodes it before matching it with
        // the file it shared.
        byte[] u = URLEncoder.encode(url, "UTF-8").getBytes(StandardCharsets.UTF_8);
        // The body is state, position and duration as three ints, then the URL; state 2 with
        // position equal to duration, 300000 ms each, marks the track as ended.
        tv.sendToAll(0x4002, ByteBuffer.allocate(12 + u.length).putInt(2).putInt(300000).putInt(300000).put(u).array());
        // await rather than tv.waitFor, because the next share is only sent once the main looper
        // handles the reply.
        assertEquals(PHONE + audio.get(1).getPath() + "&MA", PlugHost.await(tv, 0x2001, 2, 5000).get("url"));
        assertEquals("(2/3)", text(root, R.id.music_title_num));
    }

    /**
     * Not linked: the share switch opens the device search; when the service comes up, message 80
     * links to the TV saved from the last connection, with no search after it.
     */
    @Test
    @Config(shadows = RealSleep.class)
    public void unlinkedScreenFindsTheSavedTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the saved TV is on disk before the screen reads it.
        app.getSharedPreferences("connIP", 0).edit().putString("connect_ip", "127.0.0.1")
                .putString("connect_name", "TV stand-in").commit();
        // Bound but not linked: the service runs with no TV connection.
        PlugHost.bind();
        File dir = PlugHost.place("Music", "a.mp3");
        PlugActivity a = open(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir, "a.mp3"))));

        a.findViewById(R.id.my_checkbox_btn).performClick();
        // getNextStartedActivity pops the intent, so the later null check only sees activities
        // started after this one.
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The click must not reach the TV on its own.
        assertEquals(0, tv.linkCount());

        // The service comes (back) up: MultiServiceManager binds again and sends message 80.
        MultiServiceManager.multiService = null;
        // Clearing the static first makes getMultiService bind again, which is what sends message
        // 80.
        MultiServiceManager.getInstance(app).getMultiService();
        assertTrue("saved TV not linked", PlugHost.until(PlugHost::linked, 5000));
        // Exactly one client connection, so the saved TV was linked once and not dialled twice.
        assertEquals(1, tv.clientCount());
        // Waits real time for any search that would follow the link, then checks nothing new was
        // started and the screen stayed open.
        Thread.sleep(2500);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
