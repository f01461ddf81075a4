/*
 * Base for pulse detectors: holds the host listener and requires start, feed and stop
 * implementations.
 */
package net.pellara.sensors.ir.pulse;

import net.pellara.sensors.SensorListener;

public abstract class PulseDetector 
{
	protected SensorListener host;
	
	public PulseDetector(SensorListener host)
	{
		this.host = host;
	}
	
	public abstract void start();
	public abstract void feed(float val);
	public abstract void stop();
}
