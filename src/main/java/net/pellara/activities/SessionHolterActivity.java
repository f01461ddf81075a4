/*
 * Drives one continuous recording from sensor samples to a saved session and its overview. Samples
 * go from the chosen sensor through the IntervalCollector, which reports beats and misses back to
 * this activity. Each beat is added to recording.stats with its time since start, and the stats'
 * accepted interval range is fed back to the collector with every sample. A one-second ticker
 * advances duration and quality and runs the warnings. After saving or loading, showOverview keeps
 * the full recording in whole, so the range listener can swap recording for a slice of it and back
 * again.
 */
package net.pellara.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.toast.ToastMaker;
import net.pellara.Analytics;
import net.pellara.IntervalCollector;
import net.pellara.demo.R;
import net.pellara.dialogs.SessionStartDialog;
import net.pellara.export.WarningNotifier;
import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.sensors.Sensor;
import net.pellara.sensors.SensorListener;
import net.pellara.sensors.ble.BleSensor;
import net.pellara.sensors.ir.IrPulseSensor;
import net.pellara.sensors.light.LightSensor;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.SessionHolterView;
import net.pellara.views.charts.CardiointervalogramOverviewHolter;

/**
 * Continuous (workout) recording. Without extras it records from the stored data source until the
 * user stops it, then saves a CONTINUOUS session; with the "id" extra it shows that stored session.
 * The view reads recording (duration in seconds and stats) and session.
 */
public class SessionHolterActivity extends AppCompatActivity {

    public SessionTracker recording;
    public Session session;
    /** The whole recording, while recording may hold only the range picked on the overview. */
    private SessionTracker whole;
    SessionHolterView view;
    Sensor sensor;
    Timer timer = new Timer();
    TimerTask ticker;
    IntervalCollector pulseProcessor;
    PowerManager.WakeLock wakeLock;
    WarningNotifier warningNotifier;
    SessionStartDialog startDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts at zero duration with the stored data source; when the "id" extra is present, the
        // branch below replaces it with the stored session's tracker.
        recording = new SessionTracker(0, SessionType.CONTINUOUS.getCode(),
                SettingsStorage.getInstance(this).getDataSource());
        view = new SessionHolterView(this);
        setContentView(view);

        // Both bounds set: the indicators show that range of intervals; otherwise the whole.
        view.overviewChart.setRangeCallback(new CardiointervalogramOverviewHolter.RangeListener() {
            @Override
            public void onRangeSelected(int start, int end) {
                // Resetting to whole first means that a range with either bound at -1 shows the
                // full recording again.
                recording = whole;
                if (start > -1 && end > -1) {
                    List<Integer> values = whole.stats.getIntervals();
                    List<Long> times = whole.stats.getIntervalTimes();
                    // Duration in whole seconds between the start and end beats, both timed in ms
                    // since start; for example, times 2000 and 62500 give 60. It reads
                    // session.source, which both paths that call showOverview set first.
                    recording = new SessionTracker((int) ((times.get(end) - times.get(start)) / 1000),
                            SessionType.CONTINUOUS.getCode(), session.source);
                    // end is inclusive, and the slice keeps the original times, so recording.stats
                    // analyses only the picked beats.
                    for (int i = start; i <= end; i++) {
                        recording.stats.addInterval(values.get(i), times.get(i));
                    }
                }
                view.updateIndicators();
            }
        });

        if (getIntent().hasExtra("id")) {
            session = Session.get(getIntent().getLongExtra("id", 0));
            recording = new SessionTracker(session.duration, SessionType.CONTINUOUS.getCode(), session.source);
            recording.setStartTime(session.timeCreated);
            List<Integer> values = session.getListIntervals();
            List<Long> times = session.getListIntervalsTime();
            // values and times are read in step by index, so the stored lists must be the same
            // length; re-adding each beat rebuilds the analysis.
            for (int i = 0; i < values.size(); i++) {
                recording.stats.addInterval(values.get(i), times.get(i));
            }
            // A stored session skips sensing and goes straight to the overview.
            showOverview();
        }
    }

    /**
     * Called by the view when the start button's countdown ends: starts the sensor of the stored
     * data source and the one-second ticker.
     */
    public void startSensing() {
        // Codes 1 and 2 select BLE and IR; 0 and any unknown code fall back to the light sensor,
        // which draws into the view's surface container.
        switch (SettingsStorage.getInstance(this).getDataSource()) {
            case 0:
            default:
                sensor = new LightSensor(this, sensorListener, view.getLightSurfaceContainer());
                startDialog = new SessionStartDialog(this, R.string.found_puls1);
                break;
            case 1:
                sensor = new BleSensor(this, sensorListener);
                startDialog = new SessionStartDialog(this, R.string.connection_to_sensor);
                break;
            case 2:
                sensor = new IrPulseSensor(this, sensorListener);
                startDialog = new SessionStartDialog(this, R.string.place_your_finger_on_sensor);
                break;
        }

        // The dialog stays up until the first beat arrives or stopSensing dismisses it.
        startDialog.show();
        warningNotifier = new WarningNotifier(this, SessionType.CONTINUOUS);
        sensor.start();
        // FULL_WAKE_LOCK keeps the screen on for the whole recording; stopSensing releases it.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        wakeLock.acquire();
        // Beats are timed from here.
        recording.start(System.currentTimeMillis());
        pulseProcessor = new IntervalCollector(pulseListener);
        ticker = new TimerTask() {
            @Override
            public void run() {
                // duration is the elapsed time; quality counts the same ticks for the warnings.
                recording.duration += 1;
                recording.quality += 1;
                view.refresh();
                warningNotifier.checkWarnings(recording);
            }
        };
        // The first tick comes one second after start and then every second, on the Timer's thread
        // rather than the UI thread.
        timer.schedule(ticker, 1000, 1000);
    }

    /**
     * Called by the view after the user confirms stop: saves the recording and shows its overview,
     * or, with no interval at all, warns and starts over.
     */
    public void finishSession() {
        // Sensor and ticker stop first, so nothing is added to recording while it is stopped and
        // saved.
        stopSensing();
        recording.stop();
        // A recording with no beat is never saved; recreate restarts the activity from its initial
        // state.
        if (recording.stats.getIntervalCount() < 1) {
            ToastMaker.warning(this, getString(R.string.error_not_rr)).show();
            recreate();
        } else {
            // The daily session count grows only when a session is actually saved.
            SettingsStorage.getInstance(this).incCountSessionToday();
            session = recording.saveSession();
            showOverview();
        }
    }

    /** Replaces the live panel with the overview, indicators and note of session. */
    private void showOverview() {
        // whole keeps the full recording, so later range picks can build slices from it and return
        // to it.
        whole = recording;
        view.hideSession();
        view.showOverview();
        view.populateOverview();
        view.updateIndicators();
        view.updateNote();
    }

    private void stopSensing() {
        // Each part is checked for null because onPause and onDestroy also call this, possibly
        // before startSensing has ever run.
        if (sensor != null && sensor.isAvailable()) {
            sensor.stop();
        }
        if (ticker != null) {
            ticker.cancel();
        }
        if (startDialog != null) {
            startDialog.dismiss();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    SensorListener sensorListener = new SensorListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSampleReceived(short value) {
            // The accepted range is recomputed from recording.stats on every sample, so it follows
            // each added beat and each reported miss.
            pulseProcessor.onSample(value, recording.stats.getIntervalCount(), recording.stats.getMinInterval(),
                    recording.stats.getMaxInterval());
        }

        @Override
        public void onStatusChanged(final int status) {
            // status is a string resource id, shown once more than 15 ticks have been counted.
            if (recording.quality > 15) {
                // Sensor callbacks may arrive off the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastMaker.info(SessionHolterActivity.this, getString(status), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onErrorReceived(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDialog.dismiss();
                    ToastMaker.error(SessionHolterActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
            // Opening MainActivity and finishing leads to onPause and onDestroy, which stop the
            // sensor and the Timer.
            startActivity(new Intent(SessionHolterActivity.this, MainActivity.class));
            finish();
        }
    };

    IntervalCollector.IntervalListener pulseListener = new IntervalCollector.IntervalListener() {
        @Override
        public void onBeat(int interval) {
            // Milliseconds since start; this is both the stored interval time and the pulsogram
            // point's x.
            long time = System.currentTimeMillis() - recording.getStartTime();
            recording.stats.addInterval(interval, time);
            view.appendCigInterval(interval);
            // The pulse of this beat alone, truncated: an interval of 800 ms gives 75.
            view.addPulsogramPoint(60000 / interval, time);
            view.refreshStartButton();
            if (recording.stats.getIntervalCount() == 1) {
                startDialog.dismiss();
            }
        }

        @Override
        public void onMiss(int index) {
            // Both view calls remove the entry at index.
            recording.stats.addMissedInterval(index);
            view.removeCigInterval(index);
            view.removePulsogramPoint(index);
        }
    };

    @Override
    public void onPause() {
        stopSensing();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopSensing();
        // The Timer is cancelled only here, because a cancelled Timer accepts no new task and
        // startSensing may schedule again after a pause.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Analytics.sendScreenView(this, SessionHolterActivity.class.getSimpleName());
        super.onStart();
    }
}
