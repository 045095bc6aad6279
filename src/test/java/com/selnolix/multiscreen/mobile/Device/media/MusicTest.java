/*
 * Robolectric tests of MusicActivity, opened from the cloud's audio tab with only Songs chosen, so
 * row 0 is song1 and row 1 is song2. Local play is checked through MediaFixture's musicService.
 * Shared play is checked against the fixture's TvStandIn, which records the messages the app
 * sends, read by type with waitFor, and takes the play states pushed with tvPlayState. As the drag
 * and progress checks show, the seek bar counts in thousandths of the track.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SeekBar;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private final MediaFixture f = new MediaFixture();
    private MediaCloudActivity cloud;
    private MobileApplication app;

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        MediaFixture.chooseFolders("MusicDir", "Songs,");
        // Stored before Home starts, so the app reads it at startup.
        SharePreManager.SaveHelpPreviewOpen(true, RuntimeEnvironment.getApplication());
        f.startHome();
        cloud = f.openCloud();
        app = (MobileApplication) cloud.getApplication();
        // Clears what the TV received during startup, so each waitFor below sees only this test's
        // messages.
        f.tv.clearReceived();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** A tapped track plays on the phone through the playback service; it pauses and seeks. */
    @Test
    public void localPlaybackStartsPausesAndSeeks() throws Exception {
        MusicActivity music = open(1);
        assertTrue(MediaFixture.await(() -> f.musicService.isPlaying(), 5000));
        assertEquals(f.song2.getPath(), f.musicService.getPath());
        // Advances the main looper's clock by 2 s, so a playing track must have reached at least
        // 2000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(f.musicService.position() >= 2000);

        music.findViewById(R.id.music_view_play_pause).performClick();
        assertFalse(f.musicService.isPlaying());

        SeekBar bar = music.findViewById(R.id.mediacontroller_seekBar);
        MediaFixture.drag(bar, 500);
        ShadowLooper.idleMainLooper();
        // The bar runs to 1000, so a drag to 500 seeks to half the track, MEDIA_MS / 2.
        assertEquals(MediaFixture.MEDIA_MS / 2, f.musicService.position());
        music.findViewById(R.id.music_view_play_pause).performClick();
        assertTrue(f.musicService.isPlaying());
    }

    /** Shared to the TV, the TV's states drive the bar; handed back, the phone plays on from there. */
    @Test
    public void sharedTrackFollowsTheTvAndComesBackToThePhone() throws Exception {
        // Precondition: the shared path below needs the connected TV's version to be 4.
        assertEquals(4, MobileApplication.connectDeviceVersion);
        // With TV sharing on, opening a track sends it to the TV instead of playing it on the
        // phone.
        app.bTvSharing = true;
        MusicActivity music = open(0);
        // A shared audio URL is the server address plus the file's full path, with &MA appended.
        String url = "http://127.0.0.1:8085" + f.song1.getPath() + "&MA";
        assertEquals(url, f.tv.waitFor(0x2001, 5000).get("url"));
        assertFalse(f.musicService.isPlaying());
        // The TV's answer (playing) first, then its progress.
        assertTrue(MediaFixture.await(() -> HomeActivity.mediaControl.getPlayState() == 4, 5000));
        // 30000 of 60000 ms puts the bar at 500; the accepted range up to 599 leaves room for the
        // bar to move on after the update.
        f.tvPlayState(7, 30000, 60000, url);
        SeekBar bar = music.findViewById(R.id.mediacontroller_seekBar);
        assertTrue(MediaFixture.await(() -> bar.getProgress() >= 500 && bar.getProgress() < 600, 5000));

        // Dragging the bar seeks the TV.
        MediaFixture.drag(bar, 700);
        // 700 thousandths of 60000 ms is 42000 ms, the position the seek message must carry.
        assertEquals(42000, f.tv.waitFor(0x2003, 5000).get("position"));

        // Unticking the share box sends the TV the message of type 0x2006 and hands the track back
        // to the phone, which must resume from the TV's place, at least 42000 ms.
        music.findViewById(R.id.btn_share_bottom).findViewById(R.id.my_checkbox_btn).performClick();
        f.tv.waitFor(0x2006, 5000);
        assertTrue(MediaFixture.await(() -> f.musicService.isPlaying(), 5000));
        assertEquals(f.song1.getPath(), f.musicService.getPath());
        assertTrue(f.musicService.position() >= 42000);
        assertFalse(app.bTvSharing);
    }

    /** An hour-long shared track: releasing the bar at three quarters seeks the TV to 45:00. */
    @Test
    public void aLongSharedTrackSeeksTheTvToTheReleasedPlace() throws Exception {
        app.bTvSharing = true;
        MusicActivity music = open(0);
        String url = (String) f.tv.waitFor(0x2001, 5000).get("url");
        assertTrue(MediaFixture.await(() -> HomeActivity.mediaControl.getPlayState() == 4, 5000));
        // 1800000 of 3600000 ms is again half the track, so the bar sits near 500.
        f.tvPlayState(7, 1800000, 3600000, url);
        SeekBar bar = music.findViewById(R.id.mediacontroller_seekBar);
        assertTrue(MediaFixture.await(() -> bar.getProgress() >= 500 && bar.getProgress() < 600, 5000));
        MediaFixture.drag(bar, 750);
        // 750 thousandths of 3600000 ms is 2700000 ms, or 45:00; the product 750 × 3600000 =
        // 2700000000 is larger than Integer.MAX_VALUE, so the value comes out right only if the
        // position is not worked out as an int product.
        assertEquals(2700000, f.tv.waitFor(0x2003, 5000).get("position"));
    }

    /**
     * Selects the audio tab and waits for it to show, taps the row, follows the started intent to
     * MusicActivity, then waits 300 ms for play or sharing to begin.
     */
    private MusicActivity open(int row) throws Exception {
        cloud.findViewById(R.id.tab_audio_text).performClick();
        MediaFixture.await(() -> false, 200);
        ListView list = cloud.findViewById(R.id.listview_audio);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        MusicActivity music = MediaFixture.follow(cloud, MusicActivity.class);
        MediaFixture.await(() -> false, 300);
        return music;
    }
}
