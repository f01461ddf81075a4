/*
 * Derives five heart-rate bounds from an estimated maximum of 205.8 − 0.685 × stored age, each
 * bound being a public percentage of that estimate truncated to an int. The fifth bound has its
 * own getter outside LimitProvider, and the estimate is recomputed from the settings on every
 * call.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class MaxHeartRateZones extends LimitsBase {
    public MaxHeartRateZones(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    private double estimateMaxHeartRate() {
        double age = settings.getAge();
        // An age of 0 is treated as 20, which gives an estimate of 192.1 and bounds of 96, 115,
        // 134, 153 and 172.
        if (age == 0) age = 20;
        return 205.8 - (0.685 * age);
    }

    public int zoneOnePercent = 50;
    public int zoneTwoPercent = 60;
    public int zoneThreePercent = 70;
    public int zoneFourPercent = 80;
    public int zoneFivePercent = 90;

    @Override
    public int getFirstLimit() {
        return (int) (((double) zoneOnePercent / 100) * (estimateMaxHeartRate()));
    }

    @Override
    public int getSecondLimit() {
        return (int) (((double) zoneTwoPercent / 100) * (estimateMaxHeartRate()));
    }

    @Override
    public int getThirdLimit() {
        return (int) (((double) zoneThreePercent / 100) * (estimateMaxHeartRate()));
    }

    @Override
    public int getFourthLimit() {
        return (int) (((double) zoneFourPercent / 100) * (estimateMaxHeartRate()));
    }

    public int getZoneFiveLimit() {
        return (int) (((double) zoneFivePercent / 100) * (estimateMaxHeartRate()));
    }
}
