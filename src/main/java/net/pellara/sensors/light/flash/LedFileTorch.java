/*
 * Drives the flash through a fixed LED brightness file. getType finds and caches the file together
 * with its on and off bytes. isOn reads the file's first byte on every call, so turnOn and turnOff
 * write only when the state read back differs from the one wanted.
 */
package net.pellara.sensors.light.flash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LedFileTorch extends FlashDriver
{
	private byte[] onBytes;
	private byte[] offBytes;
	private File file;

	private void writeBytes(byte[] bytes)
	{
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			fos.write(bytes);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Returns 0 on any read failure. An empty file also yields 0, because the buffer is left
	 * untouched.
	 */
	private byte readByte()
	{
		try (FileInputStream fis = new FileInputStream(file))
		{
			byte[] rb = new byte[1];
			fis.read(rb);

			return rb[0];
		}
		catch (Exception ex)
		{
		}

		return 0;
	}

	// Returns 1 when the brightness file is usable, 2 otherwise
	@Override
	public int getType()
	{
		if (file == null)
		{
			final File newFile = new File("/sys/class/leds/flashlight/brightness");

			if (newFile.exists() && newFile.canRead() && newFile.canWrite())
			{
				onBytes = new byte[] {49, 48, 48};
				offBytes = new byte[] {48};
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
				writeBytes(onBytes);
			}
		}
	}

	@Override
	public void turnOff()
	{
		// Only acts when the file was found and reads as on, so super.turnOff is skipped
		// otherwise.
		if(file != null)
		{
			if (isOn())
			{
				super.turnOff();			
				writeBytes(offBytes);
			}
		}
	}

	public boolean isOn()
	{			
		// offBytes is set together with file in getType, so the null check on file also guards
		// offBytes.
		return (file != null) && (readByte() != offBytes[0]);
	}
}
