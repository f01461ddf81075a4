package net.pellara.sensors;

/**
 * Start, stop and a status query every sensor exposes; BaseSensor leaves them to subclasses.
 */
public interface Sensor {

    boolean isAvailable();

    boolean start();

    boolean stop();


}
