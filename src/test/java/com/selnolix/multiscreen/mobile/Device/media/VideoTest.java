/*
 * Robolectric tests of VideoActivity, opened from the cloud's video tab with only Clips chosen, so
 * row 0 is clip1 and row 1 is clip2. Local play is read from the VideoView. Shared play goes
 * through the TvStandIn, whose messages are awaited by type and whose play states the fixture
 * pushes. setUp gives the shadow SensorManager an accelerometer so that the test can send the
 * shake that hands a shared video back.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final MediaFixture f = new MediaFixture();
    private MediaCloudActivity cloud;
    private MobileApplication app;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        MediaFixture.chooseFolders("VideoDir", "Clips,");
        SharePreManager.SaveHelpPreviewOpen(true, RuntimeEnvironment.getApplication());
        // The phone's accelerometer, for the shake.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before Home starts, so the sensor already exists when the app looks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        f.startHome();
        cloud = f.openCloud();
        app = (MobileApplication) cloud.getApplication();
        // Dropping the startup messages leaves later waitFor calls with only this test's own.
        f.tv.clearReceived();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** A video plays on the phone in VideoView; a tap on the picture pauses it, another resumes. */
    @Test
    public void localVideoPlaysAndATapPausesIt() throws Exception {
        VideoActivity video = open(1);
        VideoView view = video.findViewById(R.id.video_view);
        // The video does not start when the activity opens; the play button starts it.
        video.findViewById(R.id.video_view_play_pause).performClick();
        assertTrue(MediaFixture.await(() -> view.isPlaying(), 5000));
        // Lets the video run for 500 ms so that its position moves past 0.
        MediaFixture.await(() -> false, 500);
        assertTrue(view.getCurrentPosition() > 0);

        tap(view);
        assertTrue(view.isPause());
        tap(view);
        assertTrue(view.isPlaying());
    }

    /** Shared to the TV (&MV), the TV's states drive the bar; a shake hands it back to the phone. */
    @Test
    public void sharedVideoFollowsTheTvAndAShakeBringsItBack() throws Exception {
        app.bTvSharing = true;
        VideoActivity video = open(0);
        video.findViewById(R.id.video_view_play_pause).performClick();
        // Shared video URLs end in &MV, where audio URLs end in &MA and photo URLs in &MP.
        String url = "http://127.0.0.1:8085" + f.clip1.getPath() + "&MV";
        assertEquals(url, f.tv.waitFor(0x2001, 5000).get("url"));
        assertTrue(MediaFixture.await(() -> HomeActivity.mediaControl.getPlayState() == 4, 5000));
        // Half of MEDIA_MS puts the bar near 500 of 1000.
        f.tvPlayState(7, MediaFixture.MEDIA_MS / 2, MediaFixture.MEDIA_MS, url);
        SeekBar bar = video.findViewById(R.id.mediacontroller_seekBar);
        assertTrue(MediaFixture.await(() -> bar.getProgress() >= 500 && bar.getProgress() < 600, 5000));

        MediaFixture.drag(bar, 700);
        // 700 thousandths of the clip gives 210000 ms, which matches a MEDIA_MS of 300000.
        assertEquals(210000, f.tv.waitFor(0x2003, 5000).get("position"));

        // An x acceleration of 30 alongside gravity's 9.8 on z counts as the shake; the event goes
        // to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {30f, 0f, 9.8f}).build());
        f.tv.waitFor(0x2006, 5000);
        VideoView view = video.findViewById(R.id.video_view);
        assertTrue(MediaFixture.await(() -> view.isPlaying(), 5000));
        // After the hand-back the phone must resume from the TV's last seek, at 210000 ms or
        // later.
        assertTrue(view.getCurrentPosition() >= 210000);
        assertFalse(app.bTvSharing);
    }

    /** One press of the media play/pause key (its down and its up) pauses a playing video. */
    @Test
    public void onePlayPauseKeyPressPausesTheVideo() throws Exception {
        VideoActivity video = open(1);
        VideoView view = video.findViewById(R.id.video_view);
        video.findViewById(R.id.video_view_play_pause).performClick();
        assertTrue(MediaFixture.await(() -> view.isPlaying(), 5000));
        // Both halves of one press are sent, and the video must end up paused, so only one of them
        // may toggle play; otherwise the up event would resume what the down event paused.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        MediaFixture.await(() -> false, 100);
        assertTrue(view.isPause());
        assertFalse(view.isPlaying());
    }

    /**
     * Selects the video tab, taps the row, follows the started intent to VideoActivity, and waits
     * 300 ms for it to settle.
     */
    private VideoActivity open(int row) throws Exception {
        cloud.findViewById(R.id.tab_video_text).performClick();
        MediaFixture.await(() -> false, 200);
        ListView list = cloud.findViewById(R.id.listview_video);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        VideoActivity video = MediaFixture.follow(cloud, VideoActivity.class);
        MediaFixture.await(() -> false, 300);
        return video;
    }

    /**
     * A down and an up at (10, 10), 50 ms apart and sharing one down time, make a single tap; the
     * 100 ms wait lets the view react.
     */
    private static void tap(VideoView view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        MediaFixture.await(() -> false, 100);
    }
}
