/*
 * Checks the day labels of the history adapter at day boundaries. Four sessions are made at local
 * midnight today, one millisecond before it, at yesterday's midnight and one millisecond before
 * that. Each one is bound into a fresh holder, and its date text is collected.
 */
package net.pellara.adapters;

import android.content.Context;
import android.widget.FrameLayout;

import net.pellara.App;
import net.pellara.RobolectricTestBase;
import net.pellara.demo.R;
import net.pellara.models.db.Session;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SessionAdapterTest extends RobolectricTestBase {

    @Test
    public void labelsTodayYesterdayAndOlderDays() {
        Context context = App.instance;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        // Stepping back a day through Calendar keeps yesterday at local midnight even across a
        // daylight-saving change.
        midnight.add(Calendar.DATE, -1);
        long yesterday = midnight.getTimeInMillis();

        List<Session> sessions = new ArrayList<>();
        // Expected labels: today's midnight gives today, the two times just before and at
        // yesterday's midnight give yesterday, and the last gives a plain dd.MM date.
        for (long time : new long[]{today, today - 1, yesterday, yesterday - 1}) {
            Session session = new Session();
            session.timeCreated = time;
            session.setListIntervals(Arrays.asList(800, 810));
            sessions.add(session);
        }
        SessionAdapter adapter = new SessionAdapter(context, sessions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            // A new holder is inflated for each position with view type 0, so no label carries
            // over from an earlier bind.
            SessionAdapter.HistoryViewHolder holder = adapter.inflateHolder(new FrameLayout(context), 0);
            adapter.bindHolder(holder, i);
            labels.add(holder.date.getText().toString());
        }
        assertEquals(Arrays.asList(context.getString(R.string.today), context.getString(R.string.yesterday),
                context.getString(R.string.yesterday), new SimpleDateFormat("dd.MM").format(yesterday - 1)), labels);
    }
}
