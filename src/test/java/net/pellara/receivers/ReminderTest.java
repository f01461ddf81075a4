package net.pellara.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import net.pellara.App;
import net.pellara.MainScreenTestBase;
import net.pellara.activities.MainActivity;
import net.pellara.demo.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ReminderTest.LastSoundPool.class)
public class ReminderTest extends MainScreenTestBase {

    /** Robolectric's sound pool, which also keeps the last pool that loaded a sound. */
    @Implements(SoundPool.class)
    public static class LastSoundPool extends ShadowSoundPool {
        static SoundPool last;
        @RealObject
        SoundPool pool;

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            last = pool;
            return super.load(context, resId, priority);
        }
    }

    @Test
    public void remindsAtTheSetTimeThenADayLaterAndNotWhenOff() {
        MainActivity activity = start();
        View page = open(R.id.menu_settings).getView();
        page.findViewById(R.id.btn_choose_time).performClick();
        idle(500);
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        picker.getOnTimeSetListener().onTimeSet(picker, 21, 30, 0);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        alarms.fireAlarm(alarm);
        idle(100);
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.reminder), shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(LastSoundPool.last).notifyResourceLoaded(R.raw.warning, true);
        assertTrue(shadowOf(LastSoundPool.last).wasResourcePlayed(R.raw.warning));
        alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) < 60000);

        page.findViewById(R.id.switch_enable_reminders).performClick();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(100);
        assertEquals(1, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
