/*
 * Tests of the Bluetooth LE device search dialog. Scan results are fed in by hand through the
 * callback registered on Robolectric's shadow adapter. The first test opens the dialog from
 * settings and checks the list, the stored pick and the end of the scan. The second checks when
 * the scan runs relative to showing the dialog and finishing its activity.
 */
package net.pellara.dialogs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import net.pellara.RobolectricTestBase;
import net.pellara.activities.MainActivity;
import net.pellara.demo.R;
import net.pellara.sensors.ble.HeartRateStrap;
import net.pellara.storages.SettingsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceSearchDialogTest extends RobolectricTestBase {

    /** Settings' sensor search lists each device found once; a pick is stored and ends the scan. */
    @Test
    public void picksFoundSensor() throws Exception {
        HeartRateStrap strap = new HeartRateStrap();
        shadowOf(strap.device).setName("HR Strap");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        ((NavigationView) activity.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        idle(1000);
        activity.findViewById(R.id.btn_select_sensor).performClick();
        idle(500);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan registers its callback off the test thread, so this polls for up to 50 × 20 ms,
        // one second.
        for (int i = 0; i < 50 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:CC:DD");
        // The other device is reported twice with different signal strengths, yet the list ends
        // with two rows, one per address.
        callback.onLeScan(other, -70, new byte[0]);
        callback.onLeScan(strap.device, -60, new byte[0]);
        callback.onLeScan(other, -65, new byte[0]);
        idle(500);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        // The strap was reported second, so it is row 1; picking it stores its name and address.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(500);
        assertEquals("HR Strap", SettingsStorage.getInstance(activity).getDeviceName());
        assertEquals(strap.device.getAddress(), SettingsStorage.getInstance(activity).getDeviceAddress());
        // The pick leaves no scan callback registered and closes the dialog.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The scan runs only while the dialog is shown, and ends with its screen. */
    @Test
    public void scanRunsOnlyWhileShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        DeviceSearchDialog dialog = new DeviceSearchDialog(activity, adapter);
        Thread.sleep(200);
        // Constructing the dialog starts no scan; 200 ms later no callback is registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        dialog.show();
        for (int i = 0; i < 50 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // A pass lasts 4 s; the one after the screen has finished does not start.
        activity.finish();
        // Sleeping 4.5 s outlasts one 4 s pass, so after the activity finishes no new pass may
        // have registered a callback.
        Thread.sleep(4500);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
