/*
 * Builds the shared setup for the media screen tests and takes it down again. placeFiles writes
 * small real images, WAVs and AVIs into a fresh storage folder and registers the sounds and clips
 * with ShadowMediaPlayer. openCloud needs home from startHome, and the cloud's scan finds only the
 * files placeFiles wrote. Every wait goes through await, which moves the main looper in step with
 * real time. tearDown closes the link before stopping services, then resets the app's many static
 * fields.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.SeekBar;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MediaShare.PhotoActivity;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;
import com.selnolix.multiscreen.mobile.MultiScreen.SplashActivity;
import com.selnolix.multiscreen.service.MultiService;

import host.AppHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.TvStandIn;

/**
 * The media tests' common start: media files on the phone's storage, the TV stand-in, the app's
 * services and media store created by the host, Home linked to the TV by its auto-connect, and
 * the media cloud opened from Home's grid item 1.
 */
final class MediaFixture {
    /** As long as the TV stand-in takes every item to last. */
    static final int MEDIA_MS = 5 * 60 * 1000;

    /**
     * Created with the fixture and started by startHome; tearDown stops it.
     */
    final TvStandIn tv = new TvStandIn();
    /**
     * Set by startHome and openCloud, and null until then.
     */
    MultiService multiService;
    MediaPlaybackService musicService;
    HomeActivity home;
    MediaCloudActivity cloud;
    ActivityController<MediaCloudActivity> cloudController;

    /**
     * Filled by placeFiles; each File is the written file itself.
     */
    File storage;
    File camera1, camera2, shot1, song1, song2, song3, clip1, clip2, clip3;

    /** Two or more files of each kind in two folders each. */
    void placeFiles() throws IOException {
        // A phone's storage stays where it is; Robolectric gives each test another folder, while
        // the app keeps the one WriteXml named first: the phone's storage is that one, emptied.
        storage = new File(WriteXml.filePath).getParentFile().getParentFile();
        // Robolectric's external storage directory is pointed at the same folder so that both
        // agree on where storage is.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The folder is deleted and recreated so files left by an earlier test never appear in the
        // scan.
        delete(storage);
        storage.mkdirs();
        camera1 = image("DCIM/Camera/beach.jpg", "jpg");
        camera2 = image("DCIM/Camera/forest.png", "png");
        shot1 = image("Pictures/Shots/screen.png", "png");
        song1 = wav("Music/Songs/first.wav");
        song2 = wav("Music/Songs/second.wav");
        song3 = wav("Music/Other/third.wav");
        clip1 = avi("Movies/Clips/alpha.avi");
        clip2 = avi("Movies/Clips/beta.avi");
        clip3 = avi("Movies/Other/gamma.avi");
        // ShadowMediaPlayer matches data sources exactly, so songs are registered by path string
        // and clips by Uri, and these are two distinct keys.
        for (File f : new File[] {song1, song2, song3}) {
            playable(f.getPath());
        }
        for (File f : new File[] {clip1, clip2, clip3}) {
            playable(Uri.parse(f.getPath()));
        }
    }

    /** The host's part of playback: Robolectric's MediaPlayer plays what it is told of. */
    static void playable(String path) {
        // MediaInfo takes the duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 10));
    }

    static void playable(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 10));
    }

    /** Saves the chosen folders as DirListActivity does. */
    static void chooseFolders(String prefs, String dirs) {
        // commit() writes synchronously, so the folders are saved before any screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString("sh_dir", dirs).commit();
    }

    /** TV, services, media store; Splash binds the service, Home auto-connects to the saved TV. */
    void startHome() throws Exception {
        tv.start();
        multiService = AppHost.multiService();
        musicService = AppHost.musicService();
        AppHost.mediaStore();
        Application app = RuntimeEnvironment.getApplication();
        SharePreManager.setHelpIsOpen(true, app);
        // A saved loopback TV together with bIsAutoConnect makes Home link on its own once it
        // starts.
        app.getSharedPreferences("connIP", Context.MODE_PRIVATE).edit()
                .putString("connect_ip", "127.0.0.1").putString("connect_name", "TV stand-in").commit();
        ((MobileApplication) app).bIsAutoConnect = true;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Home is built only after MultiServiceManager holds the service, which must happen within
        // 5 s.
        assertTrue(await(() -> MultiServiceManager.multiService != null, 5000));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("no link to the TV", await(() -> linked(), 10000));
    }

    /**
     * Any exception, including one from a null service or a RemoteException, counts as not linked,
     * so await keeps polling.
     */
    static boolean linked() {
        try {
            return MultiServiceManager.multiService.isDevConnect();
        } catch (Exception e) {
            return false;
        }
    }

    /** Home's grid item 1 opens the media cloud; it lists the chosen folders once its scan ends. */
    MediaCloudActivity openCloud() throws Exception {
        GridView grid = home.findViewById(R.id.home_gridview);
        // Clicks position 1 of Home's grid, and the started Intent is then used to build the
        // activity so its extras carry over.
        shadowOf(grid).performItemClick(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().endsWith("MediaCloudActivity"));
        cloudController = Robolectric.buildActivity(MediaCloudActivity.class, next).setup();
        cloud = cloudController.get();
        MobileApplication app = (MobileApplication) cloud.getApplication();
        // isScanDir is read from the application, with up to 10 s of looper and real time allowed.
        assertTrue("scan not done", await(() -> app.isScanDir, 10000));
        return cloud;
    }

    /**
     * Runs the main looper with its clock following the real one (the service polls the TV link
     * every 100 ms on it) until cond holds or timeoutMs passes; true if it holds.
     */
    static boolean await(java.util.function.BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each round idles 50 ms of looper time and sleeps 50 ms of real time, so a 5000 ms
        // timeout gives about 50 rounds.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last idle after the deadline lets work posted during the final sleep run before the
        // last check.
        ShadowLooper.idleMainLooper();
        return cond.getAsBoolean();
    }

    /** The user drags the bar to progress and lets go, as its listener hears it. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        seek.onProgressChanged(bar, progress, true);
        seek.onStopTrackingTouch(bar);
    }

    /** Starts the activity that the screen asked for. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // The class name must match exactly, so a subclass or a different activity fails with the
        // intent in the message.
        assertTrue(next.toString(), next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    void tearDown() {
        // The link is closed here, so that its end reaches no later test.
        try {
            if (MultiServiceManager.multiService != null) {
                MultiServiceManager.multiService.closeDevConnect();
            }
        } catch (android.os.RemoteException e) {
            // The checked RemoteException becomes an AssertionError, so tearDown needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // Idling here lets the app handle the closed link while its services are still running.
        ShadowLooper.idleMainLooper();
        AppHost.stopServices();
        tv.stop();
        // Otherwise the timer of the PlayTime singleton would keep running into the next test.
        PlayTime.getInstance().setCancelTimer();
        // These static fields outlive each test, so each one goes back to its starting value.
        MultiServiceManager.multiService = null;
        MultiServiceManager.deviceInfos.clear();
        MultiServiceManager.otherDeviceInfos.clear();
        MobileApplication.connectDeviceVersion = 0;
        MobileApplication.bShareDevice = false;
        for (java.util.List<?> l : new java.util.List<?>[] {MobileApplication.photoDirList, MobileApplication.musicDirList,
                MobileApplication.videoDirList, MobileApplication.photoFileList, MobileApplication.musicFileList,
                MobileApplication.videoFileList, MobileApplication.photoCurList, MobileApplication.musicCurList,
                MobileApplication.videoCurList, MobileApplication.photoShareFileList, MobileApplication.musicShareFileList,
                MobileApplication.videoShareFileList, ImageFragment.mSelectFilePathList}) {
            l.clear();
        }
        // The share lists are replaced with new ones, while the lists above are cleared in place.
        ImageFragment.mShareFilePathList = new java.util.ArrayList<Image>();
        AudioFragment.mShareFilePathList = new java.util.ArrayList<Audio>();
        VideoFragment.mShareFilePathList = new java.util.ArrayList<Video>();
        MediaCloudActivity.share_Local = true;
        MediaCloudActivity.mCurrentPage = 0;
        MediaCloudActivity.page_playing = 0;
        MediaCloudActivity.playing = false;
        MediaCloudActivity.mPhotoHandler = null;
        MediaCloudActivity.mMusicHandler = null;
        MediaCloudActivity.mVideoHandler = null;
        MediaControl.isPlug = 0;
        HomeActivity.mediaControl = null;
        PhotoActivity.mPosition = 0;
        PhotoActivity.m_imagesCache.clear();
    }

    /** A TV play state as the TV sends it (0x4002). */
    void tvPlayState(int state, int positionMs, int durationMs, String url) throws Exception {
        // The URL is URL-encoded as UTF-8 and placed after three big-endian ints: state, position
        // and duration in ms. For "a b" the tail is a+b, which makes a 15-byte buffer.
        byte[] u = java.net.URLEncoder.encode(url, "UTF-8").getBytes("UTF-8");
        tv.sendToAll(0x4002, ByteBuffer.allocate(12 + u.length).putInt(state).putInt(positionMs)
                .putInt(durationMs).put(u).array());
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing folder, which ends the recursion;
        // children are deleted first because File.delete fails on a non-empty folder.
        File[] list = f.listFiles();
        if (list != null) {
            for (File c : list) {
                delete(c);
            }
        }
        f.delete();
    }

    private File place(String rel) {
        File f = new File(storage, rel);
        f.getParentFile().mkdirs();
        return f;
    }

    File image(String rel, String format) throws IOException {
        File f = place(rel);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Red grows with x and green with y, and both stay below 256. Blue comes from the
                // path length, so 21 characters give 147 and each file differs.
                img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | rel.length() * 7);
            }
        }
        ImageIO.write(img, format, f);
        return f;
    }

    /** A short 8 kHz mono PCM WAV. */
    File wav(String rel) throws IOException {
        File f = place(rel);
        // 800 samples at 8000 Hz last 0.1 s and take 1600 bytes after the 44-byte header.
        int samples = 800;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + 1600 = 1636.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // PCM format 1, one channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2, 16 bits.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine with peak 8000, well inside the 16-bit range.
            b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000));
        }
        write(f, b.array());
        return f;
    }

    /** A one-frame Motion-JPEG AVI. */
    File avi(String rel) throws IOException {
        File f = place(rel);
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        byte[] frame = jpeg.toByteArray();
        // RIFF chunks hold an even number of bytes, so an odd-length JPEG gets one zero byte
        // added.
        int pad = frame.length % 2;
        // The 56-byte stream header: video, MJPG, one frame at rate 1 over scale 1, buffer sized
        // to the frame, frame 32 by 24.
        ByteBuffer strh = le(56).put("vids".getBytes()).put("MJPG".getBytes()).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(1).putInt(1).putInt(0).putInt(1).putInt(frame.length)
                .putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) 32).putShort((short) 24);
        // The 40-byte bitmap header: 32 by 24, one plane, 24 bits, MJPG, image size 32 × 24 × 3 =
        // 2304.
        ByteBuffer strf = le(40).putInt(40).putInt(32).putInt(24).putShort((short) 1).putShort((short) 24)
                .put("MJPG".getBytes()).putInt(32 * 24 * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        byte[] strl = list("strl", chunk("strh", strh.array()), chunk("strf", strf.array()));
        // The 56-byte main header: 1000000 µs per frame, one frame, one stream, 32 by 24.
        ByteBuffer avih = le(56).putInt(1000000).putInt(frame.length).putInt(0).putInt(0x10).putInt(1).putInt(0)
                .putInt(1).putInt(frame.length).putInt(32).putInt(24).putInt(0).putInt(0).putInt(0).putInt(0);
        byte[] hdrl = list("hdrl", chunk("avih", avih.array()), strl);
        // 00dc marks compressed video data for stream 0, and the padded frame is the only chunk.
        byte[] movi = list("movi", chunk("00dc", java.util.Arrays.copyOf(frame, frame.length + pad)));
        byte[] body = concat("AVI ".getBytes(), hdrl, movi);
        // The outer size covers the AVI form type and both lists, but not the 8 bytes in front of
        // it.
        write(f, concat("RIFF".getBytes(), le(4).putInt(body.length).array(), body));
        return f;
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Writes the id, the little-endian length, then the data; no padding is added here, so
     * odd-length data must be padded by the caller.
     */
    private static byte[] chunk(String id, byte[] data) {
        return concat(id.getBytes(), le(4).putInt(data.length).array(), data);
    }

    private static byte[] list(String type, byte[]... parts) {
        // The LIST size counts its type tag and all the parts.
        byte[] body = concat(type.getBytes(), concat(parts));
        return concat("LIST".getBytes(), le(4).putInt(body.length).array(), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static void write(File f, byte[] data) throws IOException {
        // try-with-resources closes the stream even if the write fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
