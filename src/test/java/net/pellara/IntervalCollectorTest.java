package net.pellara;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class IntervalCollectorTest {

    private final List<String> events = new ArrayList<>();
    private final IntervalCollector collector = new IntervalCollector(new IntervalCollector.IntervalListener() {
        @Override
        public void onBeat(int val) {
            events.add("beat " + val);
        }

        @Override
        public void onMiss(int index) {
            events.add("miss " + index);
        }
    });

    @Test
    public void reportsBeatsInsideTheRangeAndJoinsShortSamples() {
        collector.onSample(560, 5, 560, 1040);
        collector.onSample(1040, 5, 560, 1040);
        // From the third beat on a short sample waits for the next one.
        collector.onSample(300, 5, 560, 1040);
        collector.onSample(500, 5, 560, 1040);
        // Before it, a short sample is not held, so the next one is not joined to it.
        collector.onSample(300, 1, 560, 1040);
        collector.onSample(700, 1, 560, 1040);
        // Beyond the given range, only 300..1800 ms are beats.
        collector.onSample(299, 5, 0, 2000);
        collector.onSample(300, 5, 0, 2000);
        collector.onSample(1800, 5, 0, 2000);
        collector.onSample(1801, 5, 0, 2000);
        assertEquals(Arrays.asList("beat 560", "beat 1040", "beat 800", "beat 700", "beat 300", "beat 1800"),
                events);
    }

    @Test
    public void reportsAMissAfterFourSamplesOutOfRange() {
        for (int i = 0; i < 3; i++) {
            collector.onSample(1200, 7, 560, 1040);
        }
        // A beat ends the run.
        collector.onSample(800, 7, 560, 1040);
        for (int i = 0; i < 3; i++) {
            collector.onSample(1200, 8, 560, 1040);
        }
        assertEquals(Arrays.asList("beat 800"), events);
        collector.onSample(1200, 8, 560, 1040);
        // The count starts again after a miss.
        for (int i = 0; i < 3; i++) {
            collector.onSample(1200, 8, 560, 1040);
        }
        assertEquals(Arrays.asList("beat 800", "miss 7"), events);
    }
}
