/*
 * Supplies fixed thresholds 15, 35, 145 and 200 with no dependence on settings. getOffset yields
 * 0, so each getter returns the current value of its package-private field.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class WideLimits extends LimitsBase {

    public WideLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    private int getOffset() {
        return 0;
    }

    int firstLimit = 15;
    int secondLimit = 35;
    int thirdLimit = 145;
    int fourthLimit = 200;

    @Override
    public int getFirstLimit() {
        return firstLimit - getOffset();
    }

    @Override
    public int getSecondLimit() {
        return secondLimit - getOffset();
    }

    @Override
    public int getThirdLimit() {
        return thirdLimit - getOffset();
    }

    @Override
    public int getFourthLimit() {
        return fourthLimit - getOffset();
    }
}
