/*
 * Drives the measuring screen of MainActivity under Robolectric. Each test opens the app, presses
 * start and waits out the countdown, then feeds fake input: NV21 frames through the shadow
 * camera's preview callback, IR readings through SsensorManager.deliver, or interval samples
 * straight into the sensor listener. It then checks the shown pulse, the chart, the stored
 * session, the daily counter, notifications and the released hardware. Sessions are ended early
 * through endNow. Waits go through await, which alternates real sleeps with looper idling, and the
 * started activities are found by draining the recorded start intents.
 */
package net.pellara.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.sdk.sensorextension.SsensorManager;

import net.pellara.RobolectricTestBase;
import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.demo.R;
import net.pellara.models.db.Session;
import net.pellara.sensors.light.LightSensor;
import net.pellara.sensors.light.flash.FlashDriver;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.charts.CardiointervalogramSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measuring screen: camera and IR measurements, their end, the daily limit and warnings. */
public class SessionControllerTest extends RobolectricTestBase {

    /**
     * Set by open(); tests reach the running activity and its lifecycle through it.
     */
    private ActivityController<MainActivity> app;
    private Context context;

    @Before
    public void freshAppWithTorch() {
        // JUnit runs the base class's @Before first, so the storage singletons are already cleared
        // here.
        context = RuntimeEnvironment.getApplication();
        // The phone's camera has a torch.
        Camera camera = Camera.open();
        // The torch mode is offered before the app opens the camera, so measuresWithTheCamera can
        // expect the flash driver to pick "torch"; the camera is released again so the app can
        // open it.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
    }

    /** Opens the app on its measuring screen. */
    private SessionController open() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // One second of frames and posted tasks lets the first page settle before the fragment is
        // looked up.
        idle(1000);
        return (SessionController) app.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Presses start and lets the countdown run out. */
    private void pressStart() {
        app.get().findViewById(R.id.btn_start).findViewById(R.id.button).performClick();
        // Four seconds of looper time cover the start countdown, so the sensor is running
        // afterwards.
        idle(4000);
    }

    /** Waits up to 10 s of real time, running the main looper, until the condition holds. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms of real time and advances the looper clock by 20 ms, for at most
        // 250 rounds.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Checked once more so a condition met in the last round still counts; some callers ignore
        // the result and only use the wait.
        return condition.call();
    }

    /** Waits for the app to start an activity of the given class. */
    private static Intent awaitStarted(final Class<?> cls) throws Exception {
        // A one-element array lets the anonymous Callable store its find.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains every recorded start on each call and keeps the last one matching the
                // class; other intents are consumed and lost.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** An NV21 frame of a fingertip over the flash: even luma, reddish chroma. */
    private static byte[] frame(Camera.Size size, int luma) {
        // NV21 holds width*height luma bytes and then half as many interleaved chroma bytes, e.g.
        // 176x144 gives 25344 + 12672 = 38016 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) luma);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            // NV21 stores V before U, so V is 200 and U is 100 in each pair.
            frame[i] = (byte) 200;
            frame[i + 1] = (byte) 100;
        }
        return frame;
    }

    /** Ends the running session at its next one-second tick. */
    private static void endNow(SessionController controller) {
        // quality serves as the elapsed seconds of the running session (warnsWhileMeasuring sets
        // 61 for a minute in), so copying it into duration makes the limit already reached.
        controller.session.duration = controller.session.quality;
    }

    @Test
    public void measuresWithTheCamera() throws Exception {
        final SessionController controller = open();
        pressStart();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The camera is opened off the main thread after start, so the test waits until it
                // exists and has preview buffers queued.
                Camera camera = ReflectionHelpers.getField(controller.sensor, "camera");
                return camera != null && !shadowOf(camera).getAddedCallbackBuffers().isEmpty();
            }
        }));
        final Camera camera = ReflectionHelpers.getField(controller.sensor, "camera");
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(10, camera.getParameters().getPreviewFrameRate());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The finger settles for 20 frames; then, at 10 frames a second, a pulse of 75 a minute
        // dims every 8th frame.
        for (int k = 0; k < 20; k++) {
            shadowOf(camera).invokePreviewCallback(frame(size, 128));
        }
        long start = System.currentTimeMillis();
        // Stops after six intervals or 150 frames, about 15 s of real pacing.
        for (int k = 0; k < 150 && controller.session.stats.getIntervalCount() < 6; k++) {
            // The sine repeats every 8 frames, 0.8 s at 10 frames a second, which is 75 beats a
            // minute.
            shadowOf(camera).invokePreviewCallback(frame(size, (int) (128 + 10 * Math.sin(Math.PI * k / 4))));
            // Sleeps until frame k+1's slot, start + 100 ms * (k + 1), so slow callbacks do not
            // stretch the rhythm.
            Thread.sleep(Math.max(0, start + 100 * (k + 1) - System.currentTimeMillis()));
        }
        final TextView pulse = app.get().findViewById(R.id.tv_pulse);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return pulse.length() > 0;
            }
        }));
        // The pulse text starts with the number; 70..80 allows for the frame timing.
        int bpm = Integer.parseInt(pulse.getText().toString().split(" ")[0]);
        assertTrue(pulse.getText().toString(), bpm >= 70 && bpm <= 80);
        assertTrue(((TextView) app.get().findViewById(R.id.tv_time)).getText().toString().startsWith("01:"));
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.hint).getVisibility());
        int count = controller.session.stats.getIntervalCount();
        assertTrue(count >= 6);
        CardiointervalogramSession chart = app.get().findViewById(R.id.chart_cig);
        // The cardiointervalogram holds one entry per collected interval.
        assertEquals(count, chart.getData().getEntryCount());

        endNow(controller);
        Intent result = awaitStarted(SessionGeneralActivity.class);
        assertNotNull(result);
        List<Integer> stored = Session.get(result.getLongExtra("id", -1)).getListIntervals();
        assertEquals(count, stored.size());
        // The last stored interval is the 800 ms period, give or take 150 ms.
        assertEquals(800, stored.get(count - 1), 150);
        assertEquals(1, SettingsStorage.getInstance(context).getCountSessionToday());
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // Release happens after the result screen starts, so it is awaited before the
                // flash mode is read.
                return shadowOf(camera).isReleased();
            }
        }));
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    /** The torch sets the smallest preview size of at least 176x144, though a smaller one is listed first. */
    @Test
    public void torchSetsTheSmallestUsablePreviewSize() {
        Camera camera = Camera.open();
        ShadowCamera.ShadowParameters params = shadowOf(camera.getParameters());
        // Starts the size list over, so only the three sizes added below are offered.
        params.initSupportedPreviewSizes();
        params.addSupportedPreviewSize(160, 120);
        params.addSupportedPreviewSize(320, 240);
        params.addSupportedPreviewSize(176, 144);
        FlashDriver torch = FlashDriver.detect(context, camera);
        torch.turnOn();
        // 160x120 is below the 176x144 minimum and 320x240 is larger, so the width is 176.
        assertEquals(176, camera.getParameters().getPreviewSize().width);
        torch.release();
    }

    @Test
    public void withoutABeatWarnsAndStartsOver() throws Exception {
        final SessionController controller = open();
        // With a one-second limit the session ends before any interval is collected.
        controller.session.duration = 1;
        pressStart();
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // A new fragment instance in the content slot shows the activity was
                    // recreated.
                    return app.get().getSupportFragmentManager().findFragmentById(R.id.content) != controller;
                }
            });
        } catch (NullPointerException e) {
            // Robolectric's recreate ends by focusing the new window, which needs a frame, and
            // frames run only as the clock advances; the new activity is in place by then.
        }
        assertEquals(context.getString(R.string.error_not_rr), ShadowToast.getTextOfLatestToast());
        idle(100);
        SessionController fresh = (SessionController) app.get().getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotSame(controller, fresh);
        assertFalse(controller.session.isRunning());
        // The recreated screen starts its own session at zero; nothing is stored and the day's
        // count stays at 0.
        assertEquals(0, fresh.session.quality);
        assertEquals(0, Session.getAll().size());
        assertEquals(0, SettingsStorage.getInstance(context).getCountSessionToday());
    }

    @Test
    public void anUnknownSourceMeasuresWithTheCameraUntilTheScreenIsLeft() throws Exception {
        // A code that Settings labels as the camera.
        SettingsStorage.getInstance(context).setDataSource(3);
        SessionController controller = open();
        pressStart();
        assertTrue(controller.sensor instanceof LightSensor);
        // The wake lock is held only while measuring and must be let go once the activity is
        // destroyed.
        assertTrue(controller.wakeLock.isHeld());
        app.pause().stop().destroy();
        assertFalse(controller.wakeLock.isHeld());
    }

    @Test
    public void refusesAThirdMeasurementADay() throws Exception {
        // Two measurements already counted today make the next start the third, which is refused.
        SettingsStorage.getInstance(context).incCountSessionToday();
        SettingsStorage.getInstance(context).incCountSessionToday();
        SessionController controller = open();
        pressStart();
        assertEquals(context.getString(R.string.predu3), ShadowToast.getTextOfLatestToast());
        // No sensor is created, and MainActivity is started again.
        assertNull(controller.sensor);
        assertNotNull(awaitStarted(MainActivity.class));
    }

    @Test
    public void measuresWithTheIrSensor() throws Exception {
        SettingsStorage.getInstance(context).setDataSource(2);
        final SessionController controller = open();
        pressStart();
        // A finger on the sensor: readings above the touch threshold (a seventh of 70000), pulsing
        // 75 times a minute, about 50 a second.
        long start = System.currentTimeMillis();
        // Runs for at most 12 s of real time, or until three intervals are collected.
        for (long t = 0; t < 12000 && controller.session.stats.getIntervalCount() < 3;
             t = System.currentTimeMillis() - start) {
            // 1.25 Hz is 75 beats a minute, an 800 ms period; readings swing over 30000..50000,
            // above the touch threshold of 10000.
            SsensorManager.deliver(2, (float) (40000 - 10000 * Math.sin(2 * Math.PI * 1.25 * t / 1000)));
            Thread.sleep(20);
        }
        List<Integer> intervals = controller.session.stats.getIntervals();
        assertEquals(3, intervals.size());
        assertEquals(800, intervals.get(2), 200);

        endNow(controller);
        Intent result = awaitStarted(SessionGeneralActivity.class);
        assertNotNull(result);
        // Source code 2 is stored with the session as the IR sensor.
        assertEquals(2, Session.get(result.getLongExtra("id", -1)).source);
    }

    @Test
    public void warnsWhileMeasuring() throws Exception {
        SettingsStorage.getInstance(context).setUseWarning(true);
        SessionController controller = open();
        pressStart();
        SoundPool sound = ReflectionHelpers.getField(controller.warningNotifier, "soundPool");
        // Marks the warning sound as loaded so the notifier may play it.
        shadowOf(sound).notifyResourceLoaded(R.raw.warning, true);
        // A minute into the session, 31 beats at 40 a minute: below the heart-rate limit of 45.
        for (int i = 0; i < 31; i++) {
            // Samples alternate 1480 and 1520 ms, a mean of 1500 ms, which is 40 beats a minute.
            controller.sensorListener.onSampleReceived((short) (i % 2 == 0 ? 1480 : 1520));
        }
        // 61 s puts the session past its first minute.
        controller.session.quality = 61;
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).size() > 0;
            }
        }));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.warning));
        // The warning both plays its sound and vibrates for 300 ms.
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        app.pause();
    }
}
