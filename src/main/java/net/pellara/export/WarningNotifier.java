/*
 * Checks a session tracker's heart-rate and stress statistics against stored limits and raises
 * alerts when they are exceeded. A check only runs when warnings are enabled, there are more than
 * 30 intervals, and quality is above 60. Any limit outside its range triggers sound and vibration
 * on every check. Each kind of notification is throttled to at most one per 60 seconds. The
 * throttle timestamps are static, so all instances share them. The sound loads asynchronously, and
 * sound stays off until loading finishes.
 */
package net.pellara.export;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.demo.R;
import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;
import net.pellara.storages.SettingsStorage;
import net.pellara.storages.WarningLimitStorage;

public class WarningNotifier {
    /**
     * Holds the wall-clock millis of the last notification of this kind; 0 lets the first warning
     * notify at once.
     */
    private static long lastHrLowWarningTime = 0;
    private static long lastHrHighWarningTime = 0;
    private static long lastAvhrLowWarningTime = 0;
    private static long lastAvhrHighWarningTime = 0;
    private static long lastSiHighWarningTime = 0;
    private Context context;
    private SessionType sessionType;
    /**
     * Set by the load callback; until then playSoundAndVibrate plays no sound.
     */
    private boolean soundLoaded = false;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private int warningSoundId;

    public WarningNotifier(Context context, SessionType sessionType) {
        this.context = context;
        this.sessionType = sessionType;
        loadSound();
    }

    private void loadSound() {
        // The pool plays at most one stream at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });
        warningSoundId = soundPool.load(context, R.raw.warning, 1);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void notifyWarning(String message) {
        if (SettingsStorage.getInstance(context).isWarningNotification()) {
            Class cls = MainActivity.class;

            // For CONTINUOUS sessions, tapping the notification opens SessionHolterActivity; for
            // any other type it opens MainActivity.
            if (sessionType.equals(SessionType.CONTINUOUS))
                cls = SessionHolterActivity.class;

            NotificationHelper.showNotification(context, cls, message);
        }
    }

    private void playSoundAndVibrate() {
        if (SettingsStorage.getInstance(context).isWarningSound() && soundLoaded) {

            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The warning follows the current media volume: a level of 5 out of a maximum of 15
            // plays at about 0.33.
            float volume = actualVolume / maxVolume;
            soundPool.play(warningSoundId, volume, volume, 1, 0, 1f);
        }

        if (SettingsStorage.getInstance(context).isWarningVibration()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        }
    }

    public void checkWarnings(SessionTracker tracker) {
        WarningLimitStorage storage = WarningLimitStorage.getInstance(context);

        // Each check is skipped unless warnings are enabled, more than 30 intervals exist and
        // quality exceeds 60.
        if (!SettingsStorage.getInstance(context).isUseWarning() || tracker.stats.getIntervals().size() <= 30 || tracker.quality <= 60)
            return;

        int hr = tracker.stats.getHeartRate();
        // Readings of 20 or below are ignored. A reading outside the limits always sounds an
        // alert, but the notifications below fire only if 60 seconds have passed since the last
        // one of the same kind.
        if (hr > 20 && (hr < storage.getHrLow() || hr > storage.getHrHigh())) {
            playSoundAndVibrate();
            if (hr < storage.getHrLow() && (System.currentTimeMillis() - lastHrLowWarningTime > 60000)) {
                notifyWarning(context.getString(R.string.warnings_1) + " " + storage.getHrLow() + context.getString(R.string.ud_min));
                lastHrLowWarningTime = System.currentTimeMillis();
            }
            if (hr > storage.getHrHigh() && (System.currentTimeMillis() - lastHrHighWarningTime > 60000)) {
                notifyWarning(context.getString(R.string.warnings_2) + " " + storage.getHrHigh() + context.getString(R.string.ud_min));
                lastHrHighWarningTime = System.currentTimeMillis();
            }
        }

        int avhr = tracker.stats.getHeartRateStats().getAverage();
        double si = tracker.stats.getStressIndex();
        // If both this block and the heart-rate block trigger, playSoundAndVibrate runs twice in
        // one check.
        if (si > storage.getSiHigh() || avhr < storage.getAvhrLow() || avhr > storage.getAvhrHigh()) {
            playSoundAndVibrate();
            if (si > storage.getSiHigh() && (System.currentTimeMillis() - lastSiHighWarningTime > 60000)) {
                notifyWarning(context.getString(R.string.warnings_5) + " " + storage.getSiHigh() + context.getString(R.string.ed));
                lastSiHighWarningTime = System.currentTimeMillis();
            }
            if (avhr < storage.getAvhrLow() && (System.currentTimeMillis() - lastAvhrLowWarningTime > 60000)) {
                notifyWarning(context.getString(R.string.warnings_3) + " " + storage.getAvhrLow() + context.getString(R.string.ud_min));
                lastAvhrLowWarningTime = System.currentTimeMillis();
            }
            if (avhr > storage.getAvhrHigh() && (System.currentTimeMillis() - lastAvhrHighWarningTime > 60000)) {
                notifyWarning(context.getString(R.string.warnings_4) + " " + storage.getAvhrHigh() + context.getString(R.string.ud_min));
                lastAvhrHighWarningTime = System.currentTimeMillis();
            }
        }
    }
}
