/*
 * Supplies thresholds 50, 60, 90 and 111, raised only for stored ages above 40. The raise counts
 * full five-year steps above 25, capped at eight from age 65, and each getter reads the age
 * afresh.
 */
package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.storages.SettingsStorage;

public class AgeElevatedLimits extends LimitsBase {

    public AgeElevatedLimits(Context context) {
        super(SettingsStorage.getInstance(context));
    }

    /**
     * The step count starts at 25 but applies only above 40, so the limits jump straight from no
     * raise to three at age 41, giving 53, 63, 93 and 114. The cast binds before the
     * multiplication by one.
     */
    private int getAgeOffset() {
        int age = settings.getAge() - 25;
        // reference point is 25 year old
        // 1 unit per 5 years, up to 40 years adjustment
        if (age > 40) {
            age = 40;
        }
        double units = age / 5.0;
        return (int) units * 1;
    }

    int firstLimit = 50;
    int secondLimit = 60;
    int thirdLimit = 90;
    int fourthLimit = 111;

    @Override
    public int getFirstLimit() {
        if (settings.getAge() > 40) {
            return firstLimit + getAgeOffset();
        }
        return firstLimit;
    }

    @Override
    public int getSecondLimit() {
        if (settings.getAge() > 40) {
            return secondLimit + getAgeOffset();
        }
        return secondLimit;
    }

    @Override
    public int getThirdLimit() {
        if (settings.getAge() > 40) {
            return thirdLimit + getAgeOffset();
        }
        return thirdLimit;
    }

    @Override
    public int getFourthLimit() {
        if (settings.getAge() > 40) {
            return fourthLimit + getAgeOffset();
        }
        return fourthLimit;
    }
}
