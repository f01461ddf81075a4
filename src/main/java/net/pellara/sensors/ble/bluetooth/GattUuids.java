package net.pellara.sensors.ble.bluetooth;

/**
 * UUIDs of the standard GATT heart-rate service, in the lower-case form of UUID.toString().
 */
public class GattUuids {
    public static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The characteristic whose notifications carry the intervals: heart-rate measurement.
     */
    public static String getDataUuid() {
        return HEART_RATE_MEASUREMENT;
    }
}
