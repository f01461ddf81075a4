/*
 * Drives the flash by writing text to a fixed sysfs brightness file. getType finds and caches the
 * file, and isOn reads it afresh each time. turnOn writes "126" and turnOff writes "0", each only
 * when the state read back calls for a change. release turns the flash off but keeps the file
 * cached.
 */
package net.pellara.sensors.light.flash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SysfsTorch extends FlashDriver
{
	private File file;

	/**
	 * Errors from opening, writing or closing are all swallowed, and the writer is closed whenever
	 * it was opened.
	 */
	private void writeValue(String value)
	{
		FileWriter writer = null;

		try
		{
			writer = new FileWriter(file);

			try
			{
				writer.write(value);
			}
			catch (Exception ex)
			{
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	private String readValue()
	{
		BufferedReader reader = null;
		String value = null;

		try
		{
			reader = new BufferedReader(new FileReader(file));

			try
			{
				// A null from readLine throws here and is caught, so an empty file leaves value
				// null, just like any read failure.
				value = reader.readLine().trim();
			}
			catch (Exception ex)
			{
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

		return value;
	}

	// Returns 1 when the brightness file is usable, 2 otherwise
	@Override
	public int getType()
	{
		if (file == null)
		{
			File newFile = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			
			if (newFile.exists() && newFile.canRead() && newFile.canWrite())
			{
				file = newFile;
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
	}
	
	@Override
	public void turnOn()
	{
		super.turnOn();
		
		if(getType() == 1)
		{
			if (!isOn())
			{
				writeValue("126");
			}
		}
	}

	@Override
	public void turnOff()
	{
		if(file != null)
		{
			if (isOn())
			{
				super.turnOff();			
				writeValue("0");
			}
		}
	}

	public boolean isOn()
	{
		if(file != null)
		{
			String value = readValue();
	
			// Null, empty and "0" all count as off. Any other text, such as "126", counts as on.
			return (value != null) && (value.length() > 0) && !"0".equals(value);
		}
		
		return false;
	}
}
