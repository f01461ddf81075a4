/*
 * Supplies thresholds 5 and 10 unchanged, and 50 and 75 lowered by one for every full five years
 * of stored age above 30, by at most six from age 60. The age is read afresh on each call to the
 * two upper getters.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class MiddleAgeLimits extends LimitsBase {

    public MiddleAgeLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Ages under 30 return 0. Age 47 gives 17 / 5.0 = 3.4, truncated to 3, so the upper limits
     * become 47 and 72.
     */
    private int getAgeOffset() {
        int age = settings.getAge() - 30;
        // reference point is 30 year old
        // 1 unit per 5 years, up to 30 years adjustment
        if (settings.getAge() < 30)
            return 0;

        if (age > 30) {
            age = 30;
        }
        double units = age / 5.0;
        return (int) (units * 1);
    }

    int firstLimit = 5;
    int secondLimit = 10;
    int thirdLimit = 50;
    int fourthLimit = 75;

    @Override
    public int getFirstLimit() {
        return firstLimit;
    }

    @Override
    public int getSecondLimit() {
        return secondLimit;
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
