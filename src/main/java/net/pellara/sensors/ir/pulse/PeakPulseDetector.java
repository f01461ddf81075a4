/*
 * Turns raw readings into beat intervals. feed() tracks touch against the threshold, tells the
 * callback and host when it changes, and while touching folds each filtered reading into
 * energySum. A timer made in start() drains energySum every 50 ms into pushSample, which rescales
 * it and hands it to processPeaks. processPeaks finds troughs in its last four values, reports
 * each beat's spacing to the host and appends interpolated points to the ring; start() must run
 * first because it allocates the buffers.
 */
package net.pellara.sensors.ir.pulse;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.pellara.demo.R;
import net.pellara.sensors.SensorListener;

public class PeakPulseDetector extends PulseDetector
{
	private int writeIndex;
	private float[] absBuffer;
	private ArrayList<Float> samples;
	private FilterFactory.FirFilter filter = FilterFactory.create();
	private boolean touching = false;
	private PulseCallback callback;
	private int touchCount = 0;
	private int idleCount = 0;
	private float threshold;
	private int peakCount = 0;
	/**
	 * Beat times in seconds; the shift in processPeaks leaves at most 19 entries between calls.
	 */
	private double[] peakTimes = new double[21];
	public double energySum = 0;
	private Timer timer;
	private double lastTime = -1;
	/**
	 * Flat (time, level, time, level) groups, 16 floats per processPeaks call, so 1024 floats hold
	 * 64 calls.
	 */
	private float[] ring = null;
	
	public PeakPulseDetector(SensorListener host,
							 PulseCallback callback,
							 float noiseThreshold)
	{
		super(host);

		this.callback = callback;
		this.threshold = noiseThreshold;
	}

	private boolean suppressed = false;
	private boolean peaked = false;
	private float level = 100f;
	private boolean rising = false;
	private long startNanos = 0;
	private int origin = -1;

    private double sampleTimeAt(long start)
    {
        return (startNanos - start) * rate / 1e6;
    }

	private double currentSampleTime()
	{
		return sampleTimeAt(System.nanoTime());
	}
	
	/**
	 * Folds by one length only, so offsets must stay within one ring length; writeIndex 0 minus 2
	 * gives 1022.
	 */
	private int wrapIndex(int index)
	{
		if(index >= ring.length)
			index -= ring.length;
		else
			if(index < 0)
				index += ring.length;
		
		return index;
	}
	
	private float interval = 10f;

	private float rate = 0;
	private int bufIndex = -1;
	
	private boolean ready = false;

	private float scale = 10f;
	
	private void processPeaks(float val)
	{
		samples.add(val);

		if(samples.size() > 4)
			samples.remove(0);
		
		if(samples.size() < 4)
			return;
		
		float a = samples.get(0);
		float b = samples.get(1);
		
		if(rising == false && val > 150.0 * scale)
			rising = true;
		
		if(rising == true && peaked == false && val < 100f * scale)
			rising = false;
		
		if(rising == true && peaked == true && b > 100f * scale && val < 100f * scale)
			peaked = false;
		
		// A beat is a trough below 100 * scale: with scale 10, a = 900, b = 800 and val = 850 mark
		// b.
		if(peaked == false && b < 100f * scale && val < 100f * scale)
		{
			if( (a > b) &&
				((b == 195f && b <= val) ||
				(b < val)))
			{
				if(!suppressed)
				{
					double timeStamp = System.currentTimeMillis() / 1000.0;
					double interval = 0;
					if(peakCount > 0)
					{
						interval = timeStamp - peakTimes[peakCount - 1];
						// A gap over 2 s after at least three beats clears the history, and the beat
						// then counts as the first.
						if(peakCount > 2 && interval > 2)
						{
							reset();
							interval = 0;
						}
					}
					
					// Beats under 0.4 s after the last are dropped; a kept beat 0.8 s later
					// reaches the host as 800, the first one as 0.
					if(interval == 0 || interval >= 0.4)
					{
						peakTimes[peakCount] = timeStamp;
						peakCount++;
						
						host.onSampleReceived((short)(interval * 1000.0));
						
						if(peakCount >= 20)
						{
							for(int i = 0; i < peakCount - 1; i++)
								peakTimes[i] = peakTimes[i + 1];
							
							peakCount--;
						}
					}
				}
				
				// Set even for dropped beats, so the same trough is not counted again until the
				// value climbs over 150 * scale and then crosses back below 100 * scale.
				peaked = true;
				rising = false;
			}
		}
		
		float[] m = new float[4];
		
		m[0] = samples.get(1) - samples.get(0);
		m[1] = 0.5f * (samples.get(2) - samples.get(0));
		m[2] = 0.5f * (samples.get(3) - samples.get(1));
		m[3] = samples.get(3) - samples.get(2);
		
		// limit the slopes so the interpolation stays monotone
		for(int i = 0; i < 3; i++)
		{
			float delta = samples.get(i + 1) - samples.get(i);
			if(delta == 0)
				m[i + 1] = m[i] = 0;
			else
			{
				float r = (m[i] * m[i] + m[i + 1] * m[i + 1]) / (delta * delta);
				if(r > 9)
				{
					float f = (float)(3.0 / Math.sqrt(r));
					m[i] *= f;
					m[i + 1] *= f;
				}
			}
		}
		
		float p0 = samples.get(1);
		float p1 = samples.get(2);
		
		// Cubic Hermite coefficients between samples 1 and 2, evaluated below in Horner form; u =
		// 0 gives p0.
		float coeffA = 2f * (p0 - p1) + m[1] + m[2];
		float coeffB = 2f * m[1] + m[2] + 3 * (p0 - p1);
		
		double currentTime = lastTime;
		// Taking the later of the last end time and this value keeps times from going backward.
		double now = origin - sampleTimeAt(System.nanoTime());
		if(currentTime < now)
			currentTime = now;
		
		float[] newRing = ring.clone();
		
		// Moves the previous call's last end time to this call's start time, so the segments join.
		if(newRing[wrapIndex(writeIndex - 2)] != 0)
			newRing[wrapIndex(writeIndex - 2)] = (float)currentTime;
		
		// append four interpolated (time, level) segments between samples 1 and 2
		for(int i = 0; i < 4; i++)
		{
			newRing[wrapIndex(writeIndex + i * 4)] = (float)currentTime;
			newRing[wrapIndex(writeIndex + i * 4 + 1)] = level;
			
			float u = i * 0.25f;
            u = u * (u * (u * coeffA - coeffB) + m[1]) + p0;
			
			newRing[wrapIndex(writeIndex + i * 4 + 2)] = (float)(currentTime += interval * 0.25);
			newRing[wrapIndex(writeIndex + i * 4 + 3)] = level = u;
		}
		
		lastTime = currentTime;
		
		writeIndex += 16;
		
		if(writeIndex >= ring.length)
			writeIndex -= ring.length;
		
		ring = newRing;
	}
	
	private TimerTask createSamplingTask()
	{
		return new TimerTask()
		{
			@Override
			public void run()
			{
				if(touching)
				{
					pushSample((float)energySum);
					energySum = 0;
				}
			}
		};
	}
	
	private int samplePeriodMs()
	{
		return 50;
	}
	
	@Override
	public void start()
	{
		reset();
		
		ring = new float[1024];
		
		writeIndex = 0;
		
		absBuffer = new float[20];
		samples = new ArrayList<Float>(64);
		
		level = 100;
		ready = false;
		bufIndex = -1;
		startNanos = System.nanoTime();
		lastTime = -1;
		
		timer = new Timer();
		timer.scheduleAtFixedRate(createSamplingTask(), 0, samplePeriodMs());
	}
	
	@Override
	public void feed(float val)
	{
		if(val > threshold)
		{
			if(!touching)
			{
				touching = true;
				callback.onStart();
				host.onStarted();
			}
			idleCount = 0;
			touchCount++;
		}
		else
		{
			if(touching)
			{
				touching = false;
				callback.onStop();
				reset();
			}
			idleCount++;
			
			// Because of ==, the prompt shows once per idle run, at the fifth reading below the
			// threshold.
			if(idleCount == 5)
				host.onStatusChanged(R.string.place_your_finger_on_sensor);
		}
		
		if(touching)
		{
			double filtered = filter.filter(val);
			
			energySum += filtered;
			// Halves only when energySum held a nonzero value: 4 plus a filtered 2 gives 3, while
			// right after a drain it stays 2.
			if(energySum != filtered)
				energySum /= 2;
		}
	}

	@Override
	public void stop()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public final void pushSample(float sample)
	{
		// Circular index over the last 20 magnitudes: it wraps from 19 back to -1 before the
		// pre-increment.
		if(bufIndex >= 19)
			bufIndex = -1;
		
		absBuffer[++bufIndex] = Math.abs(sample);
		
		if(!ready)
		{
			// Until 20 samples are buffered, a flat 100 * scale goes to processPeaks so its
			// history fills with a baseline.
			if(scale != 0)
			{
				if(level == 100)
					level = 100 * scale;
				
				processPeaks(100 * scale);
				if(bufIndex == 19)
				{
					ready = true;
				}
			}
		}
		else
		{
			float max = 0;
			for(int i = 0; i < 20; i++)
			{
				if(absBuffer[i] > max)
					max = absBuffer[i];
			}
			
			// The largest recent magnitude maps to 95; 40 with max 80 gives 47.5, then (47.5 +
			// 100) * 10 = 1475.
			sample = sample * 95 / max;
			
			if(suppressed)
				sample *= 0.05f;
			else
			{
				if(sample > 95)
					sample = 95;
				else if(sample < -95)
					sample = -95;
			}
			
			processPeaks((sample + 100) * scale);
		}
	}

	/**
	 * Clears only the touch and beat counters; the ring, buffers and timer are left as they are.
	 */
	public void reset()
	{
		touchCount = 0;
		peakCount = 0;
	}
}
