/*
 * Supplies thresholds 20, 40, 80 and 100, each lowered by one for every full five years of stored
 * age above 25, capped at eight from age 65. Each getter reads the age afresh.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class YoungAdultLimits extends LimitsBase {

    public YoungAdultLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Called only when age exceeds 25, so the step count is never negative. Age 43 gives 3 steps,
     * so the limits are 17, 37, 77 and 97; age 65 or older gives 8 steps, so they are 12, 32, 72
     * and 92.
     */
    private int getAgeOffset() {
        int age = settings.getAge() - 25;
        // reference point is 25 year old
        // 1 unit per 5 years, up to 40 years adjustment
        if (age > 40) {
            age = 40;
        }
        double units = age / 5.0;
        return (int) (units * 1);
    }

    int firstLimit = 20;
    int secondLimit = 40;
    int thirdLimit = 80;
    int fourthLimit = 100;

    @Override
    public int getFirstLimit() {
        if (settings.getAge() > 25) {
            return firstLimit - getAgeOffset();
        }
        return firstLimit;
    }

    @Override
    public int getSecondLimit() {
        if (settings.getAge() > 25) {
            return secondLimit - getAgeOffset();
        }
        return secondLimit;
    }

    @Override
    public int getThirdLimit() {
        if (settings.getAge() > 25) {
            return thirdLimit - getAgeOffset();
        }
        return thirdLimit;
    }

    @Override
    public int getFourthLimit() {
        if (settings.getAge() > 25) {
            return fourthLimit - getAgeOffset();
        }
        return fourthLimit;
    }
}
