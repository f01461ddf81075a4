/*
 * Accumulates heart-rate samples. Each addSample updates the running maximum, minimum and integer
 * average, then counts the value in one of six zones whose bounds come from MaxHeartRateZones. A
 * fresh MaxHeartRateZones is built from the Context for every sample, so a changed age setting
 * applies from the next sample on.
 */
package net.pellara.models.analysis;

import android.content.Context;

import java.util.HashMap;

import net.pellara.models.thresholds.MaxHeartRateZones;

public class HeartRateTracker {
    private int maxValue;
    private int minValue;
    private int sampleCount = 0;
    private int average = 0;
    private long sum = 0;
    private HashMap<Integer, Integer> zoneCounts = new HashMap<>();
    private int percentOfMax;

    public HeartRateTracker() {
        maxValue = 0;
        // 300 sits above the expected sample values, so the first sample replaces it; before any
        // sample, getMin returns 300 and getMax 0.
        minValue = 300;
        // Seeding keys 0 to 5 lets recordZone unbox get without meeting a null.
        zoneCounts.put(0, 0);
        zoneCounts.put(1, 0);
        zoneCounts.put(2, 0);
        zoneCounts.put(3, 0);
        zoneCounts.put(4, 0);
        zoneCounts.put(5, 0);
    }

    /**
     * The ranges are half-open and follow each other in order. With a stored age of 40 the bounds
     * are 89, 107, 124, 142 and 160, so a value of 130 counts in zone 3.
     */
    private void recordZone(Context context, int value) {
        MaxHeartRateZones limits = new MaxHeartRateZones(context);
        if (value < limits.getFirstLimit()) {
            zoneCounts.put(0, zoneCounts.get(0) + 1);
        }
        if (value >= limits.getFirstLimit() && value < limits.getSecondLimit())
            zoneCounts.put(1, zoneCounts.get(1) + 1);
        if (value >= limits.getSecondLimit() && value < limits.getThirdLimit())
            zoneCounts.put(2, zoneCounts.get(2) + 1);
        if (value >= limits.getThirdLimit() && value < limits.getFourthLimit())
            zoneCounts.put(3, zoneCounts.get(3) + 1);

        if (value >= limits.getFourthLimit() && value < limits.getZoneFiveLimit())
            zoneCounts.put(4, zoneCounts.get(4) + 1);
        if (value >= limits.getZoneFiveLimit())
            zoneCounts.put(5, zoneCounts.get(5) + 1);
    }

    public int getAverage() {
        return average;
    }

    public void addSample(Context context, int value) {
        if (value > maxValue) maxValue = value;
        if (value < minValue) minValue = value;

        if (maxValue > 0)
            percentOfMax = (value * 100) / maxValue;

        sum += value;
        sampleCount++;
        // Integer division truncates: samples 70 and 71 give 141 / 2 = 70.
        average = (int) (sum / sampleCount);
        recordZone(context, value);
    }

    public int getMax() {
        return maxValue;
    }

    public int getMin() {
        return minValue;
    }

}
