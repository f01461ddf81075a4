package net.pellara.sensors.ble.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * The known GATT profiles, looked up by service UUID. Each profile is one instance.
 */
public class ProfileRegistry {

    /**
     * Heart rate: the measurement decodes into the rate, then the RR intervals in ms; a value
     * without RR intervals gets 0 as its interval.
     */
    static final GattProfile<Integer> HEART_RATE = new GattProfile<Integer>(
            GattUuids.HEART_RATE_SERVICE, GattUuids.HEART_RATE_MEASUREMENT) {
        @Override
        public List<Integer> decode(byte[] value) {
            List<Integer> fields = new ArrayList<>();
            int flags = value[0] & 0xff;
            int offset = 1;
            // Bit 0: the rate is 16 bit, else 8 bit
            if ((flags & 0x01) != 0) {
                fields.add(uint16(value, offset));
                offset += 2;
            } else {
                fields.add(value[offset] & 0xff);
                offset += 1;
            }
            // Bit 3: energy expended (16 bit) precedes the intervals
            if ((flags & 0x08) != 0) {
                offset += 2;
            }
            // Bit 4: RR intervals follow, 16 bit each in units of 1/1024 s
            if ((flags & 0x10) != 0) {
                for (; offset + 1 < value.length; offset += 2) {
                    fields.add(Math.round(uint16(value, offset) * 1000 / 1024f));
                }
            }
            if (fields.size() == 1) {
                fields.add(0);
            }
            return fields;
        }
    };

    /**
     * The profile of a service, or null when the service is unknown.
     */
    public static GattProfile<?> getProfile(String serviceUuid) {
        return HEART_RATE.serviceUuid.toString().equalsIgnoreCase(serviceUuid) ? HEART_RATE : null;
    }

    private static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xff) | (value[offset + 1] & 0xff) << 8;
    }
}
