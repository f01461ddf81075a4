/*
 * Base for frame processors: holds the listener that receives results, and requires reset and
 * process for each camera frame.
 */
package net.pellara.sensors.peak;

import net.pellara.sensors.SensorListener;

public abstract class SignalProcessor {
    protected SensorListener callback = null;

    public SignalProcessor(SensorListener callback)
    {
        super();
        this.callback = callback;
    }

    public abstract void reset();

    public abstract void process(byte[] frame, int width, int height);
}
