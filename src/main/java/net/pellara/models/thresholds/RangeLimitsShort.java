/*
 * Fixed set of four limits: 30, 80, 999 and 999, so the third and fourth are equal. The age
 * adjustment is always zero, so every getter returns its field unchanged.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class RangeLimitsShort extends LimitsBase {

    int firstLimit = 30;
    int secondLimit = 80;
    int thirdLimit = 999;
    int fourthLimit = 999;

    public RangeLimitsShort(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Zero here means, for example, that getSecondLimit returns 80 whatever age is stored in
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
