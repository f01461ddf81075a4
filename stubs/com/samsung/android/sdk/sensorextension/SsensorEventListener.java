// Stand-in for Samsung's SsensorEventListener: receives a sensor's readings.
package com.samsung.android.sdk.sensorextension;

public interface SsensorEventListener {

    void OnAccuracyChanged(Ssensor sensor, int accuracy);

    void OnSensorChanged(SsensorEvent event);
}
