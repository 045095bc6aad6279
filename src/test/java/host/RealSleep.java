/*
 * Replaces SystemClock.sleep for tests that list this shadow: the calling thread really blocks,
 * and only a sleep on the main thread also moves the paused looper clock.
 */
package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's SystemClock.sleep, which blocks the calling thread for real: Robolectric's own only
 * moves its clock, so worker threads that pace themselves with it (key repeat, input polling) would
 * spin, and code that sleeps to let a network thread finish (a link being made) would look on at
 * once. On the main thread the looper's clock also moves on by the same time. Tests that need it
 * name it in @Config(shadows = RealSleep.class).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back for the caller; the sleep then ends early, but the
            // clock below still moves on by the full ms.
            Thread.currentThread().interrupt();
        }
        // A worker thread's sleep leaves the looper's clock alone, so only sleeps on the main
        // thread advance the main looper's timers.
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(ms);
        }
    }
}
