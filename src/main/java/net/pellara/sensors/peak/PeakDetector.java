/*
 * Turns a stream of camera frames into beat intervals and a pulse rate. process estimates each
 * frame's brightness from the luma plane and checks its colour from the chroma plane. After 20
 * consecutive valid frames it looks for troughs in the brightness series that are deeper than an
 * adaptive threshold. Each accepted trough is timestamped, its interval is reported through the
 * callback, and updateRate recomputes rate and variability from the stored times. An invalid frame
 * calls reset and asks for a finger, so detection restarts from zero.
 */
package net.pellara.sensors.peak;

import net.pellara.demo.R;
import net.pellara.sensors.SensorListener;

public class PeakDetector extends SignalProcessor {
    private int smoothedRate = 0;
    private int rate = 0;
    private float variability = 0;
    private float threshold = 0.1f;
    /**
     * Starts true so that the first invalid frame triggers the put-finger status and a reset.
     */
    private boolean fingerPresent = true;
    private int stableFrames = 0;
    private float currentSignal = 0;
    /**
     * peakValues and peakTimes hold up to 20 peaks; process drops the oldest once 20 are stored,
     * so index 20 is never written.
     */
    private float[] peakValues = new float[21];
    /**
     * Last trough depths; once depthCount reaches 4, each new depth shifts in at index 4 and the
     * count stays at 4.
     */
    private float[] depths = new float[5];
    private int depthCount = 0;
    private int peakCount = 0;
    private double[] peakTimes = new double[21];
    private float previousSignal = 0;
    private int frameCount = 0;
    private long lastTimestamp = 0;
    private long startTimestamp = 0;

    public PeakDetector (SensorListener callback) {
        super(callback);
    }
    private boolean isValidSample(int redAve, int greenAve)
    {
        // Accepts the averaged chroma values if they fall in any of four red/green regions; for
        // example red -5 with green 0 passes through the last one.
        if (!((redAve < -8 && greenAve > 40) || (redAve < -110 && greenAve > -90) ||
                (redAve < 0 && greenAve > 40) || (redAve > -10 && greenAve > -10)))
        {
            return false;
        }
        return true;
    }

    /**
     * Needs at least five stored peaks; with fewer it leaves rate, variability and smoothedRate
     * unchanged.
     */
    private boolean updateRate() {
        int peakWindow = 20;
        if (peakCount > 4) {
            if (peakCount <= peakWindow) {
                peakWindow = peakCount;
            }
            // Beats per minute over the window, plus one; for example five peaks one second apart
            // give 60 / 4 * 4 + 1 = 61.
            rate = (int)(1 + 60 / (peakTimes[peakCount-1] - peakTimes[peakCount-peakWindow]) * (peakWindow - 1));
            float var = 0;
            double prevTime = 0;
            double prevDiff = 0;
            double diff = 0;
            int start = peakCount - 1;

            // Sum the relative changes between consecutive peak intervals
            for (int i = start; i >= peakCount - peakWindow; i--) {
                double time = peakTimes[i];
                if (i != start) {
                    diff = prevTime - time;
                    if(i != start-1) {
                        var += (float) Math.abs((prevDiff - diff) / prevDiff);
                    }
                } else {
                    diff = prevDiff;
                }
                prevDiff = diff;
                prevTime = time;
            }

            // Calculate variability based on the average of deviations
            int div = peakWindow - 1;
            variability = var /div;
            if(rate != 0) {
                int difference = rate - smoothedRate;
                // Low variability, a change under 2 or a first estimate takes the new rate
                // directly; higher variability moves smoothedRate by 2 or 1 toward it, and from
                // 0.65 up leaves it unchanged.
                if(variability < 0.20 || Math.abs(difference) < 2 || smoothedRate == 0) {
                    smoothedRate = rate;
                } else if(variability < 0.40) {
                    if(difference > 0) {
                        smoothedRate += 2;
                    } else {
                        smoothedRate -= 2;
                    }
                } else if(variability < 0.65) {
                    if(difference > 0) {
                        smoothedRate += 1;
                    } else {
                        smoothedRate -= 1;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // fingerPresent and the stored arrays are left as they are; only the counts and the signal
        // history are zeroed.
        threshold = 0.1f;
        frameCount = 0;
        previousSignal = 0;
        currentSignal = 0;
        rate = 0;
        smoothedRate = 0;
        variability = 0;
        stableFrames = 0;
        peakCount = 0;
        depthCount = 0;
    }

    @Override
    public void process(byte[] frame, int width, int height) {
        // Keep track of processed frames
        frameCount++;

        // Estimate brightness by sampling pixels
        float brightness = 0;

        int numSamplesX = width / 4;
        int numSamplesY = height / 4;
        // The number of luma pixels the loop below visits when width and height are multiples of
        // 4: five full rows plus five pixels in each other row, e.g. 8x8 gives 40 + 40 - 25 = 55.
        float numSamples = (width + height) * 5 - 25;

        // Estimate by sampling pixels
        for(int j=0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                brightness += frame[j * width + i] & 0xFF;
                // Full rows are those at multiples of height/4 and the last row; any other row
                // only visits columns 0, width/4, width/2, 3*width/4 and width-1.
                if (j % numSamplesY != 0 && j != height - 1 && i != width - 1) {
                    if (i == numSamplesX * 3) {
                        i += numSamplesX - 2;
                    } else {
                        i += numSamplesX - 1;
                    }
                }
            }
        }
        brightness /= numSamples;

        // Sum sampled red and green values from the chroma plane
        int redAve = 0;
        int greenAve = 0;
        int endYRed = height / 2;
        int incX = width / 2;
        int incY = (endYRed) / 2;
        int uIndex = height * width;

        // Visits a 3x3 grid of chroma pairs: rows 0, endYRed/2 and endYRed-2, and columns 0,
        // width/2 and width-2, which is why the sums are divided by 9 below.
        for (int j = 0; j < endYRed; j++) {
            for (int i = 0; i < width; i++) {
                int red = frame[(j * width) + uIndex + i];
                int green = frame[(j * width) + uIndex + i + 1];
                redAve += red;
                greenAve += green;
                if (i == 0) {
                    i += incX - 1;
                } else if (i == incX) {
                    i += incX - 3;
                } else {
                    i++;
                }
            }
            if (j == 0) {
                j += incY - 1;
            } else if (j == incY) {
                j += incY - 3;
            } else {
                j++;
            }
        }

        // Check brightness and colour of the sample
        if((brightness > 1.1f) && isValidSample((int) (redAve / 9.0f), (int) (greenAve / 9.0f))) {
            // A valid frame has average brightness above 1.1 and passes isValidSample.
            if(!fingerPresent) {
                fingerPresent = true;
                callback.onStarted();
            }
            stableFrames++;
        } else {
            if(fingerPresent) {
                fingerPresent = false;
                reset();
                callback.onStatusChanged(R.string.put_finger);
            }

        }
        // A new point enters the three-sample window only when brightness differs from the last
        // stored value by at least 0.1.
        if(fingerPresent && (stableFrames >= 20)) {
            if(Math.abs(brightness - currentSignal) >= 0.1) {
                float slope1 = previousSignal - currentSignal;
                float slope2 = currentSignal - brightness;
                // A trough is the middle value being more than 0.1 below both neighbours; its
                // depth is the smaller of the two drops.
                if (previousSignal - 0.1 > currentSignal && currentSignal < brightness - 0.1) {
                    float difference = 0;
                    difference = Math.min(slope1, -slope2);
                    // Depths above 1.2 are replaced by the current threshold, so one large jump
                    // cannot inflate it.
                    if(difference > 1.2f) {
                        difference = threshold;
                    }
                    if(depthCount < 4) {
                        depths[depthCount++] = difference;
                    } else {
                        // Shift left
                        for(int i=0;i<4;i++) {
                            depths[i] = depths[i+1];
                        }
                        // Append the new entry at the end
                        depths[depthCount] = difference;
                    }
                }

                // Once the buffer is full, calculate a new threshold
                if(depthCount == 4) {
                    // Threshold becomes half the mean of the old threshold and five depths, e.g.
                    // 0.1 and four depths of 0.3 give (0.1 + 1.2) / 6 * 0.5 ≈ 0.108; without any
                    // depth over 0.2 it falls back to 0.1.
                    float avg = threshold;
                    boolean changed = false;
                    for(int i=0;i<5;i++) {
                        if(depths[i] > 0.2) {
                            changed = true;
                        }
                        avg = avg + depths[i];
                    }
                    if(changed) {
                        avg = avg / 6.0f;
                        avg *= 0.5f;
                        threshold = avg;
                    } else {
                        threshold = 0.1f;
                    }
                }
                // Keeps the threshold within 0.1 to 1.0.
                if(threshold > 1.0f) {
                    threshold = 1.0f;
                } else if(threshold < 0.1f) {
                    threshold = 0.1f;
                }
                // A peak is a trough deeper than the adaptive threshold on both sides.
                if (previousSignal - threshold > currentSignal && currentSignal < brightness - threshold) {
                    double timeSinceLast = 0;
                    double now = System.currentTimeMillis() / 1000.0;
                    if (peakCount > 0)
                    {
                        timeSinceLast = now - peakTimes[peakCount - 1];
                        if (peakCount > 2)
                        {
                            // After more than two peaks, a gap over 2 s clears the history and the
                            // peak is counted as a fresh first one.
                            if (timeSinceLast > 2)
                            {
                                reset();
                                timeSinceLast = 0;
                            }
                        }
                    }
                    // Peaks closer than 0.4 s are ignored, which caps detection at 150 per minute.
                    if (timeSinceLast == 0 || timeSinceLast >= 0.4 )
                    {
                        peakTimes[peakCount] = now;
                        peakValues[peakCount] = currentSignal;
                        peakCount++;
                        // The first peak after a reset reports an interval of 0.
                        int time = (int)(timeSinceLast * 1000);
                        callback.onSampleReceived((short)time);
                        // Drops the oldest peak so at most 19 remain and the next peak fits.
                        if (peakCount >= 20)
                        {
                            for (int i = 0; i < peakCount-1; i++)
                            {
                                peakTimes[i] = peakTimes[i + 1];
                                peakValues[i] = peakValues[i + 1];
                            }
                            peakCount -= 1;
                        }
                        // updateRate always returns true, so onStopped follows every recorded
                        // peak.
                        if(updateRate()) {
                            callback.onStopped();
                        }
                    }
                }

                // Slides the three-point window forward by one.
                previousSignal = currentSignal;
                currentSignal = brightness;
            }
        }
    }
}
