/*
 * Notifications a pulse detector sends when a touch begins and ends.
 */
package net.pellara.sensors.ir.pulse;

public interface PulseCallback 
{
	void onStart();
	void onStop();
}
