package net.pellara;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import net.pellara.activities.MainActivity;
import net.pellara.demo.R;
import net.pellara.storages.SettingsStorage;
import net.pellara.storages.WarningLimitStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests that start from the main screen. The settings and warning limits are
 * process-wide singletons that would outlive a test's fresh preferences; they are dropped before
 * and after each test, so no test sees another's.
 */
public abstract class MainScreenTestBase extends RobolectricTestBase {

    protected ActivityController<MainActivity> controller;

    @Before
    @After
    public void dropStorages() throws Exception {
        forget(SettingsStorage.class);
        forget(WarningLimitStorage.class);
    }

    /** Drops a storage singleton, so its next getInstance reads what the preferences hold. */
    protected static void forget(Class<?> storage) throws Exception {
        Field instance = storage.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
