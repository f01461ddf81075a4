/*
 * Checks the history page: with no sessions a toast reports it is empty, and with sessions each
 * row shows when it was taken, a value with its unit and a chart of its intervals, newest first.
 * Tapping a row starts the screen for its type. A general session opened from the history must
 * show the same results as when it was first opened.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.pellara.RobolectricTestBase;
import net.pellara.StoredSessions;
import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.demo.R;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.views.charts.CardiointervalogramList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static net.pellara.activities.SessionGeneralActivityTest.assertBothTabsFilled;
import static net.pellara.activities.SessionGeneralActivityTest.open;
import static net.pellara.activities.SessionGeneralActivityTest.resultTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryFragmentTest extends RobolectricTestBase {

    /** Opens the drawer and picks an entry, as a user does. */
    static void pick(MainActivity main, int item) {
        // Toggles the drawer, runs the menu action by id, then processes 500 ms of queued
        // main-thread work so the new page is in place.
        main.drawer.toggleMenu();
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(item, 0);
        idle(500);
    }

    static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // The row's centre is in the list's coordinates, since a row's left and top are relative
        // to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and, 50 ms later, an up at the same spot go through the RecyclerView, so the
        // list's own touch handling picks the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheSessionsAndOpensThem() throws Exception {
        MainActivity main = StoredSessions.shown(Robolectric.buildActivity(MainActivity.class).setup().get());
        pick(main, R.id.menu_history);
        assertEquals(main.getString(R.string.pusto), ShadowToast.getTextOfLatestToast());

        long now = System.currentTimeMillis();
        Session general = StoredSessions.save(SessionType.GENERAL, now - 60000, 150, 800, 40);
        // The screen a measurement ends on, to compare with the one the history opens.
        SessionGeneralActivity first = open(general.getId());
        Session continuous = StoredSessions.save(SessionType.CONTINUOUS, now, 200, 600, 20);
        pick(main, R.id.menu_history);

        RecyclerView list = main.findViewById(R.id.list_history);
        // Newest first: the continuous session saved now sits above the general one saved a minute
        // earlier.
        assertEquals(2, list.getChildCount());
        View top = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals(main.getString(R.string.today), text(top, R.id.when));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), text(top, R.id.time));
        // A continuous row shows minutes instead of a pulse: 200 intervals of 600 ms make 120000
        // ms, that is 2.
        assertEquals("2", text(top, R.id.value).trim());
        assertEquals(main.getString(R.string.min), text(top, R.id.symbol));
        // One chart entry per interval: 200 here, 150 for the general session.
        assertEquals(200, ((CardiointervalogramList) top.findViewById(R.id.chart)).getData().getEntryCount());
        assertEquals(String.valueOf(general.pulse), text(second, R.id.value).trim());
        assertEquals(main.getString(R.string.ud_min), text(second, R.id.symbol));
        assertEquals(150, ((CardiointervalogramList) second.findViewById(R.id.chart)).getData().getEntryCount());

        // Clearing started activities first makes the next one read come from the tap.
        shadowOf(main).clearNextStartedActivities();
        tap(top);
        Intent holter = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionHolterActivity.class.getName(), holter.getComponent().getClassName());
        // The session id travels as a long extra named id; -1 would mean it was absent.
        assertEquals(continuous.getId().longValue(), holter.getLongExtra("id", -1));

        tap(second);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionGeneralActivity.class.getName(), result.getComponent().getClassName());
        // The id from the tap's intent is opened the same way as the first screen, so both can be
        // compared field by field.
        SessionGeneralActivity again = open(result.getLongExtra("id", -1));
        assertBothTabsFilled(again);
        assertEquals(resultTab(first).stressText.getText(), resultTab(again).stressText.getText());
        assertEquals(resultTab(first).conclusionText.getText(), resultTab(again).conclusionText.getText());
        assertEquals(first.intervals.getStressIndex(), again.intervals.getStressIndex());
        assertEquals(first.intervals.getEnergy(), again.intervals.getEnergy());
        // The interval lists must match in full, value by value.
        assertTrue(again.intervals.getIntervals().equals(first.intervals.getIntervals()));
    }
}
