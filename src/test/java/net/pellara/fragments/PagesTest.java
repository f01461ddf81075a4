/*
 * Checks two pages of the main screen: the help page, whose six headings each open and close their
 * section above a parameter table, and the other-apps page, whose full-version button opens a
 * store page.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.pellara.MainScreenTestBase;
import net.pellara.demo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends MainScreenTestBase {

    @Test
    public void helpSectionsOpenAndCloseAboveTheParameterTable() {
        start();
        View page = open(R.id.menu_help).getView();
        int[] headings = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
        int[] sections = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6};
        // Headings and sections pair by index; a first click must show the section and a second
        // must hide it with GONE, not INVISIBLE.
        for (int i = 0; i < 6; i++) {
            page.findViewById(headings[i]).performClick();
            assertEquals(View.VISIBLE, page.findViewById(sections[i]).getVisibility());
            page.findViewById(headings[i]).performClick();
            assertEquals(View.GONE, page.findViewById(sections[i]).getVisibility());
        }

        TableLayout table = page.findViewById(R.id.table);
        // 21 rows: the first holds the hr and fizio_inter_1 strings, the last fizio_inter_17.
        assertEquals(21, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        assertEquals(page.getContext().getString(R.string.hr), ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(page.getContext().getString(R.string.fizio_inter_1), ((TextView) first.getChildAt(1)).getText().toString());
        TableRow last = (TableRow) table.getChildAt(20);
        assertEquals(page.getContext().getString(R.string.fizio_inter_17), ((TextView) last.getChildAt(1)).getText().toString());
    }

    @Test
    public void otherAppsOpensTheFullVersionsStorePage() {
        start();
        View page = open(R.id.menu_other_apps).getView();
        // Clearing started activities first makes the next one read come from the button click.
        shadowOf(controller.get()).clearNextStartedActivities();
        page.findViewById(R.id.other_apps_full_version).performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data is the store's web address for the package, compared as a whole string.
        assertEquals("http://play.google.com/store/apps/details?id=net.pellara", store.getDataString());
    }
}
