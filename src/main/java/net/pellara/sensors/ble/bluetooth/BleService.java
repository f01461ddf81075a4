package net.pellara.sensors.ble.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that holds the GATT connection to the stored device and broadcasts its events
 * inside the app.
 */
public class BleService extends Service {
    public static final String ACTION_GATT_CONNECTED = "net.pellara.sensors.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "net.pellara.sensors.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "net.pellara.sensors.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "net.pellara.sensors.ble.ACTION_DATA_AVAILABLE";
    /** UUID string of the characteristic that notified. */
    public static final String EXTRA_UUID = "net.pellara.sensors.ble.EXTRA_UUID";
    /** The notified value as comma-separated fields (heart rate: the rate, then one RR interval in ms). */
    public static final String EXTRA_DATA = "net.pellara.sensors.ble.EXTRA_DATA";

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * The callback given to connectGatt; the queue inside it runs the notification switches.
     */
    private final BleGattQueue gattCallback = new BleGattQueue() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic, characteristic.getValue());
        }

        // Called instead of the method above from Android 13 on
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastData(characteristic, value);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * Gets the Bluetooth adapter; false when there is none.
     */
    public boolean initialize() {
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                bluetoothAdapter = manager.getAdapter();
            }
        }
        return bluetoothAdapter != null;
    }

    /**
     * Connects the GATT server of the device, reusing the connection to the same address.
     * The result arrives as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            return bluetoothGatt.connect();
        }
        close();
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        deviceAddress = address;
        return bluetoothGatt != null;
    }

    /**
     * Services found on the device, or null before a connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /**
     * Queues the profile's notification switch and runs the queue.
     */
    public void setProfileNotification(GattProfile<?> profile, boolean isOn) {
        if (bluetoothGatt != null) {
            gattCallback.enqueue(profile, isOn);
            gattCallback.runNext(bluetoothGatt);
        }
    }

    /**
     * Turns on notifications of a characteristic that belongs to no profile.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            GattProfile.writeNotification(bluetoothGatt, characteristic, true);
        }
    }

    private void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Broadcasts a notified value: decoded by its profile, as one "rate,interval" broadcast per
     * interval, since BleSensor reads the second field alone; else as unsigned bytes.
     */
    private void broadcastData(BluetoothGattCharacteristic characteristic, byte[] value) {
        GattProfile<?> profile = ProfileRegistry.getProfile(characteristic.getService().getUuid().toString());
        if (profile != null && profile.dataUuid.equals(characteristic.getUuid())) {
            List<?> fields = profile.decode(value);
            for (Object interval : fields.subList(1, fields.size())) {
                broadcastData(characteristic, fields.get(0) + "," + interval);
            }
        } else {
            List<Integer> bytes = new ArrayList<>();
            for (byte b : value) {
                bytes.add(b & 0xff);
            }
            broadcastData(characteristic, TextUtils.join(",", bytes));
        }
    }

    private void broadcastData(BluetoothGattCharacteristic characteristic, String data) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, data);
        broadcast(intent);
    }
}
