/*
 * Turns integer sample values into a histogram of five-wide bins from 20 up to 1800, then derives
 * the peak share, the mode, the spread and their ratio. analyze must run before any getter,
 * because it rebuilds bins and computes the values in a fixed order: computeSpread reads
 * peakPercent, and computeRatio reads all three others through the getters.
 */
package net.pellara.models.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistogramStats {

    private int binStart = 20;
    private int binStep = 5;
    private double peakPercent;
    private double mode;
    private double spread;
    private double ratio;
    private ArrayList<Bin<Integer>> bins = new ArrayList<>();

    private double computeSpread(List<Bin<Integer>> stats) {
        // peakPercent * size / 100 equals the tallest bin's count, so this is 10% of the peak,
        // truncated by intValue and at least 1, so empty bins never count. A peak of 47 gives a
        // threshold of 4, a peak of 9 a threshold of 1.
        Double minH = 0.1 * getPeakPercent() * stats.size() / 100;
        int min = 100000;
        int max = 0;
        for (int i = 0; i < bins.size(); i++) {
            if (bins.get(i).getValue() >= Math.max(1, minH.intValue())) {
                if (bins.get(i).getStart() > max) {
                    max = bins.get(i).getStart();
                }
                if (bins.get(i).getStart() < min) {
                    min = bins.get(i).getStart();
                }
            }
        }

        // A single qualifying bin would give a spread of 0, so one bin step is added, yielding
        // 0.05.
        if (max == min) {
            max = max + binStep;
        }

        return (double) (max - min) / 100;
    }

    /**
     * This is the tallest bin count as a percentage of all samples, including values that fall in
     * no bin; 47 of 200 samples gives 23.5.
     */
    private double computePeakPercent(List<Bin<Integer>> stats) {

        int max = 0;
        for (int i = 0; i < bins.size(); i++) {
            if (max < bins.get(i).getValue()) {
                max = bins.get(i).getValue();
            }
        }

        return (double) max / (double) stats.size() * 100.0;
    }

    /**
     * The strict comparison keeps the earliest of equally tall bins; a tallest bin starting at 805
     * gives 8.05.
     */
    private double computeMode() {
        int start = 0;
        int max = 0;
        for (int i = 0; i < bins.size(); i++) {
            if (max < bins.get(i).getValue()) {
                max = bins.get(i).getValue();
                start = bins.get(i).getStart();
            }
        }
        return (double) start / 100.0;
    }

    /**
     * Peak 23.5, mode 8.05 and spread 1.5 give 23.5 / 24.15, about 0.973.
     */
    private double computeRatio() {
        return getPeakPercent() / (2 * getMode() * getSpread());
    }

    public double getPeakPercent() {
        return peakPercent;
    }

    public void analyze(List<Bin<Integer>> stats) {
        bins.clear();
        int step = binStep;
        int start = binStart;
        // There is one counter per exact value from 0 to 1800, and a value outside that range
        // throws ArrayIndexOutOfBoundsException.
        int[] binSizes = new int[1801];
        Arrays.fill(binSizes, 0);
        for (Bin<Integer> stat : stats)
            binSizes[stat.getValue()]++;
        // Bins start at 20, 25, and so on up to 1800. The break leaves the last bin covering only
        // 1800, and values below 20 are counted but belong to no bin.
        for (int i = start; i <= 1800; i += step) {
            int span = 0;
            for (int j = i; j < i + step; j++) {
                if (j > 1800) {
                    break;
                }
                span += binSizes[j];
            }
            bins.add(new Bin<>(i, span));
        }
        peakPercent = computePeakPercent(stats);
        mode = computeMode();
        spread = computeSpread(stats);
        ratio = computeRatio();
    }

    public double getRatio() {
        return ratio;
    }

    public double getMode() {
        return mode;
    }

    public ArrayList<Bin<Integer>> getBins() {
        return bins;
    }

    public double getSpread() {
        return spread;
    }

}
