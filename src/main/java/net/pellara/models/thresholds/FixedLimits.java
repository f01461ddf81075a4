/*
 * Supplies fixed thresholds 300, 700, 1500 and 6000. getOffset is always 0, so the getters return
 * the package-private fields as they stand and never read the settings held by the base class.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class FixedLimits extends LimitsBase {

    public FixedLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    private int getOffset() {
        return 0;
    }

    int firstLimit = 300;
    int secondLimit = 700;
    int thirdLimit = 1500;
    int fourthLimit = 6000;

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
