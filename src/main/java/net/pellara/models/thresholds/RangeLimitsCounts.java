/*
 * Fixed set of four ascending limits: 2, 6, 11 and 16. The age adjustment is always zero, so every
 * getter returns its field unchanged.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class RangeLimitsCounts extends LimitsBase {

    int firstLimit = 2;
    int secondLimit = 6;
    int thirdLimit = 11;
    int fourthLimit = 16;

    public RangeLimitsCounts(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Zero here means, for example, that getThirdLimit returns 11 whatever age is stored in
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
