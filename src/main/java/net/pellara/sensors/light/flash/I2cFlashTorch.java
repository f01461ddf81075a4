/*
 * Drives the flash by writing to the first usable one of two sysfs files under an I2C device path.
 * getType picks and caches the file. turnOn writes either the whole on sequence or only its first
 * byte, depending on which path was chosen. turnOff writes the off byte and drops the file, so the
 * next getType probes again.
 */
package net.pellara.sensors.light.flash;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

public class I2cFlashTorch extends FlashDriver
{
	private static final byte[] onBytes = new byte[] {49, 48, 48};
	private static final byte[] offBytes = new byte[] {48};
	private static final String[] sysfsPaths = new String[] {"/sys/bus/i2c/devices/3-0028/flash", "/sys/devices/platform/i2c-gpio.3/i2c-adapter/i2c-3/3-0028/flash"};

	private File file;
	private int pathIndex = 0;
	private boolean enabled;

	private void writeBytes(byte[] bytes)
	{
		// Each write reopens the file, which truncates it. With no file chosen it does nothing,
		// and write errors are dropped.
		if (file != null)
		{
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				fos.write(bytes);
			}
			catch (Exception ex)
			{
			}
		}
	}

	// Returns 1 when one of the flash files is usable, 2 otherwise
	@Override
	public int getType()
	{
		if (file != null)
		{
			return 1;
		}		
		else
		{
			int type = 2;

			for (int i = 0, len = sysfsPaths.length; i < len; i++)
			{
				// The first path is tried only from ECLAIR up. Below that the loop starts at the
				// second path, pathIndex stays 0, and turnOn writes a single byte.
				if ((i == 0) && (FlashDriver.getSdkInt() < Build.VERSION_CODES.ECLAIR))
				{
					continue;
				}

				final File newFile = new File(sysfsPaths[i]);

				if (newFile.exists() && newFile.canRead() && newFile.canWrite())
				{
					file = newFile;

					if (i == 0)
					{
						pathIndex = 1;
					}

					type = 1;

					break;
				}
			}

			return type;
		}
	}

	@Override
	public void release()
	{
		turnOff();
	}
	
	@Override
	public void turnOn()
	{
		super.turnOn();
		
		if(getType() == 1)
		{
			if (!isOn())
			{
				enabled = true;
	
				if (pathIndex == 1)
				{
					writeBytes(onBytes);
				}
				else
				{
					writeBytes(new byte[] {onBytes[0]});
				}
			}
		}
	}

	@Override
	public void turnOff()
	{
		super.turnOff();
			
		enabled = false;
		// The write must come before file is cleared, because writeBytes skips a null file.
		writeBytes(offBytes);
		file = null;
	}

	public boolean isOn()
	{		
		// Reports the local flag set by turnOn and turnOff, not what the file holds.
		return enabled;
	}
}
