/*
 * Robolectric tests of the photo viewer and the slide show, with only Camera chosen and a third
 * photo, hill.jpg, added to it, so the image list holds beach, forest and hill. Taps and
 * multi-selections on the cloud's list start PhotoActivity, which the tests reach through
 * MediaFixture.follow. With sharing on, each photo shown goes to the TvStandIn as a URL ending in
 * &MP, and the tests read those messages with waitFor.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.MediaShare.ImageGallery;
import com.selnolix.multiscreen.mobile.MediaShare.PhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final MediaFixture f = new MediaFixture();
    private MediaCloudActivity cloud;

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        // Added after placeFiles, so the Camera folder holds three photos and hill is the third.
        f.image("DCIM/Camera/hill.jpg", "jpg");
        MediaFixture.chooseFolders("PhotoDir", "Camera,");
        f.startHome();
        cloud = f.openCloud();
        f.tv.clearReceived();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** The viewer opens on the tapped photo; sharing sends it, a swipe shows and sends the next. */
    @Test
    public void viewerSharesTheTappedPhotoAndTheNextOnSwipe() throws Exception {
        ListView list = cloud.findViewById(R.id.listview_image);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PhotoActivity photo = MediaFixture.follow(cloud, PhotoActivity.class);
        MediaFixture.await(() -> false, 300);
        TextView name = photo.findViewById(R.id.photo_name);
        // The title is the photo's name followed by its 1-based place and the count: row 1 of
        // three gives forest(2/3).
        assertEquals("forest(2/3)", name.getText().toString());
        ImageGallery gallery = photo.findViewById(R.id.myGallery);
        // the photo itself, decoded from its file (64x48), not the 96x96 thumbnail
        assertEquals(64, ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap().getWidth());

        photo.findViewById(R.id.photo_btn_share_bottom).findViewById(R.id.my_checkbox_btn).performClick();
        // Ticking the share box sends the photo now shown, forest, to the TV.
        assertEquals(url(f.camera2.getPath()), f.tv.waitFor(0x2001, 5000).get("url"));

        swipeLeft(gallery);
        assertEquals("hill(3/3)", name.getText().toString());
        // The extra 2 picks the second message of that type, the one for hill rather than the
        // earlier one for forest.
        assertEquals(url(f.storage + "/DCIM/Camera/hill.jpg"), f.tv.waitFor(0x2001, 2, 5000).get("url"));

        // The TV's play states of pictures reach the viewer.
        f.tvPlayState(0, 0, 0, url(f.storage + "/DCIM/Camera/hill.jpg"));
        String error = photo.getString(R.string.play_error);
        assertTrue(MediaFixture.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** A multi-selection starts the slide show, which shares each selected photo in turn. */
    @Test
    public void multiSelectionSlideShowSharesTheSelectedPhotos() throws Exception {
        ((com.selnolix.MultiScreenAbroad.app.MobileApplication) cloud.getApplication()).bTvSharing = true;
        ListView list = cloud.findViewById(R.id.listview_image);
        // Rows 0 and 2 select beach and hill, leaving forest out.
        select(list, 0, 2);
        cloud.findViewById(R.id.multi_select_share).performClick();
        MediaFixture.await(() -> false, 200);
        PhotoActivity photo = MediaFixture.follow(cloud, PhotoActivity.class);
        assertEquals(url(f.camera1.getPath()), f.tv.waitFor(0x2001, 5000).get("url"));
        // The slide show moves on after a delay; advancing the clock by 3100 ms brings up the next
        // selected photo, which is then sent to the TV.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(url(f.storage + "/DCIM/Camera/hill.jpg"), f.tv.waitFor(0x2001, 2, 5000).get("url"));
        TextView name = photo.findViewById(R.id.photo_name);
        // The count is taken within the selection: hill is the second of two.
        assertEquals("hill(2/2)", name.getText().toString());
    }

    /** One selected photo opens the viewer on that photo. */
    @Test
    public void singleSelectionOpensTheSelectedPhoto() throws Exception {
        ListView list = cloud.findViewById(R.id.listview_image);
        select(list, 2);
        cloud.findViewById(R.id.multi_select_share).performClick();
        MediaFixture.await(() -> false, 200);
        Intent next = shadowOf(cloud).getNextStartedActivity();
        assertEquals(f.storage + "/DCIM/Camera/hill.jpg", next.getStringExtra("path"));
        // The position passed is hill's row in the whole list, 2, not its place in the selection.
        assertEquals(2, next.getIntExtra("position", -1));
    }

    /** Long press starts the multi-selection; the rows given are ticked. */
    private void select(ListView list, int... rows) throws Exception {
        // The long press on row 0 only starts the mode: the tests expect just the given rows to be
        // ticked, so select(list, 2) leaves a single selection.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        MediaFixture.await(() -> false, 200);
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
    }

    private static String url(String path) {
        // A photo URL is the server address plus the file's full path, with &MP appended.
        return "http://127.0.0.1:8085" + path + "&MP";
    }

    /**
     * A swipe ends with the gallery selecting the next picture; its fling animation never ends
     * under Robolectric's still clock, so the selection is made as the fling would make it.
     */
    private static void swipeLeft(ImageGallery gallery) throws Exception {
        // Moves the selection one place right, as a left swipe would, then waits 300 ms for the
        // viewer to update the name and send the new photo.
        gallery.setSelection(gallery.getSelectedItemPosition() + 1);
        MediaFixture.await(() -> false, 300);
    }
}
