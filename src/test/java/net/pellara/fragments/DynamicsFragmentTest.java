/*
 * Checks the dynamics page of the main screen: with no sessions it shows the no-data text, and
 * once general sessions exist it shows one card per measure with average, minimum and maximum and
 * one chart point per session. The range spans two weeks. The previous button steps back a range
 * and the end date can be picked, each time reloading the sessions before the loading view hides.
 */
package net.pellara.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pellara.RobolectricTestBase;
import net.pellara.StoredSessions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import net.pellara.activities.MainActivity;
import net.pellara.demo.R;
import net.pellara.export.DateFormatter;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.views.charts.DynamicChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static net.pellara.fragments.HistoryFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DynamicsFragmentTest extends RobolectricTestBase {

    static DynamicsFragment openDynamics(MainActivity main) throws Exception {
        // The fragment is looked up after each pick and the loading view awaited, so its sessions
        // and views are read only once loaded.
        pick(main, R.id.menu_dynamics);
        final DynamicsFragment dynamics = (DynamicsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        StoredSessions.until(() -> !dynamics.dynamicsView.loadingView.isShown());
        return dynamics;
    }

    /** The average, minimum and maximum a card shows. */
    static String values(View card) {
        LinearLayout values = card.findViewById(R.id.llValues);
        // Children 0, 1 and 2 of llValues joined with single spaces, such as "72 60 85".
        return ((TextView) values.getChildAt(0)).getText() + " " + ((TextView) values.getChildAt(1)).getText()
                + " " + ((TextView) values.getChildAt(2)).getText();
    }

    @Test
    public void dynamicsShowTheGeneralSessionsOfTheChosenRange() throws Exception {
        MainActivity main = StoredSessions.shown(Robolectric.buildActivity(MainActivity.class).setup().get());
        DynamicsFragment dynamics = openDynamics(main);
        assertTrue(dynamics.dynamicsView.noDataText.isShown());
        assertFalse(dynamics.dynamicsView.contentLayout.isShown());

        long now = System.currentTimeMillis();
        Session slow = StoredSessions.save(SessionType.GENERAL, now - TimeUnit.DAYS.toMillis(3), 150, 1000, 40);
        Session fast = StoredSessions.save(SessionType.GENERAL, now, 150, 700, 40);
        // Left out: one older than 14 days, and a continuous one.
        Session old = StoredSessions.save(SessionType.GENERAL, now - TimeUnit.DAYS.toMillis(20), 150, 1300, 40);
        StoredSessions.save(SessionType.CONTINUOUS, now, 200, 400, 20);
        dynamics = openDynamics(main);

        assertFalse(dynamics.dynamicsView.noDataText.isShown());
        assertTrue(dynamics.dynamicsView.contentLayout.isShown());
        // Only the two general sessions within the range are loaded.
        assertEquals(2, dynamics.sessions.size());
        LinearLayout cards = dynamics.dynamicsView.contentLayout;
        assertEquals(5, cards.getChildCount());
        View heartRate = cards.getChildAt(1);
        assertEquals(main.getString(R.string.heart_rate), ((TextView) heartRate.findViewById(R.id.title)).getText().toString());
        // The average is integer division of the two pulses, so 60 and 85 would give 72; the
        // session saved with 1000 gives the minimum and the one saved with 700 the maximum.
        assertEquals((slow.pulse + fast.pulse) / 2 + " " + slow.pulse + " " + fast.pulse, values(heartRate));
        // The first card holds the same 120 for both sessions, so its average, minimum and maximum
        // coincide.
        assertEquals("120 120 120", values(cards.getChildAt(0)));
        assertEquals(2, ((DynamicChart) heartRate.findViewById(R.id.chart)).getData().getEntryCount());

        // The previous two weeks hold the older session alone.
        dynamics.dynamicsView.previousButton.performClick();
        // A final copy of the reference for the lambda below.
        final DynamicsFragment shown = dynamics;
        StoredSessions.until(() -> !shown.dynamicsView.loadingView.isShown());
        assertEquals(1, dynamics.sessions.size());
        // With one session the average, minimum and maximum are all its pulse.
        assertEquals(old.pulse + " " + old.pulse + " " + old.pulse, values(dynamics.dynamicsView.contentLayout.getChildAt(1)));

        // Picking tomorrow as the end spans all three general sessions.
        dynamics.dynamicsView.toButton.performClick();
        idle(100);
        // The date picker is a framework fragment, so it is found through getFragmentManager by
        // the library's tag.
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The day is chosen and then confirmed with the picker's OK button, which reloads the
        // sessions.
        picker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        StoredSessions.until(() -> !shown.dynamicsView.loadingView.isShown());
        assertEquals(3, dynamics.sessions.size());
        // The to button then shows the picked day in DateFormatter's day-month form.
        assertEquals(DateFormatter.formatDayMonth(tomorrow.getTimeInMillis()), dynamics.dynamicsView.toButton.getText().toString());
    }
}
