/*
 * Sets up a Bluetooth LE heart-rate sensor for Robolectric tests, then plays the sensor's side of
 * the GATT exchange. The constructor prepares the environment and looks up the device. connect
 * must come after the code under test has called connectGatt on that device, because it takes the
 * gatt the shadow recorded. notify and disconnect use the gatt and data fields that connect fills,
 * so they need it to have run first.
 */
package net.pellara.sensors.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.pellara.sensors.ble.bluetooth.BleService;
import net.pellara.sensors.ble.bluetooth.GattUuids;
import net.pellara.storages.SettingsStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Bluetooth LE heart-rate strap played through Robolectric's Bluetooth shadows: Bluetooth LE on,
 * the strap's address stored as the sensor and data source 1 chosen, BleService ready to bind.
 */
public class HeartRateStrap {
    public static final String ADDRESS = "00:11:22:33:AA:BB";

    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic data;

    public HeartRateStrap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the application's shadow, so checks for Bluetooth connect
        // and scan permissions see them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Written through SettingsStorage.getInstance, whose process-wide instance is also what
        // later callers get.
        SettingsStorage.getInstance(app).setDataSource(1);
        SettingsStorage.getInstance(app).setDeviceAddress(ADDRESS);
        BleService service = Robolectric.setupService(BleService.class);
        // Registering this binder lets a bindService for BleService's component receive the
        // service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), service.onBind(new Intent()));
        // The device uses the same address that was stored as the setting.
        device = adapter.getRemoteDevice(ADDRESS);
    }

    /**
     * Answers the app's connectGatt: offers a service whose one notifying characteristic has a
     * client configuration descriptor, and reports the connection.
     */
    public void connect(String serviceUuid, String dataUuid) {
        // The last gatt is the one from the most recent connectGatt; with none yet, get(-1) throws
        // IndexOutOfBoundsException.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only PROPERTY_NOTIFY is set, so the characteristic offers notifications and has no read
        // or write property.
        data = new BluetoothGattCharacteristic(UUID.fromString(dataUuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The client characteristic configuration descriptor has write permission, so a descriptor
        // write that turns notifications on has a target.
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        // Once it is added to the shadow gatt, the service appears when the app discovers
        // services.
        shadowGatt.addDiscoverableService(service);
        // Reports a successful change to the connected state through the gatt's callback.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The strap notifies a value of its data characteristic. */
    public void notify(byte... value) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        // Calls the app's callback directly, using the overload that takes the value as a separate
        // array instead of reading it from the characteristic.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, data, value);
    }

    /** The strap drops the connection, and with it its notification setting. */
    public void disconnect() {
        // Resetting the descriptor means the characteristic the app still holds no longer shows
        // notifications as enabled.
        data.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG))
                .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }
}
