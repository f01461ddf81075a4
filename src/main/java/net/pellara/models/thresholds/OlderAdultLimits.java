/*
 * Supplies thresholds 3, 5, 8 and 10, each lowered by exactly one when the stored age is above 40,
 * giving 2, 4, 7 and 9. Age 40 itself keeps the base values.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class OlderAdultLimits extends LimitsBase {

    public OlderAdultLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * The offset is a constant 1, so the reduction does not grow with age beyond 40.
     */
    private int getOffset() {
       return 1;
    }

    int firstLimit = 3;
    int secondLimit = 5;
    int thirdLimit = 8;
    int fourthLimit = 10;

    @Override
    public int getFirstLimit() {
        if (settings.getAge() > 40) {
            return firstLimit - getOffset();
        }
        return firstLimit;
    }

    @Override
    public int getSecondLimit() {
        if (settings.getAge() > 40) {
            return secondLimit - getOffset();
        }
        return secondLimit;
    }

    @Override
    public int getThirdLimit() {
        if (settings.getAge() > 40) {
            return thirdLimit - getOffset();
        }
        return thirdLimit;
    }

    @Override
    public int getFourthLimit() {
        if (settings.getAge() > 40) {
            return fourthLimit - getOffset();
        }
        return fourthLimit;
    }
}
