package net.pellara;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import net.pellara.activities.MainActivity;
import net.pellara.demo.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests that start from the main screen and open its drawer pages.
 */
public abstract class MainScreenTestBase extends RobolectricTestBase {

    protected ActivityController<MainActivity> controller;

    /** Drops a storage singleton, so its next getInstance reads what the preferences hold. */
    protected static void forget(Class<?> storage) {
        ReflectionHelpers.setStaticField(storage, "instance", null);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        return controller.get();
    }

    /** Opens the drawer with the home button, taps the entry and returns the page it shows. */
    protected Fragment open(int menuId) {
        MainActivity activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.drawer.isMenuVisible());
        ((NavigationView) activity.findViewById(R.id.nav)).getMenu().performIdentifierAction(menuId, 0);
        idle(500);
        assertFalse(activity.drawer.isMenuVisible());
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
