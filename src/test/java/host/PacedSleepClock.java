package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock for tests whose worker threads pace themselves with SystemClock.sleep (key
 * repeat, input polling): off the main thread sleep really waits, as on a phone, instead of only
 * moving Robolectric's clock, which would let such loops spin. On the main thread it moves the
 * clock as before. Use with {@code @Config(shadows = PacedSleepClock.class)}.
 */
@Implements(SystemClock.class)
public class PacedSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
