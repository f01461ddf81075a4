/*
 * Callbacks through which a sensor reports samples, errors, start, stop and status.
 */
package net.pellara.sensors;

public interface SensorListener {

    void onSampleReceived(short sample);

    void onErrorReceived(String msg);

    void onStopped();

    void onStarted();

    void onStatusChanged(int status);
}
