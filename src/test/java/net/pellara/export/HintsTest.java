/*
 * Checks that the hint overlays on the settings page and on a session's result screen appear on
 * the first visit only. Every pass starts a fresh activity, so whatever records a shown hint must
 * outlive the activity. The count is taken by walking the whole view tree of the window.
 */
package net.pellara.export;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import net.pellara.App;
import net.pellara.MainScreenTestBase;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.demo.R;
import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HintsTest extends MainScreenTestBase {

    /** The hints shown on the activity's window. */
    private static int hints(View view) {
        // A view counts once if it is a ShowcaseView that is shown, then a group's children are
        // searched recursively, so nested hints count too.
        int count = view instanceof ShowcaseView && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += hints(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    private static int hints(Activity activity) {
        return hints(activity.getWindow().getDecorView());
    }

    @Test
    public void settingsAndResultHintsShowOnce() throws Exception {
        for (int expected = 1; expected >= 0; expected--) {
            start();
            open(R.id.menu_settings);
            assertEquals(expected, hints(controller.get()));
        }

        SessionTracker tracker = new SessionTracker(120, SessionType.GENERAL.getCode(), 0);
        tracker.start(System.currentTimeMillis());
        // Intervals cycle 780, 790, 800, 810, 820 ms and are stamped 800 ms apart.
        for (int i = 0; i < 100; i++) {
            tracker.stats.addInterval(780 + i % 5 * 10, i * 800L);
        }
        Intent intent = new Intent(App.instance, SessionGeneralActivity.class)
                .putExtra("id", tracker.saveSession().getId());
        for (int expected = 1; expected >= 0; expected--) {
            Activity result = Robolectric.buildActivity(SessionGeneralActivity.class, intent).setup().get();
            // Waits 300 ms of real time, then runs 500 ms of queued main-thread work before
            // counting.
            Thread.sleep(300);
            idle(500);
            assertEquals(expected, hints(result));
        }
    }
}
