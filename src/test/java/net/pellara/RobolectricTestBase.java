package net.pellara;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric. Frames are drawn only as the clock
 * advances, so the app's endless animations (ripples, loading indicators) cannot keep the main
 * looper busy for ever.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricTestBase {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper for the given time, frames and delayed tasks included. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
