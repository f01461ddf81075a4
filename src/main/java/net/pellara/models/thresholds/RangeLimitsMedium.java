/*
 * Fixed set of four limits: 30, 50, 70 and 999. The age adjustment is always zero, so every getter
 * returns its field unchanged.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class RangeLimitsMedium extends LimitsBase {
    int firstLimit = 30;
    int secondLimit = 50;
    int thirdLimit = 70;
    int fourthLimit = 999;

    public RangeLimitsMedium(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Zero here means, for example, that getFourthLimit returns 999 whatever age is stored in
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
