/*
 * Fixed set of four ascending limits: 300, 1500, 4000 and 6000. The age adjustment is always zero,
 * so every getter returns its field unchanged.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class RangeLimitsLong extends LimitsBase {
    int firstLimit = 300;
    int secondLimit = 1500;
    int thirdLimit = 4000;
    int fourthLimit = 6000;

    public RangeLimitsLong(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Zero here means, for example, that getThirdLimit returns 4000 whatever age is stored in
     * settings.
     */
    private int getAgeAdjustment() {
        return 0;
    }

    @Override
    public int getFirstLimit() {
        return firstLimit - getAgeAdjustment();
    }

    @Override
    public int getSecondLimit() {
        return secondLimit - getAgeAdjustment();

    }

    @Override
    public int getThirdLimit() {
        return thirdLimit - getAgeAdjustment();

    }

    @Override
    public int getFourthLimit() {
        return fourthLimit - getAgeAdjustment();

    }
}
