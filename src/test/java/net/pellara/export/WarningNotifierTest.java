/*
 * Checks WarningNotifier: a session over its limits posts one notification per kind of warning, a
 * repeat of the same kind within a minute posts nothing, and a kind not yet told is posted at
 * once. Notifications are read back from the shadow NotificationManager in the order they were
 * posted.
 */
package net.pellara.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import net.pellara.RobolectricTestBase;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.demo.R;
import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;
import net.pellara.storages.SettingsStorage;
import net.pellara.storages.WarningLimitStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WarningNotifierTest extends RobolectricTestBase {

    private Context context;

    @Before
    public void freshApp() {
        context = RuntimeEnvironment.getApplication();
        // Turns warnings on in SettingsStorage so the checks below can post.
        SettingsStorage.getInstance(context).setUseWarning(true);
    }

    /** A session a minute in, with 31 beats alternating between the two intervals. */
    private static SessionTracker session(int firstMs, int secondMs) {
        SessionTracker tracker = new SessionTracker(120, SessionType.GENERAL.getCode(), 0);
        for (int i = 0; i < 31; i++) {
            // Beats are stamped 1500 ms apart, so the 31st is at 45000 ms; 1400 and 1600 ms
            // average 1500 ms, that is 40 beats a minute.
            tracker.stats.addInterval(i % 2 == 0 ? firstMs : secondMs, 1500L * i);
        }
        // A quality of 61 lets the checks post; at 60 nothing is posted, as the test shows.
        tracker.quality = 61;
        return tracker;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void notifiesEachKindAtMostOnceAMinute() {
        WarningNotifier notifier = new WarningNotifier(context, SessionType.GENERAL);
        // 40 beats a minute: heart rate and average below their limits, stress index within.
        SessionTracker slow = session(1400, 1600);
        slow.quality = 60;
        notifier.checkWarnings(slow);
        assertEquals(0, posted().size());

        slow.quality = 61;
        notifier.checkWarnings(slow);
        assertEquals(2, posted().size());
        assertTrue(text(posted().get(0)).startsWith(context.getString(R.string.warnings_1)));
        assertTrue(text(posted().get(1)).startsWith(context.getString(R.string.warnings_3)));
        // A second check of the same session within the minute adds nothing.
        notifier.checkWarnings(slow);
        assertEquals(2, posted().size());

        // A new kind within the same minute is still told.
        WarningLimitStorage.getInstance(context).setSiHigh(10);
        notifier.checkWarnings(slow);
        assertEquals(3, posted().size());
        assertTrue(text(posted().get(2)).startsWith(context.getString(R.string.warnings_5)));

        // The last-warning times are shared: a continuous recording's fresh kinds are told, and
        // their notifications open the continuous screen.
        new WarningNotifier(context, SessionType.CONTINUOUS).checkWarnings(session(350, 370));
        // Intervals of 350 and 370 ms average 360 ms, about 167 beats a minute, which adds two
        // notifications; the content intent of the fifth one is inspected.
        assertEquals(5, posted().size());
        assertEquals(SessionHolterActivity.class.getName(),
                shadowOf(posted().get(4).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
