// Stand-in for Samsung's SsensorEvent: one reading of a sensor.
package com.samsung.android.sdk.sensorextension;

public class SsensorEvent {

    public final float[] values;

    SsensorEvent(float[] values) {
        this.values = values;
    }
}
