package net.pellara.receivers;

import android.app.AlarmManager;
import android.content.Context;

import net.pellara.App;
import net.pellara.RobolectricTestBase;
import net.pellara.storages.SettingsStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderReceiverTest extends RobolectricTestBase {

    @Test
    public void schedulesTheNextReminderAtTheSetTime() {
        Context context = App.instance;
        SettingsStorage settings = SettingsStorage.getInstance(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long now = Calendar.getInstance().getTimeInMillis();
        // A time two hours ahead comes at its next occurrence, one two hours past a day later.
        for (long ahead : new long[]{2 * AlarmManager.INTERVAL_HOUR, -2 * AlarmManager.INTERVAL_HOUR}) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(now + ahead);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            settings.setHourReminder(at.get(Calendar.HOUR_OF_DAY));
            settings.setMinReminder(at.get(Calendar.MINUTE));
            ReminderReceiver.scheduleReminder(context);

            long expected = at.getTimeInMillis() + (ahead < 0 ? AlarmManager.INTERVAL_DAY : 0);
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(expected, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 999);
        }
    }
}
