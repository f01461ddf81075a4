package net.pellara.sensors.ble;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import net.pellara.RobolectricTestBase;
import net.pellara.activities.MainActivity;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.demo.R;
import net.pellara.fragments.SessionController;
import net.pellara.sensors.ble.bluetooth.GattUuids;
import net.pellara.sensors.ble.bluetooth.ProfileRegistry;
import net.pellara.storages.SettingsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BleSensorTest extends RobolectricTestBase {

    /** Opens the measuring screen and presses start; the countdown ends and the app binds BleService. */
    private static ActivityController<MainActivity> startMeasuring() {
        SettingsStorage.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        idle(1000);
        activity.findViewById(R.id.button).performClick();
        idle(4500);
        // the bound service answers behind the start dialog's first frame
        idle(100);
        // drops the permission request made at start
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return screen;
    }

    private static void assertNotificationsOn(HeartRateStrap strap) {
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, strap.data
                .getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
    }

    /** Checks the error toast and the main screen opened over the measurement, which then closes. */
    private static void assertEnded(ActivityController<MainActivity> screen, int message) {
        assertEquals(screen.get().getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    /** The strap's RR intervals make the measurement, which is saved and shown. */
    @Test
    public void measuresWithHeartRateStrap() throws Exception {
        HeartRateStrap strap = new HeartRateStrap();
        MainActivity activity = startMeasuring().get();
        SessionController controller = (SessionController) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        strap.connect(GattUuids.HEART_RATE_SERVICE, GattUuids.HEART_RATE_MEASUREMENT);
        idle(100);
        assertNotificationsOn(strap);
        for (int i = 0; i < 4; i++) {
            // rate 72 and two RR intervals of 0x0355 / 1024 s = 833 ms
            strap.notify((byte) 0x10, (byte) 72, (byte) 0x55, (byte) 0x03, (byte) 0x55, (byte) 0x03);
            idle(100);
        }
        assertEquals(Arrays.asList(833, 833, 833, 833, 833, 833, 833, 833), controller.session.stats.getIntervals());

        controller.session.duration = 0;
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(100);
            idle(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SessionGeneralActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A device without the heart-rate measurement, or the sixth disconnection, ends the measurement. */
    @Test
    public void wrongDeviceOrSixthDisconnectionEndsMeasurement() throws Exception {
        HeartRateStrap strap = new HeartRateStrap();
        ActivityController<MainActivity> screen = startMeasuring();
        strap.connect("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
        idle(100);
        strap.notify((byte) 80);
        idle(100);
        assertEnded(screen, R.string.connected_device_incorrect);

        screen = startMeasuring();
        strap.connect(GattUuids.HEART_RATE_SERVICE, GattUuids.HEART_RATE_MEASUREMENT);
        idle(100);
        for (int i = 0; i < 5; i++) {
            strap.disconnect();
            idle(100);
        }
        // reconnected each time, with notifications on again, the strap still feeds the measurement
        assertNotificationsOn(strap);
        strap.notify((byte) 0x10, (byte) 72, (byte) 0x55, (byte) 0x03);
        idle(100);
        assertEquals(1, ((SessionController) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.content)).session.stats.getIntervalCount());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        strap.disconnect();
        idle(100);
        assertEnded(screen, R.string.not_connect);
    }

    /** The connection drops before the strap answers the notification switch; the reconnection switches them on. */
    @Test
    public void switchesNotificationsOnAfterADropDuringTheSwitch() throws Exception {
        HeartRateStrap strap = new HeartRateStrap();
        startMeasuring();
        strap.connect(GattUuids.HEART_RATE_SERVICE, GattUuids.HEART_RATE_MEASUREMENT);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(strap.gatt);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        // the strap leaves the app's write of its notification setting unanswered
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
        });
        idle(100);
        shadowGatt.setGattCallback(app);
        strap.disconnect();
        idle(100);
        assertNotificationsOn(strap);
    }

    /** Heart-rate measurement: a 16 bit rate, the energy field skipped, 0 without RR; other services unknown. */
    @Test
    public void decodesHeartRateMeasurement() {
        assertEquals(Arrays.asList(300, 1000, 500), ProfileRegistry.getProfile(GattUuids.HEART_RATE_SERVICE)
                .decode(new byte[]{0x19, 0x2c, 0x01, 0x10, 0x00, 0x00, 0x04, 0x00, 0x02}));
        assertEquals(Arrays.asList(60, 0), ProfileRegistry.getProfile(GattUuids.HEART_RATE_SERVICE)
                .decode(new byte[]{0x00, 60}));
        assertNull(ProfileRegistry.getProfile("0000180f-0000-1000-8000-00805f9b34fb"));
    }
}
