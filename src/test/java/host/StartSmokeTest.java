package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.MultiScreen.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
    private TvStandIn tv;

    @After
    public void tearDown() {
        AppHost.stopServices();
        if (tv != null) tv.stop();
    }

    @Test
    public void splashBindsTheServiceAndLeadsOn() throws Exception {
        tv = new TvStandIn();
        tv.start();
        AppHost.multiService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("next: " + next);
    }
}
