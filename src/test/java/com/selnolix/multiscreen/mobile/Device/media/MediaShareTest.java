package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.MediaShare.WriteXml;

import host.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
    private final MediaFixture f = new MediaFixture();

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        MediaFixture.chooseFolders("PhotoDir", "Camera,");
        MediaFixture.chooseFolders("MusicDir", "Songs,");
        MediaFixture.chooseFolders("VideoDir", "Clips,");
        f.startHome();
    }

    @After
    public void tearDown() {
        f.tearDown();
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
            String rel = m.getPath().substring(root.length());
            assertTrue(rel + " not in\n" + xml, xml.contains("<path>" + rel + "</path>"));
        }
        assertFalse(xml, xml.contains("screen") || xml.contains("third") || xml.contains("gamma"));

        cloud.findViewById(R.id.device_share_setting).performClick();
        MediaSettingActivity settings = MediaFixture.follow(cloud, MediaSettingActivity.class);
        settings.findViewById(R.id.media_share_ll).performClick();
        assertFalse(shown.exists());
        assertTrue(parked.exists());
        settings.findViewById(R.id.media_share_box).performClick();
        assertTrue(shown.exists());
        assertFalse(parked.exists());
        assertEquals(xml, new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8));
    }
}
