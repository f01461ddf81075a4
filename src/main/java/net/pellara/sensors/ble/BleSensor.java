package net.pellara.sensors.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import net.pellara.demo.R;
import net.pellara.export.Logger;
import net.pellara.sensors.BaseSensor;
import net.pellara.sensors.SensorListener;
import net.pellara.sensors.ble.bluetooth.BleService;
import net.pellara.sensors.ble.bluetooth.GattProfile;
import net.pellara.sensors.ble.bluetooth.GattSession;
import net.pellara.sensors.ble.bluetooth.GattUuids;
import net.pellara.sensors.ble.bluetooth.ProfileRegistry;
import net.pellara.storages.SettingsStorage;

/**
 * Sensor that receives samples from a Bluetooth LE device
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleSensor extends BaseSensor {
    final int sensorType = 1;
    private GattSession gatt;
    private BleService service;
    boolean connected = false;
    int disconnectCount = 0;
    int retryCount = 0;
    int pendingCount = 0;
    boolean wasConnected = false;
    private GattProfile<?> currentProfile;

    public BleSensor(Context context, SensorListener listener){
        super(context, listener);
    }

    /*
     * Handle data received from the device
     */
    private void handleData(String uuid, String msg){
        // Expects comma-separated text from the data characteristic, with the delay as the second
        // field. A wrong uuid, a missing or non-numeric field, or a null message ends in
        // rejectDevice. Delays of 0 or less are dropped.
        try {
            if(!uuid.equals(GattUuids.getDataUuid())) {
                throw new Exception("uuid not equals");
            }
            // The -1 limit keeps trailing empty fields, so "x," still yields two entries.
            String[] fields = msg.split("\\,",-1);
            int delay = Integer.parseInt(fields[1]);
            if (delay > 0) {
                listener.onSampleReceived((short) delay);
            }
        }
        catch (Exception ex){
            Logger.logDebug(ex.toString());
            rejectDevice();
        }
    }

    /*
     * Handle connection status
     */
    private void onConnectionChanged(boolean status)
    {
        // disconnectCount is never reset, so six disconnections over this sensor's lifetime end
        // the retries.
        if(!status) {
            // Retry until the sixth disconnection
            disconnectCount++;
            Logger.logDebug(disconnectCount + "");
            if(disconnectCount == 6)
            {
                listener.onErrorReceived(context.getString(R.string.not_connect));
                // Unregisters the receiver and unbinds the service; the return value is not used.
                stop();
            } else {
                // Rebinding leads to onServiceConnected, which connects again.
                connect();
            }
        }
        wasConnected = status;
    }

    /*
     * Enable notifications for the profile of the discovered characteristic,
     * or for the characteristic itself when no profile is known
     */
    private boolean bindCharacteristic() {
        try {
            // A missing characteristic or service throws here, and the method returns false.
            BluetoothGattCharacteristic gattCharacteristic = gatt.getCharacteristic();
            String serviceUuid = gattCharacteristic.getService().getUuid().toString();
            GattProfile profile = ProfileRegistry.getProfile(serviceUuid);
            // The previous profile's notifications are turned off before a source is chosen.
            if (currentProfile != null) {
                service.setProfileNotification(currentProfile, false);
            }
            // Services without a registered profile get notifications on the characteristic
            // itself.
            if (profile == null) {
                service.setCharacteristicNotification(gattCharacteristic);
            } else {
                currentProfile = profile;
                service.setProfileNotification(profile, true);
            }
        }
        catch (Exception ex) {
            Logger.logDebug(ex.toString());
            return false;
        }
        return true;
    }

    /*
     * This dynamic receiver catches the GATT events
     * broadcast by the service
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
                // Connected to a GATT server
                connected = true;
                onConnectionChanged(connected);
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Disconnected from a GATT server
                connected = false;
                onConnectionChanged(connected);
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Gatt services discovered
                gatt = new GattSession(BleSensor.this.context,service.getSupportedGattServices());
                if(!bindCharacteristic()) {
                    rejectDevice();
                }
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Data received from the device
                String uuid = intent.getStringExtra(BleService.EXTRA_UUID);
                String msg = intent.getStringExtra(BleService.EXTRA_DATA);
                handleData(uuid,msg);
            }

        }
    };

    /*
     * Creates filters
     */
    private IntentFilter createIntentFilter() {
        // Must list every action handled in gattReceiver; unlisted actions never arrive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    private void rejectDevice()  {
        // Tears down first so no further broadcasts arrive while the error is reported.
        stop();
        listener.onErrorReceived(context.getString(R.string.connected_device_incorrect));
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((BleService.LocalBinder) iBinder).getService();
            if (!service.initialize()) {
                Logger.logDebug("Unable to initialize Bluetooth");
            }
            // Automatically connects to the device upon successful start-up initialization.
            service.connect(SettingsStorage.getInstance(context).getDeviceAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    @Override
    public boolean isAvailable() {
        // Always true; start does the actual checks.
        return true;
    }

    @Override
    public boolean start() {
        // Starts a connection as a side effect when BLE is supported and switched on.
        boolean result = false;
        if(checkBluetoothSupport() && isBluetoothEnabled()) {
            connect();
            result = true;
        }
        return result;
    }

    @Override
    public boolean stop() {
        // Always returns true. An unregistered receiver or unbound service throws, and that is
        // logged.
        try {
            context.unregisterReceiver(gattReceiver);
            context.unbindService(serviceConnection);
            service = null;
        } catch (Exception ex) {
            Logger.logInfo("Receiver is not registered" + ex.toString());
        }
        return true;
    }

    /*
    * Check if Bluetooth is included
    *
    * @return Return true if Bluetooth is included in the device
    */
    public boolean checkBluetoothSupport() {
        // Each failing path shows a message and returns false.
        boolean result;
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                app.ui.toast.ToastMaker.error(context, context.getString(R.string.ble_not_supported), Toast.LENGTH_LONG).show();
                result = false;
            } else {
                // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
                // BluetoothAdapter through BluetoothManager.
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                // Checks if Bluetooth is supported on the device.
                if (adapter == null) {
                    app.ui.toast.ToastMaker.error(context, context.getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_LONG).show();
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            app.ui.toast.ToastMaker.error(context, context.getString(R.string.ble_not_supported), Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /*
    * Check if Bluetooth is enabled
    *
    * @return Return true if Bluetooth is in use
    */
    public boolean isBluetoothEnabled() {
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Relies on an adapter existing. start calls checkBluetoothSupport first, and &&
        // skips this when that fails.
        return bluetoothManager.getAdapter().isEnabled();
    }

    /**
     * Turn on automatic connection
     *
     *
     */
    public void connect() {
        // Unregistering and unbinding are tried separately so one failure does not skip the other.
        try {
            context.unregisterReceiver(gattReceiver);
        } catch (Exception ex) {
            Logger.logInfo("Receiver is not registered" + ex.toString());
        }
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ex) {
            Logger.logInfo("Receiver is not registered" + ex.toString());
        }
        if(service != null) {
            service = null;
        }
        Intent gattServiceIntent = new Intent(context, BleService.class);
        // Binding creates the service if needed; onServiceConnected then starts the device
        // connection.
        context.bindService(gattServiceIntent, serviceConnection, context.BIND_AUTO_CREATE );
        // From Android 13 an export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(gattReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattReceiver,createIntentFilter());
        }
    }
}
