/*
 * Connects the sensor extension's readings to a PeakPulseDetector. The constructor initializes
 * SsensorExtension, takes two default sensors from SsensorManager and builds the detector with a
 * touch threshold taken from the primary sensor's range. start() starts the detector and then
 * registers SensorDataListener, which passes each primary reading to detector.feed. When the
 * detector reports a touch starting or ending, PulseCallbackBridge registers or unregisters
 * IdleListener on the secondary sensor, and any of the three caught setup exceptions leads to
 * onInitFailed.
 */
package net.pellara.sensors.ir;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEvent;
import com.samsung.android.sdk.sensorextension.SsensorEventListener;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;

import net.pellara.demo.R;
import net.pellara.export.Logger;
import net.pellara.sensors.BaseSensor;
import net.pellara.sensors.SensorListener;
import net.pellara.sensors.ir.pulse.PeakPulseDetector;
import net.pellara.sensors.ir.pulse.PulseCallback;
import net.pellara.sensors.ir.pulse.PulseDetector;

public class IrPulseSensor extends BaseSensor
{
    private Ssensor primarySensor;
    private Ssensor secondarySensor;
    private SsensorManager manager;
    private PulseDetector detector;
    private SensorDataListener dataListener = new SensorDataListener();
    /**
     * Registered on the secondary sensor only between the detector's onStart and onStop; both of
     * its callbacks ignore the event.
     */
    private IdleListener idleListener = new IdleListener();
    private SsensorExtension extension = new SsensorExtension();
    public boolean active = false;
    
    public IrPulseSensor(Context context, SensorListener host)
    {
        super(context, host);
        try
        {
            extension.initialize(context);
            manager = new SsensorManager(context, extension);
            this.primarySensor = manager.getDefaultSensor(2);
            this.secondarySensor = manager.getDefaultSensor(3);
        
            // Readings above one seventh of the primary range count as a touch in the detector; a
            // maximum range of 7000 gives a threshold of 1000.
            detector = new PeakPulseDetector(host,
                            new PulseCallbackBridge(),
                            primarySensor.getMaxRange() / 7f);
        }
        catch(SsdkUnsupportedException e)
        {
            onInitFailed();
        }
        catch(IllegalArgumentException e)
        {
            onInitFailed();
        }
        catch(SecurityException e)
        {
            onInitFailed();
        }
    }

    /**
     * Reached from the constructor's catch blocks, so it stops whatever was set up before the
     * failure, then shows the error string from resources.
     */
    private void onInitFailed()
    {
	    stop();
	    ToastHelper.show(context.getString(R.string.ir_sensor_error));
    }

    /**
     * Uses its own extension and manager, so it can be called before any IrPulseSensor exists; it
     * returns true only when the first sensor id resolves to a non-null sensor, and false on any
     * of the three caught exceptions.
     */
    public static boolean isSupported(Context context)
	{
        SsensorExtension extension = new SsensorExtension();
        boolean isSupported = false;
        try
        {
            extension.initialize(context);
            SsensorManager ssensorManager = new SsensorManager(context, extension);
            isSupported = ssensorManager.getDefaultSensor(2) != null;
        }
        catch(SsdkUnsupportedException e){ isSupported = false;	}
        catch(IllegalArgumentException e){ isSupported = false;	}
        catch(SecurityException e){	isSupported = false; }
        return isSupported;
    }

    /**
     * The detector calls these from feed, so they run on the thread delivering primary sensor
     * events whenever the touch state flips.
     */
    private class PulseCallbackBridge implements PulseCallback
    {
        @Override
        public void onStart()
        {
            startAuxListener();
        }

        @Override
        public void onStop()
        {
            stopAuxListener();
        }
    }

    private void startAuxListener()
    {
        if(manager != null)
            manager.registerListener(idleListener, secondarySensor, 3);
    }

    private void stopAuxListener()
    {
        if (manager != null)
        {
            // An IllegalArgumentException from unregistering is logged and swallowed so callers
            // such as stop carry on.
            try
            {
                manager.unregisterListener(idleListener, secondarySensor);
            }
            catch (IllegalArgumentException e)
            {
	            Logger.logDebug(e.toString());
            }
        }
    }

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public boolean start()
	{
        boolean result = false;
        if(manager != null)
        {
            // The detector starts first so its buffers and sampling timer exist before any reading
            // arrives through dataListener.
            detector.start();
            result = manager.registerListener(dataListener, primarySensor, 3);
        }
        return result;
	}

	@Override
	public boolean stop()
	{
        if(manager != null)
        {
            try
            {
                detector.stop();
                manager.unregisterListener(dataListener, primarySensor);
            }
            catch(IllegalArgumentException e)
            {
	            Logger.logDebug(e.toString());
            }
            // Also removes the secondary listener, since a stop during a touch brings no onStop
            // from the detector to remove it.
            stopAuxListener();
        }
        return true;
	}

    private class IdleListener implements SsensorEventListener
	{
		@Override public void OnAccuracyChanged(Ssensor sensor, int accuracy){}
		@Override public void OnSensorChanged(SsensorEvent event){}
	}

	private class SensorDataListener implements SsensorEventListener
	{
		@Override public void OnAccuracyChanged(Ssensor sensor, int accuracy){}
        @Override
		public void OnSensorChanged(SsensorEvent event)
		{
            // Only the first value of each event is used.
            detector.feed(event.values[0]);
		}
	}

}
