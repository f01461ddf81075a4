/*
 * Supplies fixed thresholds 120, 200, 500 and 500, with the third and fourth equal. getOffset
 * returns 0, so each getter returns its field unchanged and the stored settings are never read.
 * The fields are package-private and non-final, so same-package code can alter them.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class BroadSpanLimits extends LimitsBase {

    public BroadSpanLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    private int getOffset() {
        return 0;
    }

    int firstLimit = 120;
    int secondLimit = 200;
    int thirdLimit = 500;
    int fourthLimit = 500;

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
