/*
 * Supplies four ascending limits that shrink with the user's age read from settings. At 25 and
 * under the base values apply. Above that, every getter subtracts the same age adjustment.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class AgeAdjustedRangeLimits extends LimitsBase {


    int firstLimit = 9 * 60;
    int secondLimit = 11 * 60;
    int thirdLimit = 16 * 60 + 40;
    int fourthLimit = 20 * 60;

    public AgeAdjustedRangeLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    // Every full 5 years above 25 lowers the limits by 10, counting at most 40 years
    private int getAgeAdjustment() {

        int adjust = settings.getAge() - 25;
        double count = adjust > 40 ? 40 : adjust;

        // The cast truncates before the multiply: age 38 gives 13, then 2.6, truncated to 2, so
        // 20. Age 70 caps at 40 and gives 80, taking firstLimit 540 down to 460.
        return (int) (count / 5) * 10;
    }

    @Override
    public int getFirstLimit() {
        // The age test also keeps the negative adjustment that ages under 25 would produce from
        // raising the limits.
        return settings.getAge() > 25 ? firstLimit - getAgeAdjustment() : firstLimit;
    }

    @Override
    public int getSecondLimit() {
        return settings.getAge() > 25 ? secondLimit - getAgeAdjustment() : secondLimit;

    }

    @Override
    public int getThirdLimit() {
        return settings.getAge() > 25 ? thirdLimit - getAgeAdjustment() : thirdLimit;

    }

    @Override
    public int getFourthLimit() {
        return settings.getAge() > 25 ? fourthLimit - getAgeAdjustment() : fourthLimit;

    }
}
