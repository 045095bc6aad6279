/*
 * Robolectric tests of the media cloud's folder-driven lists. Each test places media files and
 * starts Home through MediaFixture, then opens MediaCloudActivity. It then drives DirListActivity,
 * either from the image tab's add button or from MediaSettingActivity. The folder choice comes
 * back as an activity result that choose hands over by hand, and the tests then read the titles in
 * the image list.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.MediaShare.DirListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    private final MediaFixture f = new MediaFixture();

    @Before
    public void setUp() throws Exception {
        f.placeFiles();
        f.startHome();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    /** The empty tab's add button leads to the folder choice; the chosen folders fill the tabs. */
    @Test
    public void tabsListTheChosenFolders() throws Exception {
        MediaCloudActivity cloud = f.openCloud();
        assertEquals(0, titles(cloud, R.id.listview_image).size());
        Button add = cloud.findViewById(R.id.image_add_device);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        // The condition is never true, so await spends its whole 200 ms, giving the click time to
        // start DirListActivity.
        MediaFixture.await(() -> false, 200);
        DirListActivity dirs = MediaFixture.follow(cloud, DirListActivity.class);
        choose(cloud, dirs, "Camera");
        assertEquals(List.of("beach", "forest"), titles(cloud, R.id.listview_image));
        assertEquals(View.GONE, add.getVisibility());

        // Another choice changes the list.
        cloud.findViewById(R.id.image_add_device).performClick();
        MediaFixture.await(() -> false, 200);
        dirs = MediaFixture.follow(cloud, DirListActivity.class);
        // Camera was chosen before and a tick flips a row, so naming it again unticks it; only
        // Shots stays chosen, and its one photo, screen, is all the list shows.
        choose(cloud, dirs, "Camera", "Shots");
        assertEquals(List.of("screen"), titles(cloud, R.id.listview_image));
    }

    /** Folders changed in the media settings end the cloud's multi-selection and list the new ones. */
    @Test
    public void settingsFolderChoiceResetsTheCloud() throws Exception {
        MediaFixture.chooseFolders("PhotoDir", "Camera,");
        MediaCloudActivity cloud = f.openCloud();
        ListView list = cloud.findViewById(R.id.listview_image);
        // The long press is sent to the listener directly with row 0's view; this starts the
        // multi-selection and so shows the multi-select bar.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        MediaFixture.await(() -> false, 200);
        View bar = cloud.findViewById(R.id.family_multi_select);
        assertEquals(View.VISIBLE, bar.getVisibility());

        cloud.findViewById(R.id.device_share_setting).performClick();
        MediaSettingActivity settings = MediaFixture.follow(cloud, MediaSettingActivity.class);
        settings.findViewById(R.id.set_default_image_ll).performClick();
        DirListActivity dirs = MediaFixture.follow(settings, DirListActivity.class);
        // PhotoDir starts as "Camera,", so ticking Camera unticks it and leaves Shots; the cloud
        // itself, not only the settings screen, must then reload to show only screen.
        choose(settings, dirs, "Camera", "Shots");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(List.of("screen"), titles(cloud, R.id.listview_image));
    }

    /** Ticks the rows named (a tick flips a row) and confirms, handing the result back. */
    private void choose(android.app.Activity cloud, DirListActivity dirs, String... names) throws Exception {
        ListView list = dirs.findViewById(R.id.lv_dir_list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each adapter item is a map whose dir_name entry holds the folder name; every
                // matching row is clicked, so a name given twice flips its row twice.
                if (name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("dir_name"))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        dirs.findViewById(R.id.btn_confirm).performClick();
        // Robolectric does not pass results between activities by itself, so the caller's request
        // for a result is taken from its shadow and given the picker's result code and intent,
        // which runs the caller's onActivityResult.
        Intent request = shadowOf(cloud).getNextStartedActivityForResult().intent;
        shadowOf(cloud).receiveResult(request, shadowOf(dirs).getResultCode(), shadowOf(dirs).getResultIntent());
        // Waits 300 ms so the list can be rebuilt from the new folders before the caller reads the
        // titles.
        MediaFixture.await(() -> false, 300);
    }

    /**
     * Reads each row's MediaItem title in adapter order; MediaShareTest reuses it for the audio
     * and image lists.
     */
    static List<String> titles(MediaCloudActivity cloud, int listId) {
        ListView list = cloud.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((MediaItem) list.getAdapter().getItem(i)).getTitle());
        }
        return out;
    }
}
