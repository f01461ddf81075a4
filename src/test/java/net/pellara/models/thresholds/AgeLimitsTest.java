package net.pellara.models.thresholds;

import android.content.Context;

import net.pellara.App;
import net.pellara.RobolectricTestBase;
import net.pellara.storages.SettingsStorage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AgeLimitsTest extends RobolectricTestBase {

    @Test
    public void limitsFollowTheStoredAge() {
        Context context = App.instance;
        SettingsStorage settings = SettingsStorage.getInstance(context);

        // Age 0 (not set) counts as 20 for the maximum heart rate 205.8 - 0.685 age.
        assertEquals(96, new MaxHeartRateZones(context).getFirstLimit());
        assertEquals(172, new MaxHeartRateZones(context).getZoneFiveLimit());
        settings.setAge(20);
        // Under 25 the limits that fall with age stay at their base.
        assertEquals(650, new DecadeAdjustedLimits(context).getFirstLimit());
        assertEquals(20, new YoungAdultLimits(context).getFirstLimit());

        settings.setAge(40);
        assertEquals(89, new MaxHeartRateZones(context).getFirstLimit());
        assertEquals(160, new MaxHeartRateZones(context).getZoneFiveLimit());
        // Heart-rate limits rise only over 40, then by the whole offset of 3.
        assertEquals(50, new AgeElevatedLimits(context).getFirstLimit());
        assertEquals(17, new YoungAdultLimits(context).getFirstLimit());
        settings.setAge(41);
        assertEquals(53, new AgeElevatedLimits(context).getFirstLimit());

        // Offsets stop at 65 (from 25) and at 60 (from 30); the lower limits shift by a part.
        settings.setAge(70);
        assertEquals(58, new AgeElevatedLimits(context).getFirstLimit());
        assertEquals(570, new DecadeAdjustedLimits(context).getFirstLimit());
        VariableStepLimits steps = new VariableStepLimits(context);
        assertEquals(9, steps.getFirstLimit());
        assertEquals(17, steps.getSecondLimit());
        assertEquals(44, steps.getThirdLimit());
        assertEquals(74, steps.getFourthLimit());
    }
}
