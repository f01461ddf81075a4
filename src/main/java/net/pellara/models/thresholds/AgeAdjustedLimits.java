/*
 * Supplies thresholds 20, 42, 52 and 70, each raised by one for every full five years of stored
 * age above 25, capped at eight from age 65. Each getter reads the age afresh, so a changed
 * setting applies on the next call.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class AgeAdjustedLimits extends LimitsBase {

    public AgeAdjustedLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Truncation keeps whole five-year steps only. Age 43 gives 18 / 5.0 = 3.6, so 3, and the
     * limits become 23, 45, 55 and 73; age 80 is capped to 40 years, giving 8.
     */
    private int getAgeOffset() {
        int age = settings.getAge() - 25;
        // reference point is 25 year old
        // 1 unit per 5 years, up to 40 years adjustment
        if (age > 40) {
            age = 40;
        }
        double units = age / 5.0;
        return (int) units;
    }

    int firstLimit = 20;
    int secondLimit = 42;
    int thirdLimit = 52;
    int fourthLimit = 70;

    @Override
    public int getFirstLimit() {
        if (settings.getAge() > 25) {
            return firstLimit + getAgeOffset();
        }
        return firstLimit;
    }

    @Override
    public int getSecondLimit() {
        if (settings.getAge() > 25) {
            return secondLimit + getAgeOffset();
        }
        return secondLimit;
    }

    @Override
    public int getThirdLimit() {
        if (settings.getAge() > 25) {
            return thirdLimit + getAgeOffset();
        }
        return thirdLimit;
    }

    @Override
    public int getFourthLimit() {
        if (settings.getAge() > 25) {
            return fourthLimit + getAgeOffset();
        }
        return fourthLimit;
    }
}
