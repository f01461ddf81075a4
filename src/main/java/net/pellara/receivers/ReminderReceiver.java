/*
 * Drives a daily reminder. scheduleReminder sets a one-shot wake-up alarm for the hour and minute
 * stored in settings. Each delivery to onReceive shows a notification, plays a sound scaled to the
 * music stream volume and arms the next alarm one day later. Both methods build the same broadcast
 * PendingIntent (request code 0, no flags), so arming an alarm replaces any one still pending.
 * When reminders are off, scheduleReminder does nothing and onReceive neither notifies nor
 * reschedules.
 */
package net.pellara.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.Calendar;

import net.pellara.activities.MainActivity;
import net.pellara.demo.R;
import net.pellara.export.NotificationHelper;
import net.pellara.storages.SettingsStorage;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Written by onReceive before the load listener is attached; the listener plays this id rather
     * than the sampleId it is handed.
     */
    int soundId = 0;

    public static void scheduleReminder(Context context) {
        if (SettingsStorage.getInstance(context).isUseReminder()) {
            Intent alarm = new Intent(context, ReminderReceiver.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                alarm.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent exec = PendingIntent.getBroadcast(context, 0, alarm, 0);

            // Starts from the current date and time and overwrites only second, minute and hour,
            // so the target is today at the configured time.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, SettingsStorage.getInstance(context).getMinReminder());
            cal.set(Calendar.HOUR_OF_DAY, SettingsStorage.getInstance(context).getHourReminder());

            long interval = AlarmManager.INTERVAL_DAY;
            // Removes any alarm already set for this same PendingIntent before a new one is set.
            manager.cancel(exec);

            Calendar now = Calendar.getInstance();
            long at = cal.getTimeInMillis();
            // A time already passed today moves to tomorrow: with a setting of 08:00 and the clock
            // at 09:30, the alarm fires at 08:00 the next day.
            if (at <= now.getTimeInMillis()) {
                at += interval;

            }

            // Picks the alarm call by API level: setExactAndAllowWhileIdle from M on, setExact
            // from KITKAT, and plain set before that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, at, exec);

                } else
                    manager.set(AlarmManager.RTC_WAKEUP, at, exec);
            } else
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, exec);

        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!SettingsStorage.getInstance(context).isUseReminder()) abortBroadcast();
        else {
            NotificationHelper.showNotification(context, MainActivity.class, context.getString(R.string.reminder));

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The ratio volume/maxVolume becomes the playback level on both channels: volume 5 of
            // a maximum 15 plays at about 0.33.
            final float volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            final float maxVolume = (float) audio
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // The pool plays one stream at a time; the sound plays only once loading completes,
            // through the listener below.
            SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = sp.load(context, R.raw.warning, 1);

            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundPool.play(soundId, volume / maxVolume, volume / maxVolume, 1, 0, 1);
                }
            });

            // These alarms fire once, so each delivery arms the next one exactly one day after the
            // current time, using the same intent and flags as scheduleReminder.
            Intent alarm = new Intent(context, ReminderReceiver.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                alarm.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }

            PendingIntent exec = PendingIntent.getBroadcast(context, 0, alarm, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, exec);

                } else
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, exec);
            } else
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, exec);

        }
    }
}
