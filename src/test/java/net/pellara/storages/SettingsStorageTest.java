/*
 * Checks that today's session count survives reloading the settings from shared preferences, and
 * that it starts again from zero when the stored date is another day.
 */
package net.pellara.storages;

import android.content.Context;

import net.pellara.App;
import net.pellara.RobolectricTestBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class SettingsStorageTest extends RobolectricTestBase {

    /**
     * Serves both as the preferences file name and as the key under which the settings are stored
     * as JSON.
     */
    private static final String NAME = "net.pellara.demo_SettingsStorage";

    /** Drops the process-wide instance, so the next one is read from the preferences. */
    private static void forgetSettings() {
        ReflectionHelpers.setStaticField(SettingsStorage.class, "instance", null);
    }

    @Test
    public void countsTodaysSessionsAndStartsAgainOnAnotherDay() throws Exception {
        Context context = App.instance;
        SettingsStorage settings = SettingsStorage.getInstance(context);
        assertEquals(0, settings.getCountSessionToday());
        settings.incCountSessionToday();
        settings.incCountSessionToday();
        assertEquals(2, settings.getCountSessionToday());
        forgetSettings();
        // Reading 2 after the cached instance is dropped shows that the increments were written to
        // the preferences.
        assertEquals(2, SettingsStorage.getInstance(context).getCountSessionToday());

        // A count kept from another day is not today's, and the next session starts it again.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString(NAME, "{\"dateToday\":\"01.01.2000\",\"countSessionToday\":2}").commit();
        // Without this, getInstance would keep returning the cached instance and would not see the
        // JSON just written.
        forgetSettings();
        settings = SettingsStorage.getInstance(context);
        assertEquals(0, settings.getCountSessionToday());
        settings.incCountSessionToday();
        // The result is 1, not 3, because the increment started from 0 rather than from the stored
        // 2.
        assertEquals(1, settings.getCountSessionToday());
    }
}
