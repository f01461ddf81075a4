/*
 * Supplies fixed thresholds 1, 2, 5 and 8 regardless of settings. getOffset returns 0, so every
 * getter hands back its package-private field as it currently stands, and the SettingsStorage
 * passed to the base class goes unread.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class CompactLimits extends LimitsBase {

    public CompactLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    private int getOffset() {
        return 0;
    }

    int firstLimit = 1;
    int secondLimit = 2;
    int thirdLimit = 5;
    int fourthLimit = 8;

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
