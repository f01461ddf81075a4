/*
 * Lazily builds one shared Google Analytics tracker from the analytics_id string resource, with
 * advertising-ID collection and exception reporting turned on, and sends screen-view hits through
 * it. The first caller's context creates the tracker, and later calls reuse it.
 */
package net.pellara;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.pellara.demo.R;

public class Analytics {
    private static Tracker tracker;

    synchronized public static Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context)
                    .newTracker(context.getString(R.string.analytics_id));
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableExceptionReporting(true);
        }

        return tracker;
    }

    public static void sendScreenView(Context context, String screenName) {
        // The screen name is set on the tracker before the hit is built, so the sent screen view
        // carries it.
        Analytics.getTracker(context).setScreenName(screenName);
        Analytics.getTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
    }

}
