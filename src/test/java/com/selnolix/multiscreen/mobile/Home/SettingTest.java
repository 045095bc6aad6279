/*
 * Walks the settings screen reached from Home's more button. The test toggles auto-connect and
 * checks the stored value, then resets and checks that the defaults come back and the saved
 * connection, id and help data are gone. It then opens the about dialog and the user guide.
 * Activities the app starts are only recorded by the test host, so each recorded intent is built
 * into a real activity before it is driven.
 */
package com.selnolix.multiscreen.mobile.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Created inside the test, not in a setup method, but always stopped in tearDown.
     */
    private TvStandIn tv;

    @After
    public void tearDown() {
        AppHost.stopServices();
        tv.stop();
    }

    /**
     * Settings from Home's more button: auto-connect is saved for the next start, reset clears the
     * saved data, about shows the version, help opens the guide, which GO just closes.
     */
    @Test
    public void settingsSaveResetAboutHelp() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Gives the connection prefs an entry, so the reset later has something to clear.
        app.getSharedPreferences("connIP", 0).edit().putString("connect_ip", "10.0.0.9").commit();
        ActivityController<HomeActivity> home = AppHost.laterRun();
        home.get().findViewById(R.id.home_more).performClick();
        // The more button only records an intent; building it into a SettingActivity is what puts
        // the screen on the host.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        CheckBox auto = (CheckBox) setting.findViewById(R.id.auto_connect_box);
        // Auto-connect starts checked.
        assertTrue(auto.isChecked());

        // A click on the row, not the box, toggles the box and writes the stored setting in the
        // same step.
        setting.findViewById(R.id.auto_connect_ll).performClick();
        assertFalse(auto.isChecked());
        assertFalse(SharePreManager.GetAutoConnect(app));

        // Reset must restore auto-connect in the box, the application field and the stored
        // setting, and empty both the connection prefs and the id prefs.
        setting.findViewById(R.id.reset_ll).performClick();
        assertTrue(auto.isChecked());
        assertTrue(app.bIsAutoConnect);
        assertTrue(SharePreManager.GetAutoConnect(app));
        assertTrue(app.getSharedPreferences("connIP", 0).getAll().isEmpty());
        SharedPreferences ids = app.getSharedPreferences(SharePreManager.BESTV_ID_INFOS, 0);
        assertTrue(ids.getAll().isEmpty());
        assertFalse(SharePreManager.getHelpIsOpen(app));

        setting.findViewById(R.id.about_ll).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        String text = ((TextView) about.findViewById(R.id.message)).getText().toString();
        assertTrue(text, text.contains("2.0.04 10292"));
        // button1 closes the about dialog.
        about.findViewById(R.id.button1).performClick();
        assertFalse(about.isShowing());

        setting.findViewById(R.id.help_ll).performClick();
        next = shadowOf(setting).getNextStartedActivity();
        // The guide is opened in help mode, marked by the boolean extra.
        assertTrue(next.getBooleanExtra("help", false));
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        // On the fifth page (index 4) the view tagged 10 is the GO button.
        pager.setCurrentItem(4);
        pager.findViewWithTag(10).performClick();
        assertTrue(guide.isFinishing());
        // GO only finishes the guide; it starts no other screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
