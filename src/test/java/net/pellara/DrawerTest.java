/*
 * Drives the main screen's navigation drawer through the helpers of MainScreenTestBase. Each test
 * starts with the required permissions granted and the launches made during startup cleared, so
 * getNextStartedActivity returns only what the drawer entries start. The first test checks which
 * entries swap the page in the content frame and which start other activities. The second walks
 * the back button through closing the drawer, the exit warning and leaving, with the timing taken
 * from the wall clock.
 */
package net.pellara;

import android.content.Intent;

import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.demo.R;
import net.pellara.fragments.DynamicsFragment;
import net.pellara.fragments.HelpFragment;
import net.pellara.fragments.HistoryFragment;
import net.pellara.fragments.OtherAppsFragment;
import net.pellara.fragments.SessionController;
import net.pellara.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends MainScreenTestBase {

    private MainActivity activity;

    @Before
    public void startMain() {
        shadowOf(App.instance).grantPermissions(Permissions.requiredPermissions);
        activity = start();
        // Startup launches an activity of its own; clearing it keeps that launch from being taken
        // for one started by a drawer entry.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void eachEntryOpensItsPage() {
        // ids and pages are parallel arrays: entry i must show pages[i]. Home comes last, so the
        // session page is shown again afterwards.
        int[] ids = {R.id.menu_dynamics, R.id.menu_history, R.id.menu_settings, R.id.menu_other_apps,
                R.id.menu_help, R.id.menu_home};
        Class<?>[] pages = {DynamicsFragment.class, HistoryFragment.class, SettingsFragment.class,
                OtherAppsFragment.class, HelpFragment.class, SessionController.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(pages[i], open(ids[i]).getClass());
        }
        // These two entries leave the page alone and start activities instead.
        open(R.id.menu_workout);
        assertEquals(SessionHolterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(R.id.menu_full_version);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=net.pellara", store.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnASecondPressWithinASecond() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // With the drawer open, Back only closes it and shows no warning.
        activity.onBackPressed();
        assertFalse(activity.drawer.isMenuVisible());
        assertNull(ShadowToast.getLatestToast());

        // With the drawer closed, the first press only warns.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.on_back_press), ShadowToast.getTextOfLatestToast());
        // The app reads the wall clock.
        Thread.sleep(1100);
        // More than a second after the warning, a press counts as a first press again: it shows a
        // second toast and does not finish.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // Within a second of that warning, the press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
