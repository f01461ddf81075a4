/*
 * Abstract base for sensors that keeps the Context and SensorListener each subclass uses and gives
 * it a private SharedPreferences file.
 */
package net.pellara.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

abstract public class BaseSensor implements Sensor {

    protected Context context;
    protected SensorListener listener;

    public BaseSensor(Context context, SensorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected SharedPreferences getPreferences() {
        // The file name includes the SDK level, so values saved under one Android version are not
        // read back under another.
        return context.getSharedPreferences("SENSOR_PREFS_" + getSdkVersion(), Context.MODE_PRIVATE);
    }

    protected int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
