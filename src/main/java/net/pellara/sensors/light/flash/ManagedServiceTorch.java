/*
 * Controls the flash through setFlashlightEnabled and getFlashlightEnabled of the platform
 * hardware service, found by reflection. getType finds and caches the service. In non-legacy mode
 * it also switches the flash on and off once, to prove the getter reflects the setter. Legacy mode
 * skips that check, and isOn then reports a local flag instead of asking the service. release
 * turns the flash off and clears the cache, so the next getType repeats the lookup and the check.
 */
package net.pellara.sensors.light.flash;

import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

public class ManagedServiceTorch extends FlashDriver
{
	private Object service;
	private Method setMethod;
	private Method getMethod;
	private boolean enabled = false;
	private boolean legacy;

	public ManagedServiceTorch(boolean legacy)
	{
		this.legacy = legacy;
	}

	// Returns 1 when the hardware service is usable, 2 otherwise
	@Override
	public int getType()
	{
		if (service == null)
		{
			// Because && binds tighter than ||, a non-legacy driver always tries the lookup. A
			// legacy one needs an SDK level of at most ECLAIR and one of the two listed device
			// names.
			if (!legacy || (FlashDriver.getSdkInt() <= Build.VERSION_CODES.ECLAIR)
					&& (Build.DEVICE.equals("SonyEricssonX10i") || Build.DEVICE.equals("SonyEricssonX10a")))
			{
				try
				{
					Class<?> serviceManager = Class.forName("android.os.ServiceManager");
					Method getServiceMethod = serviceManager.getMethod("getService", new Class[] {String.class});
					Object hwBinder = getServiceMethod.invoke(null, "hardware");

					Class<?> hardwareService = Class.forName("android.os.IHardwareService$Stub");
					Method asInterfaceMethod = hardwareService.getMethod("asInterface", new Class[] {IBinder.class});
					Object hwService = asInterfaceMethod.invoke(null, hwBinder);

					setMethod = hwService.getClass().getMethod("setFlashlightEnabled", new Class[] {boolean.class});
					getMethod = hwService.getClass().getMethod("getFlashlightEnabled");
					// service is set before the check because isOn returns false while it is null.
					// If the flash already reads as on, the check is skipped and 1 is returned.
					service = hwService;
				
					// Ensure we can actually turn the flash on and off
					
					if (!legacy)
					{
						if (!isOn())
						{
							setMethod.invoke(service, true);
	
							if (isOn())
							{
								setMethod.invoke(service, false);
							}
							else
							{
								service = null;

								return 2;
							}
						}
					}
				}
				catch (Exception ex)
				{
					service = null;

					return 2;
				}
			}
			else
			{
				return 2;
			}
		}

		return 1;
	}

	@Override
	public void release()
	{
		turnOff();

		service = null;
		setMethod = null;
		getMethod = null;
	}
	
	@Override
	public void turnOn()
	{
		super.turnOn();
		
		if (getType() == 1)
		{
			try
			{
				setMethod.invoke(service, true);
			}
			catch (Exception ex)
			{
			}
			
			// The flag is set even when the invoke threw; only legacy mode reads it.
			enabled = true;
		}
	}
	
	@Override
	public void turnOff()
	{
		// Gated on the cached service rather than on the on state, so each call with a service
		// sends the off command.
		if (service != null)
		{
			super.turnOff();			
		
			try
			{
				setMethod.invoke(service, false);
			}
			catch (Exception ex)
			{
			}
			
			enabled = false;
		}
	}

	public boolean isOn()
	{			
		if (service == null)
		{
			return false;
		}
		else
		{
			if (legacy)
			{
				return enabled;
			}
			else
			{
				boolean enab = false;
		
				try
				{
					// A null result fails on unboxing and, like any invoke failure, leaves false.
					enab = (Boolean) getMethod.invoke(service);
				}
				catch (Exception ex)
				{
				}
		
				return enab;
			}
		}
	}
}
