/*
 * Checks the first-run flow. SplashActivity sends a first run to the five-page UserGuideActivity,
 * whose GO control opens Home. Once that path has run, a new SplashActivity goes straight to Home.
 */
package com.selnolix.multiscreen.mobile.MultiScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.Home.UserGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Set and started inside the test; tearDown stops it without a null check.
     */
    private TvStandIn tv;

    @After
    public void tearDown() {
        AppHost.stopServices();
        tv.stop();
    }

    /** First run: Splash -> guide -> GO -> Home; a later run: Splash -> Home. */
    @Test
    public void guideOnTheFirstRunOnly() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash finishes during setup and has already started the guide.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
        assertEquals(5, pager.getAdapter().getCount());
        // The enabled dot marks the current page: dot 0 at first, then only dot 4 after it is
        // clicked.
        assertTrue(dots.getChildAt(0).isEnabled());
        // Clicking a dot moves the pager to that dot's page.
        dots.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(dots.getChildAt(4).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        // The GO control is found on the pager by its tag, 10.
        pager.findViewWithTag(10).performClick();
        assertTrue(guide.isFinishing());
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built so that the first run is complete before the second splash.
        Robolectric.buildActivity(HomeActivity.class, next).setup();

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the second run the guide is skipped.
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
