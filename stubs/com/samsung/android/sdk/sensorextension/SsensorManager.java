// Stand-in for Samsung's SsensorManager: a device with sensor types 2 (IR) and 3 (red light),
// both of range 70000; deliver() hands a reading to the listeners registered for its type.
package com.samsung.android.sdk.sensorextension;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsensorManager {

    public static final float MAX_RANGE = 70000f;

    /** Registered listeners, each with the sensor type it listens to. */
    private static final List<Object[]> registrations = new CopyOnWriteArrayList<>();

    public SsensorManager(Context context, SsensorExtension extension) {
    }

    /**
     * The sensor of this type, or null for types other than 2 and 3.
     */
    public Ssensor getDefaultSensor(int type) {
        return type == 2 || type == 3 ? new Ssensor(type, MAX_RANGE) : null;
    }

    /**
     * Starts handing {@code listener} the readings of {@code sensor}; false for a null sensor.
     */
    public boolean registerListener(SsensorEventListener listener, Ssensor sensor, int rate) {
        if (sensor == null) {
            return false;
        }
        registrations.add(new Object[]{listener, sensor.type});
        return true;
    }

    /**
     * Stops handing {@code listener} the readings of {@code sensor}.
     *
     * @throws IllegalArgumentException when the listener is not registered for it
     */
    public void unregisterListener(SsensorEventListener listener, Ssensor sensor) {
        boolean found = false;
        for (Object[] r : registrations) {
            if (r[0] == listener && sensor != null && (Integer) r[1] == sensor.type) {
                found = registrations.remove(r) || found;
            }
        }
        if (!found) {
            throw new IllegalArgumentException("listener not registered");
        }
    }

    /**
     * A reading {@code value} of sensor {@code type}, handed on the calling thread to each listener
     * registered for that type.
     */
    public static void deliver(int type, float value) {
        for (Object[] r : registrations) {
            if ((Integer) r[1] == type) {
                ((SsensorEventListener) r[0]).OnSensorChanged(new SsensorEvent(new float[]{value}));
            }
        }
    }
}
