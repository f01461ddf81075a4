package net.pellara;

import android.os.Looper;

import net.pellara.export.WarningNotifier;
import net.pellara.storages.SettingsStorage;
import net.pellara.storages.WarningLimitStorage;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric. Each test starts as a new process would:
 * the app's static state (settings, warning limits, last warning times, analytics tracker, rate prompt) is
 * cleared, since Robolectric keeps classes loaded between tests. Frames are drawn only as the
 * clock advances, so the app's endless animations (ripples, loading indicators) cannot keep the
 * main looper busy for ever.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricTestBase {

    @Before
    public void startLikeANewProcess() {
        ShadowChoreographer.setPaused(true);
        ReflectionHelpers.setStaticField(SettingsStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(WarningLimitStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(Analytics.class, "tracker", null);
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        for (String kind : new String[]{"HrLow", "HrHigh", "AvhrLow", "AvhrHigh", "SiHigh"}) {
            ReflectionHelpers.setStaticField(WarningNotifier.class, "last" + kind + "WarningTime", 0L);
        }
    }

    /**
     * Lets the given time pass frame by frame, running the main looper's tasks as they fall due.
     * One long step would run a single frame while a layout is pending, as the pending traversal
     * holds back the other tasks until its frame.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
        }
    }
}
