package net.pellara;

import android.content.Context;

import net.pellara.models.db.Session;
import net.pellara.storages.SettingsStorage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ExportListenerTest extends RobolectricTestBase {

    @Test
    public void livePulseAndAcceptedRangeFollowTheBeats() {
        ExportListener live = new ExportListener();
        assertEquals(300, live.getMinInterval());
        assertEquals(1800, live.getMaxInterval());
        for (int i = 1; i <= 5; i++) {
            live.addInterval(800, 800L * i);
        }
        assertEquals(75, live.getPulse());
        assertEquals(75, live.getStatistical().getHeartRate());
        assertEquals(560, live.getMinInterval());
        assertEquals(1040, live.getMaxInterval());
        // The live pulse follows the last five beats, the average all of them.
        for (int i = 1; i <= 5; i++) {
            live.addInterval(600, 4000 + 600L * i);
        }
        assertEquals(100, live.getPulse());
        assertEquals(85, live.getAveragePulse());
        assertEquals(100, live.getPeakPulse());
        // A miss opens the range until the next beat, which alone sets it again.
        live.addMissedInterval(10);
        assertEquals(300, live.getMinInterval());
        assertEquals(1800, live.getMaxInterval());
        live.addInterval(1500, 8500);
        assertEquals(1050, live.getMinInterval());
        assertEquals(1800, live.getMaxInterval());
        assertEquals(77, live.getStatistical().getHeartRate());
    }

    @Test
    public void histogramGivesStressAndBalanceIndex() {
        // AMo 60 %, Mo 0.85 s, MxDMn 0.2 s: SI = 60 / (2 * 0.85 * 0.2) = 176.5, VPR = 1 / (0.85 * 0.2).
        ExportListener set = new ExportListener(Arrays.asList(800, 850, 850, 1000, 850, 850, 800, 850, 850, 1000));
        assertEquals(176, set.getStressIndex());
        assertEquals(5.882, set.getBalanceIndex(), 0.001);
        // A single interval is analysed as a steady rhythm; its too short spectrum grades neutral.
        ExportListener one = new ExportListener(Collections.singletonList(800));
        assertEquals(75, one.getStatistical().getHeartRate());
        assertEquals(0, one.getFifthRegulationState(App.instance));
    }

    @Test
    public void regulationStatesFollowTheRhythmAndSurviveStorage() {
        Context context = App.instance;
        // A fast rigid rhythm (118 /min, SDNN 5 ms) and a slow varied one (48 /min, SDNN 171 ms).
        List<Integer> fast = new ArrayList<>();
        List<Integer> slow = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            fast.add(500 + i % 2 * 10);
            slow.add(1000 + i % 6 * 100);
        }
        for (List<Integer> rhythm : Arrays.asList(fast, slow)) {
            int sign = rhythm == fast ? 1 : -1;
            ExportListener analysis = new ExportListener(rhythm);
            int[] states = {analysis.getFirstRegulationState(context), analysis.getSecondRegulationState(context),
                    analysis.getThirdRegulationState(context), analysis.getFourthRegulationState(context),
                    analysis.getFifthRegulationState(context)};
            int pars = 0;
            for (int i = 0; i < states.length; i++) {
                // The fast rhythm's spectrum is nearly empty, so its fifth state is left out.
                if (i < 4 || rhythm == slow) {
                    assertEquals(2 * sign, states[i]);
                }
                pars += Math.abs(states[i]);
            }
            assertEquals(100 - 10 * pars, analysis.getActivityScore(context));

            // The dynamics read the analyses back from a stored session.
            Session session = new Session();
            session.setStatistical(analysis.getStatistical());
            session.setGeometric(analysis.getGeometric());
            session.setSpectral(analysis.getSpectral());
            ExportListener stored = new ExportListener(session.getStatistical(), session.getGeometric(),
                    session.getSpectral());
            assertEquals(analysis.getStressIndex(), stored.getStressIndex());
            assertEquals(analysis.getBalanceIndex(), stored.getBalanceIndex(), 1e-9);
            assertEquals(analysis.getActivityScore(context), stored.getActivityScore(context));
        }
    }
}
