package net.pellara.sensors.ble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * A GATT service with one data characteristic whose notified values decode into fields of type T.
 */
public abstract class GattProfile<T> {
    final UUID serviceUuid;
    final UUID dataUuid;

    GattProfile(String serviceUuid, String dataUuid) {
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.dataUuid = UUID.fromString(dataUuid);
    }

    /**
     * Fields of a value notified by the data characteristic.
     */
    public abstract List<T> decode(byte[] value);

    /**
     * One operation that switches the data characteristic's notifications on or off. It completes
     * at once when the service or characteristic is missing, else it waits for the descriptor
     * write.
     */
    public BleGattQueue.GattOperation[] getOperations(final boolean isOn) {
        return new BleGattQueue.GattOperation[] {
            new BleGattQueue.GattOperation() {
                @Override
                public boolean execute(BluetoothGatt gatt) {
                    BluetoothGattService service = gatt.getService(serviceUuid);
                    return service == null
                            || !writeNotification(gatt, service.getCharacteristic(dataUuid), isOn);
                }
            }
        };
    }

    /**
     * Switches notifications of a characteristic locally and in its client configuration
     * descriptor. Returns true when the descriptor write was started (onDescriptorWrite follows).
     */
    static boolean writeNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isOn) {
        if (characteristic == null) {
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, isOn);
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(isOn ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
