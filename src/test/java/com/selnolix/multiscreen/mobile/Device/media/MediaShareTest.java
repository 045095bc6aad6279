package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.Home.PopupWindowSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own fixture.
     */
    private final MediaFixture f = new MediaFixture();

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        // Folder choices are comma-terminated names. Only Camera, Songs and Clips are shared, so
        // files in other folders must stay out of the list.
        MediaFixture.chooseFolders("PhotoDir", "Camera,");
        MediaFixture.chooseFolders("MusicDir", "Songs,");
        MediaFixture.chooseFolders("VideoDir", "Clips,");
        f.startHome();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** A list file cut short by an earlier write is read up to the cut and written whole again. */
    @Test
    public void aListCutShortIsWrittenWholeAgain() throws Exception {
        // Opening the cloud screen first writes a full list. The truncated text then overwrites
        // it, leaving a file cut off in the middle of an element.
        f.openCloud();
        File shown = new File(WriteXml.filePath);
        Files.write(shown.toPath(), "<?xml version='1.0' encoding='UTF-8'?><sharefile><audio><na".getBytes(StandardCharsets.UTF_8));
        // The rebuild runs on its own daemon thread. If reading the broken file hangs, join gives
        // up after 5 s instead of blocking the test, and the thread does not keep the JVM alive.
        Thread scan = new Thread(() -> WriteXml.XmlphotoFileCreator(MobileApplication.photoCurList));
        scan.setDaemon(true);
        scan.start();
        scan.join(5000);
        assertFalse("the list file was never written", scan.isAlive());
        String xml = new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8);
        // The rewritten file names a camera file and closes its root element, so it was written
        // whole rather than appended to the fragment.
        assertTrue(xml, xml.contains(f.camera1.getName()) && xml.trim().endsWith("</sharefile>"));
    }

    /** Sharing off parks the list as sharefile1.xml, on brings it back; it names each shared file. */
    @Test
    public void sharingSwitchMovesTheListThatNamesEachSharedFile() throws Exception {
        MediaCloudActivity cloud = f.openCloud();
        File shown = new File(WriteXml.filePath);
        File parked = new File(WriteXml.filePath1);
        assertTrue(shown.exists());
        String xml = new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8);
        String root = Environment.getExternalStorageDirectory().getPath();
        for (File m : new File[] {f.camera1, f.camera2, f.song1, f.song2, f.clip1, f.clip2}) {
            // Listed paths are relative to external storage: the storage root prefix is cut off,
            // so a file at root + /Camera/a is listed as /Camera/a.
            String rel = m.getPath().substring(root.length());
            assertTrue(rel + " not in\n" + xml, xml.contains("<path>" + rel + "</path>"));
        }
        assertFalse(xml, xml.contains("screen") || xml.contains("third") || xml.contains("gamma"));

        // The share setting key opens the settings screen, which follow() returns from what the
        // cloud screen started.
        cloud.findViewById(R.id.device_share_setting).performClick();
        MediaSettingActivity settings = MediaFixture.follow(cloud, MediaSettingActivity.class);
        // Switching sharing off renames the list rather than deleting it: sharefile.xml disappears
        // and the file at filePath1 appears.
        settings.findViewById(R.id.media_share_ll).performClick();
        assertFalse(shown.exists());
        assertTrue(parked.exists());
        // Switching it back on restores the same file, byte for byte equal to the list read
        // before.
        settings.findViewById(R.id.media_share_box).performClick();
        assertTrue(shown.exists());
        assertFalse(parked.exists());
        assertEquals(xml, new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8));
    }

    /** The file server answers the TV's URL of a listed file (whole and a range) and the share list. */
    @Test
    public void fileServerServesListedFilesAndTheShareList() throws Exception {
        f.openCloud();
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Index 1 is the second shared song, which the URL check ties to f.song2.
        Audio song = AudioFragment.mShareFilePathList.get(1);
        // The URL handed to the TV is the file's absolute path on the phone's own server at port
        // 8085.
        String url = MediaCloudActivity.getPath(MediaProvider.getAudioUrl(app, song));
        assertEquals("http://127.0.0.1:8085" + f.song2.getPath(), url);
        byte[] bytes = Files.readAllBytes(f.song2.toPath());
        assertTrue(Arrays.equals(bytes, get(url, null, 200)));
        // The range bytes=44-143 is inclusive at both ends, so it covers 100 bytes and is answered
        // with 206. copyOfRange's end is exclusive, hence 144.
        assertTrue(Arrays.equals(Arrays.copyOfRange(bytes, 44, 144), get(url, "bytes=44-143", 206)));

        // While shown, the list itself is served from its fixed path.
        byte[] list = get("http://127.0.0.1:8085/sdcard/multiscreen/sharefile.xml", null, 200);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(WriteXml.filePath).toPath()), list));
        // Hiding the list makes the same URL answer 404.
        WriteXml.setXml_hide_show(false);
        get("http://127.0.0.1:8085/sdcard/multiscreen/sharefile.xml", null, 404);
    }

    /** Net mode lists another phone's share (this phone's own server, found at 127.0.0.2). */
    @Test
    public void netModeListsAnotherPhonesShare() throws Exception {
        MediaCloudActivity cloud = f.openCloud();
        // Started before the switch to net mode, so discovery replies are already arriving. stop()
        // in finally ends the sender even when an assertion fails.
        PhoneReplies phone = new PhoneReplies();
        try {
            cloud.findViewById(R.id.device_media_title_ll).performClick();
            // The title bar opens the local/net popup, and its net button switches modes.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.btn_net).performClick();
            // Switching to net mode empties the local audio list at once.
            assertTrue(MediaListsTest.titles(cloud, R.id.listview_audio).isEmpty());
            // Gives the 200 ms reply loop time to be heard several times before the device list is
            // read.
            Thread.sleep(1500);

            cloud.findViewById(R.id.device_share_setting).performClick();
            Dialog devices = ShadowDialog.getLatestDialog();
            ListView list = devices.findViewById(R.id.list_device);
            // Exactly one device is listed: the one replying from 127.0.0.2.
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // Picking the device loads its share in the background; the wait ends once two songs
            // have arrived.
            assertTrue(MediaFixture.await(() -> AudioFragment.mShareFilePathList.size() == 2, 10000));
        } finally {
            phone.stop();
        }
        // The lists are read after the reply thread has stopped, so they hold what the device pick
        // loaded.
        assertEquals(java.util.List.of("first", "second"), MediaListsTest.titles(cloud, R.id.listview_audio));
        assertEquals(java.util.List.of("beach", "forest"), MediaListsTest.titles(cloud, R.id.listview_image));
        assertEquals("alpha", VideoFragment.mShareFilePathList.get(0).getTitle());
        Video clip = VideoFragment.mShareFilePathList.get(1);
        // The net-mode clip URL leads to the same file server, so it serves f.clip2's bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(f.clip2.toPath()), get(clip.getUrl(), null, 200)));
    }

    /** Each popup shows on its first show(): the two volume popups, the local/net switch and Home's settings menu. */
    @Test
    public void eachPopupShowsOnItsFirstShow() throws Exception {
        MediaCloudActivity cloud = f.openCloud();
        View anchor = cloud.findViewById(R.id.device_media_title_ll);
        // Each popup is shown through its own show() overload. shownPopup() then checks that the
        // latest popup is already showing and holds that popup's layout.
        new MyPopupWindow(cloud, new int[] {R.drawable.btn_vol_add_selector, R.drawable.btn_vol_reduce_selector})
                .show(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        assertNotNull(shownPopup().findViewById(R.id.preview_pop_vol_add));
        new PopupWindowVol(cloud, cloud).show(anchor, -100, -150);
        assertNotNull(shownPopup().findViewById(R.id.pop_volume_add));
        new PopupWindowSwitch(cloud, cloud).show(anchor, 120, 0);
        assertNotNull(shownPopup().findViewById(R.id.btn_net));
        new PopupWindowSetting(cloud, new int[] {R.string.setting_title}).show(anchor);
        assertNotNull(shownPopup().findViewById(R.id.pop_listview));
    }

    /**
     * The application shadow remembers the last popup window; asserting isShowing catches a popup
     * that was built but never shown.
     */
    private static View shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Fetches url with an optional Range header and checks the status, using the URL as the
     * failure message. Error statuses return null without reading, because HttpURLConnection's
     * getInputStream throws for them.
     */
    private static byte[] get(String url, String range, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(url, status, c.getResponseCode());
        if (status >= 400) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Another phone answering discovery: replies as a phone (device type 0x0100) from 127.0.0.2. */
    private static final class PhoneReplies {
        private final DatagramSocket socket;
        /**
         * volatile, so the sender thread sees stop() without other synchronisation.
         */
        private volatile boolean running = true;

        PhoneReplies() throws Exception {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            byte[] name = "Other phone".getBytes(StandardCharsets.UTF_8);
            // The reply is 12 fixed bytes plus the name, and the first short counts the bytes
            // after the first four. "Other phone" is 11 bytes, so the reply is 23 bytes and that
            // field holds 19.
            byte[] reply = ByteBuffer.allocate(12 + name.length).putShort((short) (8 + name.length))
                    .putShort((short) 0x4070).putInt(2).putShort((short) 4).putShort((short) 0x0100).put(name).array();
            Thread t = new Thread(() -> {
                while (running) {
                    try {
                        socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), 8009));
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        void stop() {
            // Clearing the flag ends the loop at its next check, and closing the socket makes any
            // further send fail, so the thread ends either way.
            running = false;
            socket.close();
        }
    }
}
