/*
 * Runs one timed pulse-measuring session. startSession picks a sensor from the stored data source,
 * starts it, holds a screen wake lock and schedules a one-second ticker on a shared Timer. Sensor
 * samples pass through sensorListener into an IntervalCollector, and its pulseListener callbacks
 * record beat intervals in session.stats and in the chart view. The ticker counts seconds in
 * session.quality and calls finishSession once that count passes session.duration. finishSession
 * then either recreates the activity when no interval was caught, or saves the session and opens
 * its summary. onCreateView must run before startSession, because it creates the session, view,
 * saving dialog and warning notifier that the rest reads.
 */
package net.pellara.fragments;

import app.ui.toast.ToastMaker;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.pellara.IntervalCollector;
import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.demo.R;
import net.pellara.dialogs.SessionStartDialog;
import net.pellara.export.WarningNotifier;
import net.pellara.models.SessionTracker;
import net.pellara.models.SessionType;
import net.pellara.sensors.Sensor;
import net.pellara.sensors.SensorListener;
import net.pellara.sensors.ble.BleSensor;
import net.pellara.sensors.ir.IrPulseSensor;
import net.pellara.sensors.light.LightSensor;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.SessionFragmentView;

public class SessionController extends Fragment {
    SessionFragmentView sessionView;
    public SessionTracker session;
    Sensor sensor;
    /**
     * One Timer thread lives as long as the fragment. Each session schedules a new TimerTask on
     * it, and only onDestroy cancels the Timer itself.
     */
    Timer timer = new Timer();
    TimerTask ticker;
    IntervalCollector pulseProcessor;
    PowerManager.WakeLock wakeLock;
    WarningNotifier warningNotifier;
    private SessionStartDialog startDialog;
    private SessionStartDialog savingDialog;

    /**
     * Cancels any earlier ticker first, so two tasks never both advance session.quality. The task
     * runs on the Timer thread, not the UI thread, so anything it triggers that must touch the UI
     * is posted there, as finishSession does.
     */
    private void startTicker() {
        cancelTimer();
        ticker = new TimerTask() {
            private volatile int previousSecond = -1;

            @Override
            public void run() {
                // session.quality counts elapsed seconds: one increment per run, and the first run
                // fires at once.
                session.quality += 1;
                warningNotifier.checkWarnings(session);
                // Shows the remaining seconds; with a 120-second session and quality 30 this sets
                // 90.
                sessionView.setTime(session.duration - session.quality);
                // The pulse is shown only once more than five intervals exist, so the first few
                // readings are not displayed.
                if ((session.stats.getIntervalCount()) > 5) {
                    sessionView.setPulse(session.stats.getPulse());
                }
                // Strict comparison: with duration 120 the session ends on the tick that raises
                // quality to 121.
                if (session.duration < session.quality) {
                    finishSession();
                }
            }
        };

        timer.schedule(ticker, 0, 1000);
    }

    public void startSession() {
        // Data source codes are 0 for the camera light, 1 for the BLE sensor and 2 for the
        // built-in IR sensor. Any other code, as Settings labels it, measures with the camera.
        switch (SettingsStorage.getInstance(getContext()).getDataSource()) {
            case 0:
            default:
                sensor = new LightSensor(getContext(), sensorListener, sessionView.getLightSurfaceContainer());
                startDialog = new SessionStartDialog(getContext(), R.string.found_puls1);
                break;
            case 1:
                sensor = new BleSensor(getContext(), sensorListener);
                startDialog = new SessionStartDialog(getContext(), R.string.connection_to_sensor);
                break;
            case 2:
                sensor = new IrPulseSensor(getContext(), sensorListener);
                startDialog = new SessionStartDialog(getContext(), R.string.place_your_finger_on_sensor);
                break;
        }

        // The dialog is shown before the sensor starts so it covers the wait for the first beat,
        // and pulseListener dismisses it on that beat. session.start records the start time that
        // onBeat subtracts from each beat's timestamp.
        startDialog.show();
        sensor.start();
        acquireWakeLock();
        session.start(System.currentTimeMillis());
        // sensorListener.onSampleReceived hands every sample to this collector, whose beats and
        // misses come back through pulseListener.
        pulseProcessor = new IntervalCollector(pulseListener);
        startTicker();
    }

    public void finishSession() {
        // A 500 ms vibration marks the end of every session, whether or not it is saved.
        Vibrator v = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        if (sensor != null && sensor.isAvailable()) {
            sensor.stop();
        }
        cancelTimer();
        // The wake lock is not released here but 15 seconds later, so the screen stays on while
        // the result is shown or the activity is rebuilt.
        releaseWakeLockLater();

        // With no recorded interval nothing is saved: the session stops, a warning is shown and
        // the activity is recreated to build a fresh screen. The toast and recreate are posted to
        // the UI thread because the ticker calls this method from the Timer thread.
        if (session.stats.getIntervalCount() < 1) {
            session.stop();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastMaker.warning(getContext(), getString(R.string.error_not_rr)).show();
                    getActivity().recreate();
                }
            });
        } else {
            // Only sessions with at least one interval count toward today's session total.
            SettingsStorage.getInstance(getContext()).incCountSessionToday();
            savingDialog.show();
            session.stop();
            Intent newActivity = new Intent(getContext(), SessionGeneralActivity.class);
            Bundle bundle = new Bundle();
            // The saved record's id is passed to the summary activity as the "id" extra.
            bundle.putLong("id", session.saveSession().getId());
            newActivity.putExtras(bundle);
            startActivity(newActivity);
        }
    }

    /**
     * Cancels only the current TimerTask. The Timer thread keeps running, so a later startTicker
     * can schedule on it again.
     */
    public void cancelTimer() {
        if (ticker != null) {
            ticker.cancel();
        }
    }

    void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on and bright. It is acquired without a timeout, so it
        // stays held until releaseWakeLockLater or onDestroyView releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        wakeLock.acquire();
    }

    /**
     * Posts the release to the main looper 15000 ms later. It releases only if the session has
     * stopped by then and the lock is still held, so a lock already released by onDestroyView is
     * not released twice.
     */
    void releaseWakeLockLater() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!session.isRunning() && wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }, 15000);
    }

    /**
     * Receives callbacks from whichever sensor startSession created; start and stop notices need
     * no handling here.
     */
    SensorListener sensorListener = new SensorListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSampleReceived(short value) {
            // Each raw sample goes to the collector together with the current interval count and
            // the smallest and largest intervals recorded so far.
            pulseProcessor.onSample(value, session.stats.getIntervalCount(), session.stats.getMinInterval(),
                    session.stats.getMaxInterval());
        }

        @Override
        public void onStatusChanged(final int status) {
            // status is a string resource id. Status toasts are held back until more than 15 ticks
            // have passed, so the first seconds of a session show none.
            if (session.quality > 15) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastMaker.info(getContext(), getString(status), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onErrorReceived(final String msg) {
            // Dismissing the dialog and showing the error must happen on the UI thread. Starting
            // MainActivity then leaves the session screen after any sensor error.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDialog.dismiss();
                    ToastMaker.error(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    };

    IntervalCollector.IntervalListener pulseListener = new IntervalCollector.IntervalListener() {
        @Override
        public void onBeat(int interval) {
            // Each beat is stamped in milliseconds since session.start; a beat 2500 ms after the
            // start gets 2500.
            long timeStamp = System.currentTimeMillis() - session.getStartTime();
            session.stats.addInterval(interval, timeStamp);
            sessionView.appendCigInterval(interval);
            sessionView.refreshStartButton();
            if (session.stats.getIntervalCount() == 1) {       // first beat received, dismiss the start dialog
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        startDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onMiss(int index) {
            // A missed beat removes the interval at index from both the stats and the chart,
            // keeping the two in step.
            session.stats.addMissedInterval(index);
            sessionView.removeCigInterval(index);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sessionView = new SessionFragmentView(this);

        // Session length and data source are read from settings once, here, so later settings
        // changes apply only to a new fragment.
        session = new SessionTracker(SettingsStorage.getInstance(getContext()).getTimeSession(),
                SessionType.GENERAL.getCode(), SettingsStorage.getInstance(getContext()).getDataSource());

        // Codes 1 and 3 both rely on a paired device address. A missing address only produces a
        // warning and does not stop the view from being built.
        if (SettingsStorage.getInstance(getContext()).getDataSource() == 1 ||
                SettingsStorage.getInstance(getContext()).getDataSource() == 3) {
            if (SettingsStorage.getInstance(getContext()).getDeviceAddress() == null) {
                ToastMaker.warning(getContext(), getString(R.string.selected_sensor)).show();
            }
        }

        // The saving dialog and warning notifier are created here because finishSession and the
        // ticker use them.
        savingDialog = new SessionStartDialog(getContext(), R.string.saving);
        warningNotifier = new WarningNotifier(getContext(), SessionType.GENERAL);

        return sessionView;
    }

    @Override
    public void onPause() {
        // Leaving the screen stops the sensor and the ticker, so a paused session stops counting.
        // The wake lock stays held until onDestroyView or the delayed release.
        if (sensor != null && sensor.isAvailable()) {
            sensor.stop();
        }
        cancelTimer();
        if (startDialog != null) {
            startDialog.dismiss();
        }
        if (savingDialog != null) {
            savingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (sensor != null && sensor.isAvailable()) {
            sensor.stop();
        }
        cancelTimer();
        if (startDialog != null) {
            startDialog.dismiss();
        }
        if (savingDialog != null) {
            savingDialog.dismiss();
        }
        // Releases the lock at once when the view goes, rather than waiting for
        // releaseWakeLockLater.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the Timer thread itself; after this it accepts no further tasks.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // A session that ticked at least once is left behind when the user returns. A 10-second
        // snackbar offers a retry, which replaces the content container with a new
        // SessionController and so starts from a new session.
        if (session != null && session.quality > 0) {
            Snackbar.make(sessionView, R.string.do_you_want_try_again, 10000)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fm = getFragmentManager();
                            if (fm != null) {
                                fm.beginTransaction().replace(R.id.content, new SessionController()).commit();
                            }
                        }
                    }).show();
        }
        super.onStart();
    }
}
