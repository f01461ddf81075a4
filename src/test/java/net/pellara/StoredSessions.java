package net.pellara;

import android.app.Activity;

import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Stored sessions made the way the app makes them, and waits for the app's background work. */
public final class StoredSessions {

    private StoredSessions() {
    }

    /**
     * A session of count intervals swinging about meanMs by up to spreadMs (plus a little noise),
     * fed to a SessionTracker started at start and saved by it.
     */
    public static Session save(SessionType type, long start, int count, int meanMs, int spreadMs) {
        SessionTracker tracker = new SessionTracker(120, type.getCode(), 0);
        tracker.start(start);
        Random random = new Random(7);
        int noise = spreadMs / 8;
        long time = 0;
        for (int i = 0; i < count; i++) {
            int ms = meanMs + (int) (spreadMs * Math.sin(i * 1.3)) + random.nextInt(2 * noise + 1) - noise;
            time += ms;
            tracker.stats.addInterval(ms, time);
        }
        tracker.stop();
        return tracker.saveSession();
    }

    /**
     * Runs the main looper until done holds (an AsyncTask posts back from a real thread), then
     * lets half a second pass so the posted view updates run (each one that changes a layout
     * waits for the next frame).
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            RobolectricTestBase.idle(16);
        }
        RobolectricTestBase.idle(500);
    }

    /**
     * Marks the activity's window visible to the app, as the window manager does on a device;
     * Robolectric leaves it unmarked, and then no layout after the first one takes place. The
     * first frames then run.
     */
    public static <T extends Activity> T shown(T activity) {
        RobolectricTestBase.idle(16);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        RobolectricTestBase.idle(500);
        return activity;
    }
}
