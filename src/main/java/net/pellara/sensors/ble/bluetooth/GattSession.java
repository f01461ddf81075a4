package net.pellara.sensors.ble.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * The services discovered on the connected device.
 */
public class GattSession {
    private final List<BluetoothGattService> services;

    public GattSession(Context context, List<BluetoothGattService> services) {
        this.services = services;
    }

    /**
     * The data characteristic; on a device without it, the first characteristic that notifies.
     *
     * @throws NoSuchElementException when no characteristic notifies
     * @throws NullPointerException when there are no services
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        UUID dataUuid = UUID.fromString(GattUuids.getDataUuid());
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(dataUuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    return characteristic;
                }
            }
        }
        throw new NoSuchElementException("no characteristic notifies");
    }
}
