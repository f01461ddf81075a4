/*
 * Drives the flash through the platform hardware service, which it reaches by reflection, on a
 * fixed list of device models. getType finds and caches the service and its setFlashLightEx
 * method. turnOn and turnOff call that method only after getType has returned 1, and a cached
 * service makes later getType calls return 1 at once. The enabled flag stops repeated turnOn or
 * turnOff calls from sending the same command twice. release clears the cache, so the next getType
 * repeats the lookup.
 */
package net.pellara.sensors.light.flash;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

public class HardwareServiceTorch extends FlashDriver
{
	private boolean enabled;
	private Object service;
	private Method setMethod;
	private Binder binder;

	// Returns 1 when the hardware service is usable, 2 otherwise
	@Override
	public int getType()
	{
		if (service == null)
		{
			// Only a model in this list gets the reflective lookup; every other model returns 2
			// without touching the service.
			int type = Build.MODEL.equals("IS01") || Build.MODEL.equals("IS03")
					|| Build.MODEL.equals("JN-DK01") || Build.MODEL.equals("SH-10B") || Build.MODEL.equals("SH-03C") || Build.MODEL.equals("SBM003SH")
					|| Build.MODEL.equals("SBM005SH") ? 1 : 2;

			if (type == 1)
			{
				try
				{
					Class<?> serviceManager = Class.forName("android.os.ServiceManager");
					Method getServiceMethod = serviceManager.getMethod("getService", new Class[] {String.class});
					Object hwBinder = getServiceMethod.invoke(null, "hardware");

					Class<?> hardwareService = Class.forName("android.os.IHardwareService$Stub");
					Method asInterfaceMethod = hardwareService.getMethod("asInterface", new Class[] {IBinder.class});
					Object hwService = asInterfaceMethod.invoke(null, hwBinder);

					setMethod = hwService.getClass().getMethod("setFlashLightEx", new Class[] {int.class, int.class, int.class, IBinder.class});
					// A fresh Binder is made on each successful lookup and passed with every
					// command.
					binder = new Binder();
					service = hwService;
				}
				catch (Exception ex)
				{
					type = 2;
				}
			}

			return type;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public void release()
	{
		turnOff();

		service = null;
		setMethod = null;
	}
	
	@Override
	public void turnOn()
	{
		super.turnOn();
		
		if(getType() == 1)
		{
			if (!enabled)
			{
				enabled = true;
	
				try
				{
					// Sends 1 as the first argument here and 0 in turnOff, with the other two
					// arguments 0 each time, and ignores any invoke failure.
					setMethod.invoke(service, 1, 0, 0, binder);
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	@Override
	public void turnOff()
	{
		if (enabled)
		{
			enabled = false;
			super.turnOff();			
		
			try
			{
				setMethod.invoke(service, 0, 0, 0, binder);
			}
			catch (Exception ex)
			{
			}
		}
	}
}
