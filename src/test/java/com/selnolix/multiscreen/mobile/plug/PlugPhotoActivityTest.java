package com.selnolix.multiscreen.mobile.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Device.media.MyCheckBox;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import host.AppHost;
import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlugPhotoActivityTest {
    private TvStandIn tv;

    private static File pictures(String folder, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        for (String n : names) {
            // Real 40×30 PNGs, so anything decoding them gets a valid image rather than
            // placeholder bytes.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, n));
        }
        return dir;
    }

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.mediaStore();
        // The host's accelerometer.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without a registered sensor getDefaultSensor returns null, and the shake event later
        // would have no sensor to name.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        PlugHost.unlink();
        tv.stop();
    }

    private static ActivityController<PlugPhotoActivity> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PlugPhotoActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClass(app, PlugPhotoActivity.class);
        // Returns the controller rather than the activity, so a test can run the rest of its
        // lifecycle before opening another screen.
        return Robolectric.buildActivity(PlugPhotoActivity.class, intent).setup();
    }

    private List<Short> keys() {
        List<Short> out = new ArrayList<Short>();
        for (TvStandIn.Packet p : tv.received()) {
            // Collects every 0x1003 key in arrival order, so the test can compare whole sequences.
            if (p.type == 0x1003) {
                out.add((Short) p.get("key"));
            }
        }
        return out;
    }

    /**
     * Pictures handed over by other apps: a viewed one brings its folder's pictures, shared ones
     * only themselves; sharing pushes the picture shown and each next one, rotate and zoom go to
     * the TV, and a shake switches sharing off.
     */
    @Test
    public void photosFromAnotherAppShowOnTheTv() throws Exception {
        PlugHost.link();
        File dir = pictures("Pictures", "a.png", "b.png", "c.png");
        File other = pictures("Other", "d.png");
        // left on by an earlier share from PlugActivity: the switch shows off, so nothing goes out untapped
        ((com.selnolix.MultiScreenAbroad.app.MobileApplication) RuntimeEnvironment.getApplication()).bTvSharing = true;
        ActivityController<PlugPhotoActivity> viewed = open(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(dir, "b.png")), "image/png"));
        PlugPhotoActivity a = viewed.get();
        TextView name = (TextView) a.findViewById(R.id.plug_photo_name);
        // A viewed picture opens on itself within its folder: b is second of three, shown as the
        // name without its ending plus (2/3).
        assertTrue(PlugHost.until(() -> "b(2/3)".equals(name.getText().toString()), 5000));
        // The folder's three pictures only; d.png in Other is not pulled in.
        assertEquals(3, PlugPhotoActivity.mGallery.getCount());

        a.findViewById(R.id.my_checkbox_btn).performClick();
        TvStandIn.Packet play = tv.waitFor(0x2001, 5000);
        assertEquals("http://127.0.0.1:8085" + new File(dir, "b.png").getPath() + "&MP", play.get("url"));
        // The size field is the file's byte length, cast to int.
        assertEquals((int) new File(dir, "b.png").length(), play.get("size"));

        for (int id : new int[] {R.id.plug_left_rotation_photo, R.id.plug_right_rotation_photo,
                R.id.plug_zoomin_photo, R.id.plug_zoomout_photo}) {
            a.findViewById(id).performClick();
        }
        assertTrue(PlugHost.until(() -> keys().size() == 4, 5000));
        // Keys arrive in click order: left rotation, right rotation, zoom in, zoom out.
        assertEquals(Arrays.asList((short) 0x191, (short) 0x190, (short) 0x18E, (short) 0x18F), keys());

        // A swipe ends in the gallery selecting the next picture (Robolectric cannot run the
        // gallery's scroll animation, so the selection is made directly).
        PlugPhotoActivity.mGallery.setSelection(2);
        // Selecting position 2 must update the caption and, since sharing is on, push c.png as the
        // second 0x2001 packet.
        assertTrue(PlugHost.until(() -> "c(3/3)".equals(name.getText().toString()), 5000));
        assertEquals("http://127.0.0.1:8085" + new File(dir, "c.png").getPath() + "&MP",
                tv.waitFor(0x2001, 2, 5000).get("url"));

        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // A strong reading on x is sent to every registered listener, as a shake would be.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {30f, 0f, 9.8f}).build());
        // The shake sends both 0x2002 and 0x2004, and the share button is left unchecked.
        assertNotNull(PlugHost.await(tv, 0x2002, 1, 5000));
        assertNotNull(PlugHost.await(tv, 0x2004, 1, 5000));
        assertFalse(((MyCheckBox) a.findViewById(R.id.photo_btn_share_bottom)).getChecked());

        Uri first = null;
        // Looks up a.png's media-store id so the first sent item is a content URI while the second
        // is a plain file URI from another folder.
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[] {new File(dir, "a.png").getPath()}, null)) {
            // The return of moveToFirst is not checked; with no row, getLong throws and the test
            // fails there.
            c.moveToFirst();
            first = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        // The first screen is fully destroyed before the second opens.
        viewed.pause().stop().destroy();
        ArrayList<Uri> sent = new ArrayList<Uri>(Arrays.asList(first, Uri.fromFile(new File(other, "d.png"))));
        PlugPhotoActivity m = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, sent)).get();
        TextView mName = (TextView) m.findViewById(R.id.plug_photo_name);
        // The result of the wait is ignored; the assert below reports the caption actually shown.
        PlugHost.until(() -> "a.png(1/2)".equals(mName.getText().toString()), 5000);
        assertEquals("a.png(1/2)", mName.getText().toString());
        // Only the two sent pictures are in the gallery, with a.png's ending kept in its caption.
        assertEquals(2, PlugPhotoActivity.mGallery.getCount());
    }

    /** Pictures sent that the media store does not know: the screen still opens, with nothing to show. */
    @Test
    public void sentPicturesUnknownToTheMediaStoreStillOpen() throws Exception {
        // A file in the app's private files folder, which the media store has no entry for.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "e.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<Uri> sent = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(picture)));
        // As on a phone, an empty gallery selects nothing (Robolectric's own spinner selection reports item 0).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // The screen must stay open with an empty gallery rather than finish.
            PlugPhotoActivity a = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, sent)).get();
            assertFalse(a.isFinishing());
            assertEquals(0, PlugPhotoActivity.mGallery.getCount());
        } finally {
            // Cleared in finally so the property cannot leak into later tests even if an assert
            // fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }
}
