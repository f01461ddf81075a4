/*
 * Controls the flash through setFlashlightEnabled and getFlashlightEnabled, found by reflection on
 * the object held in the vibrator system service's mService field. getType finds and caches that
 * object. When the flash is off, getType also switches it on and back off to prove the getter
 * follows the setter. Once the service is cached, isOn asks it on every call. release clears the
 * cache, so the next getType repeats both the lookup and the on-off check.
 */
package net.pellara.sensors.light.flash;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VibratorServiceTorch extends FlashDriver
{
	private Context context;
	private Object service;
	private Method setMethod;
	private Method getMethod;

	public VibratorServiceTorch(Context context)
	{
		this.context = context;
	}

	// Returns 1 when the vibrator service can drive the flash, 2 otherwise
	@Override
	public int getType()
	{
		if (service != null)
		{
			return 1;
		}
		else
		{
			try
			{
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Reads the private mService field of the runtime Vibrator class. Any reflection
				// failure lands in the catch, which clears service and returns 2.
				Field serviceField = Class.forName(vibrator.getClass().getName()).getDeclaredField("mService");
				serviceField.setAccessible(true);
				Object vibratorService = serviceField.get(vibrator);

				setMethod = vibratorService.getClass().getMethod("setFlashlightEnabled", new Class[] {boolean.class});
				getMethod = vibratorService.getClass().getMethod("getFlashlightEnabled");
				service = vibratorService;
				
				// Ensure we can actually turn the flash on and off

				if (isOn())
				{
					// A flash that already reads as on is taken as proof that the service works,
					// so it is not toggled.
					return 1;
				}				
				
				setMethod.invoke(service, true);
		
				if (isOn())
				{
					setMethod.invoke(service, false);
				}
				else
				{
					// If the flash does not read back as on after the set call, the driver is
					// unusable and the cache is cleared.
					service = null;

					return 2;
				}
			}
			catch (Exception ex)
			{
				service = null;

				return 2;
			}

			return 1;
		}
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
				// Sends the command on every call, even when the flash is already on.
				setMethod.invoke(service, true);
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	@Override
	public void turnOff()
	{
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
			boolean enabled = false;

			try
			{
				// A null result fails on unboxing and, like any invoke failure, leaves false.
				enabled = (Boolean) getMethod.invoke(service);
			}
			catch (Exception ex)
			{
			}

			return enabled;
		}
	}
}
