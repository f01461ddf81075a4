/*
 * Supplies thresholds 650, 800, 950 and 1100, each lowered by ten for every full five years of
 * stored age above 25, so by at most 80 from age 65. Each getter reads the age afresh.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class DecadeAdjustedLimits extends LimitsBase {

    public DecadeAdjustedLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Ages under 25 return 0 before the step count, and age 25 itself gives 0 steps. Age 38 gives
     * 13 / 5.0 = 2.6, truncated to 2, so 20 comes off: 630, 780, 930 and 1080.
     */
    private int getAgeOffset() {
        int age = settings.getAge() - 25;
        // reference point is 25 year old
        // 10 units per 5 years, up to 40 years adjustment
        if (settings.getAge() < 25)
            return 0;

        if (age > 40) {
            age = 40;
        }
        double fiveYearSteps = age / 5.0;
        return (int) (fiveYearSteps) * 10;
    }

    int firstLimit = 650;
    int secondLimit = 800;
    int thirdLimit = 950;
    int fourthLimit = 1100;

    @Override
    public int getFirstLimit() {
        return firstLimit - getAgeOffset();
    }

    @Override
    public int getSecondLimit() {
        return secondLimit - getAgeOffset();
    }

    @Override
    public int getThirdLimit() {
        return thirdLimit - getAgeOffset();
    }

    @Override
    public int getFourthLimit() {
        return fourthLimit - getAgeOffset();
    }
}
