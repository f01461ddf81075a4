/*
 * Supplies thresholds 10, 20, 50 and 80, lowered by an age step count. The count is divided by 4
 * for the first limit and by 2 for the second, using integer division, and is applied whole to the
 * last two.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class VariableStepLimits extends LimitsBase {

    public VariableStepLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Counts full five-year steps above 30, giving 0 under 30 and at most 6. Age 45 gives 3 steps,
     * so the limits are 10, 19, 47 and 77; age 60 or more gives 6 steps, so they are 9, 17, 44 and
     * 74.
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

    int firstLimit = 10;
    int secondLimit = 20;
    int thirdLimit = 50;
    int fourthLimit = 80;

    @Override
    public int getFirstLimit() {
        return firstLimit - getAgeOffset()/4;
    }

    @Override
    public int getSecondLimit() {
        return secondLimit - getAgeOffset()/2;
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
