/*
 * Tests of the stored-session result screen, run under Robolectric. Each test saves a session
 * through StoredSessions.save, opens the activity with that session's id in the "id" extra, and
 * waits until the background load sets currentSession. It then reads the ResultFragment, found by
 * resultTab, and the AnalysisFragment held in activity.overview. The helpers text and cell read
 * the second and third child of a table row, and assertBothTabsFilled gathers the checks shared by
 * several tests. The note and delete tests fire options-menu items directly and read the session
 * back with Session.get to check what was stored.
 */
package net.pellara.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.pellara.RobolectricTestBase;
import net.pellara.StoredSessions;
import net.pellara.demo.R;
import net.pellara.export.DateFormatter;
import net.pellara.fragments.AnalysisFragment;
import net.pellara.fragments.ResultFragment;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.views.Row;
import net.pellara.views.TooltipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionGeneralActivityTest extends RobolectricTestBase {

    /**
     * Only builds the controller with the session id in the "id" extra and runs no lifecycle step,
     * so each caller picks how far to go: open runs setup, while
     * pagesMadeAfterTheSessionLoadedAreFilled runs create alone.
     */
    static ActivityController<SessionGeneralActivity> controller(long id) {
        return Robolectric.buildActivity(SessionGeneralActivity.class, new Intent().putExtra("id", id));
    }

    /** Opens the result screen of a stored session as SessionController and the history do. */
    public static SessionGeneralActivity open(long id) throws Exception {
        // The window is marked visible before waiting on the load, so the pager's pages exist when
        // the session arrives; pagesMadeAfterTheSessionLoadedAreFilled covers the reverse order.
        final SessionGeneralActivity activity = StoredSessions.shown(controller(id).setup().get());
        StoredSessions.until(() -> activity.currentSession != null);
        return activity;
    }

    /**
     * Returns the first ResultFragment the fragment manager holds, or null while the pager has
     * made no pages yet.
     */
    public static ResultFragment resultTab(SessionGeneralActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResultFragment) return (ResultFragment) f;
        }
        return null;
    }

    static String text(TableLayout table, int row) {
        // Each row is a LinearLayout whose child 1 is the value's TextView; any other row layout
        // fails the casts.
        return ((TextView) ((LinearLayout) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    /** The drawable of a row's cell, or 0 when the cell is not shown. */
    static int cell(TableLayout table, int row) {
        View cell = ((LinearLayout) table.getChildAt(row)).getChildAt(2);
        // getCreatedFromResId gives the drawable resource the cell's background was inflated from;
        // a hidden cell yields 0, which matches none of the three shapes and so fails
        // assertRowsFilled.
        return cell.isShown() ? shadowOf(cell.getBackground()).getCreatedFromResId() : 0;
    }

    /** Every row's value is filled and its cell shown, coloured by a limit band. */
    static void assertRowsFilled(TableLayout table) {
        for (int i = 0; i < table.getChildCount(); i++) {
            assertFalse(text(table, i).isEmpty());
            int bg = cell(table, i);
            assertTrue(bg == R.drawable.cell_shape1 || bg == R.drawable.cell_shape2 || bg == R.drawable.cell_shape3);
        }
    }

    /** Both tabs of the screen show the session: every text and row filled, every chart drawn. */
    public static void assertBothTabsFilled(SessionGeneralActivity activity) {
        ResultFragment result = resultTab(activity);
        Session session = activity.currentSession;
        // 150 intervals near 800 ms add up to about 120000 ms, which the screen shows as two
        // minutes; only sessions saved with that count and mean pass this check.
        assertEquals("02:00", result.timeText.getText().toString());
        assertEquals(DateFormatter.formatDateTime(session.timeCreated), result.dateText.getText().toString());
        for (TextView t : new TextView[]{result.bakText, result.stressText, result.bioenergyText, result.conclusionText,
                result.conclusionText1, result.conclusionText2, result.conclusionText3, result.conclusionText4,
                result.rhythmControlText}) {
            assertFalse(t.getText().toString().isEmpty());
        }
        // The first five rows of the regulatory table must hold a value, neither empty nor "--".
        for (int i = 0; i < 5; i++) {
            assertFalse(text(result.regSysTable, i).isEmpty());
            assertFalse(text(result.regSysTable, i).equals("--"));
        }
        AnalysisFragment analysis = activity.overview.analysisFragment;
        for (TableLayout t : new TableLayout[]{analysis.statisticalTable, analysis.geometricTable,
                analysis.spectralTable, analysis.otherTable}) {
            assertRowsFilled(t);
        }
        // The intervalogram holds one entry per stored interval, 150 for the sessions used here.
        assertEquals(session.getListIntervals().size(), analysis.cardioIntervalogram.getData().getEntryCount());
        assertTrue(analysis.spectrogram.getData().getEntryCount() > 10);
        assertEquals(3, analysis.powerRangesChart.getData().getEntryCount());
        assertTrue(analysis.histogram.getData().getEntryCount() > 0);
    }

    @Test
    public void resultScreenShowsTheStoredSession() throws Exception {
        // With meanMs 800 and spreadMs 40 the noise is 40 / 8 = 5, so each interval is 800 +
        // 40·sin(1.3·i) ± 5 ms.
        Session session = StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40);
        SessionGeneralActivity activity = open(session.getId());
        assertBothTabsFilled(activity);
        AnalysisFragment analysis = activity.overview.analysisFragment;
        // Non-digits are stripped before parsing. 60000 / 800 gives 75 beats per minute, and the
        // range 74 to 76 allows for the swing.
        int heartRate = Integer.parseInt(text(analysis.statisticalTable, 0).replaceAll("[^0-9]", ""));
        assertTrue("heart rate " + heartRate, heartRate >= 74 && heartRate <= 76);
        // A rate of about 75 falls in the first band; the 500 ms session in
        // resultTextsFollowTheBands gets cell_shape3 instead.
        assertEquals(R.drawable.cell_shape1, cell(analysis.statisticalTable, 0));
        assertEquals(activity.intervals.getStressIndex() + activity.getString(R.string.ed), text(analysis.geometricTable, 2));
        ResultFragment result = resultTab(activity);
        assertEquals(activity.getString(R.string.stress_3), result.stressText.getText().toString());
        assertFalse(result.noteCard.isShown());

        // A row held down explains itself in a tooltip; the release hides it.
        Row row = (Row) analysis.statisticalTable.getChildAt(0);
        // A down event with no release follows; the tooltip is looked for after 300 ms of looper
        // time, as the last child added to the content frame.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(300);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup tip = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(tip instanceof TooltipView && tip.isShown());
        assertEquals(row.title, ((TextView) tip.getChildAt(0)).getText().toString());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing detaches the tooltip from the content frame, so its parent becomes null.
        assertNull(tip.getParent());

        // Built with no "id" extra, the screen finishes at once and starts MainActivity.
        SessionGeneralActivity noId = Robolectric.buildActivity(SessionGeneralActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(noId).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fires the note menu item without a menu and returns the newest dialog ShadowDialog has seen.
     */
    static AlertDialog openNoteDialog(SessionGeneralActivity activity) {
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_note)));
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void noteIsAddedChangedAndRemoved() throws Exception {
        Session session = StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40);
        SessionGeneralActivity activity = open(session.getId());
        ResultFragment result = resultTab(activity);

        AlertDialog dialog = openNoteDialog(activity);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("after a run");
        // In this dialog the negative button stores the typed text, and the neutral button clears
        // the note.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(result.noteCard.isShown());
        assertEquals("after a run", result.noteText.getText().toString());
        // Session.get reads the session again by id, so this checks the stored note and not only
        // the card.
        assertEquals("after a run", Session.get(session.getId()).note);

        dialog = openNoteDialog(activity);
        EditText field = dialog.findViewById(R.id.edittext);
        // Reopening the dialog fills the field with the current note.
        assertEquals("after a run", field.getText().toString());
        field.setText("rested");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("rested", result.noteText.getText().toString());
        assertEquals("rested", Session.get(session.getId()).note);

        openNoteDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertFalse(result.noteCard.isShown());
        // A cleared note is stored as an empty string, not as null.
        assertEquals("", Session.get(session.getId()).note);
    }

    @Test
    public void deleteRemovesTheSessionAndLeavesTheScreen() throws Exception {
        Session session = StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40);
        SessionGeneralActivity activity = open(session.getId());
        // Deletion and finish happen inside onOptionsItemSelected itself, since the checks follow
        // with no idle.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete)));
        assertNull(Session.get(session.getId()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultTextsFollowTheBands() throws Exception {
        // A fast, rigid rhythm: high heart rate and stress index, little energy and adaptation.
        SessionGeneralActivity tense = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 500, 2).getId());
        // With spreadMs 2 the noise is 2 / 8 = 0, so intervals stay within 498 to 502 ms, about
        // 120 beats per minute with almost no variation.
        ResultFragment result = resultTab(tense);
        assertEquals(tense.getString(R.string.stress_7), result.stressText.getText().toString());
        assertEquals(tense.getString(R.string.be_bar_300), result.bioenergyText.getText().toString());
        assertEquals(tense.getString(R.string.ksh_bar_33), result.bakText.getText().toString());
        assertEquals(tense.getString(R.string.zagkrzakl_1_3), result.conclusionText1.getText().toString());
        assertEquals(tense.getString(R.string.zagkrzakl_5_1), result.conclusionText4.getText().toString());
        assertEquals(tense.getString(R.string.centr_uprav_ritm2), result.rhythmControlText.getText().toString());
        assertTrue(text(result.regSysTable, 1).contains("rigid"));
        assertEquals(R.drawable.cell_shape3, cell(tense.overview.analysisFragment.statisticalTable, 0));
        // Two texts joined by a blank line: one for the fast rate, one for the rigid rhythm.
        assertEquals(tense.getString(R.string.HRdisorder1) + "\n\n" + tense.getString(R.string.HRdisorder3),
                result.hrDisorderText.getText().toString());
        assertTrue(result.hrDisorderText.getText().toString().contains("rigid"));

        // A slow, very variable rhythm: the other ends of the same bands.
        SessionGeneralActivity loose = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 1300, 400).getId());
        // Mean 1300, spread 400 and noise 50 give intervals of roughly 850 to 1750 ms, about 46
        // beats per minute with wide variation.
        result = resultTab(loose);
        assertEquals(loose.getString(R.string.stress_1), result.stressText.getText().toString());
        assertEquals(loose.getString(R.string.be_bar_6000), result.bioenergyText.getText().toString());
        assertEquals(loose.getString(R.string.ksh_bar_66_100), result.bakText.getText().toString());
        assertEquals(loose.getString(R.string.zagkrzakl_1_1), result.conclusionText1.getText().toString());
        assertEquals(loose.getString(R.string.zagkrzakl_5_5), result.conclusionText4.getText().toString());
        assertEquals(loose.getString(R.string.centr_uprav_ritm1), result.rhythmControlText.getText().toString());
        assertTrue(text(result.regSysTable, 1).contains("irregular"));
        assertTrue(result.hrDisorderText.getText().toString().endsWith(loose.getString(R.string.HRdisorder4)));
        assertTrue(result.hrDisorderText.getText().toString().contains("irregular"));

        // A normal rate, rigid: the second state's text alone, written afresh by a second refresh.
        SessionGeneralActivity rigid = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 2).getId());
        // Intervals of 798 to 802 ms give a normal rate with a rigid rhythm. The second refresh
        // must replace the disorder text rather than add to it, so only HRdisorder3 remains.
        rigid.overview.refreshAll();
        idle(100);
        assertEquals(rigid.getString(R.string.HRdisorder3), resultTab(rigid).hrDisorderText.getText().toString());

        // A stress index between 200 and 500 has the third stress conclusion.
        SessionGeneralActivity strained = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 20).getId());
        // The stress index is first checked to lie in the band, so the conclusion check below
        // tests that band alone.
        assertTrue(strained.intervals.getStressIndex() >= 200 && strained.intervals.getStressIndex() < 500);
        assertEquals(strained.getString(R.string.zagkrzakl_4_3), resultTab(strained).conclusionText3.getText().toString());
    }

    @Test
    public void pagesMadeAfterTheSessionLoadedAreFilled() throws Exception {
        Session session = StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40);
        // Only create runs: the window is neither started nor shown, so the pager makes no page.
        ActivityController<SessionGeneralActivity> controller = controller(session.getId()).create();
        final SessionGeneralActivity activity = controller.get();
        // The load finishes before the window is shown, so the pager has made no page yet.
        idle(100);
        StoredSessions.until(() -> activity.currentSession != null);
        assertNull(activity.overview.analysisFragment);
        assertNull(resultTab(activity));
        // Starting, resuming and showing the window only now lets the pager make pages, which must
        // fill themselves from the session already loaded.
        StoredSessions.shown(controller.start().resume().visible().get());
        assertNotNull(activity.overview.analysisFragment);
        assertBothTabsFilled(activity);
    }
}
