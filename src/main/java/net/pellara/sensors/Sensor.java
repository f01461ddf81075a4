package net.pellara.sensors;

/**
 * Status queries every sensor exposes; BaseSensor leaves them to subclasses.
 */
public interface Sensor {

    boolean isAvailable();

    boolean isEnabled2();

    boolean isActive();


}
