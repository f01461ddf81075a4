/*
 * Fixed set of four ascending limits: 7, 15, 30 and 50. The age adjustment is always zero, so
 * every getter returns its field unchanged.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class RangeLimitsDays extends LimitsBase {

    int firstLimit = 7;
    int secondLimit = 15;
    int thirdLimit = 30;
    int fourthLimit = 50;

    public RangeLimitsDays(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * Zero here means, for example, that getThirdLimit returns 30 whatever age is stored in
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
