/*
 * Estimates band powers of a sampled series. analyze runs a direct discrete Fourier transform,
 * keeps scaled magnitudes up to the high limit, and sums them into very low, low and high bands
 * whose edges are fixed limits divided by the bin width. The getters and ratios return the results
 * of the last analyze call, and toPercent expresses a band sum as a share of the total.
 */
package net.pellara.models.analysis;

import java.util.ArrayList;
import java.util.List;

public class SpectralAnalysis {

    private final double maxFrequency = 50;
    private final double scale = 100;

    private double lowPower;
    private double highPower;
    private double veryLowPower;
    private double totalPower;
    private double binWidth = 0;

    private double highLimit = 0.45;
    private double lowLimit = 0.15;
    private double veryLowLimit = 0.04;
    private double ultraLowLimit = 0.003;

    private ArrayList<Double> magnitudes = new ArrayList<>();
    private ArrayList<Bin<Double>> highBand = new ArrayList<>();
    private ArrayList<Bin<Double>> lowBand = new ArrayList<>();
    private ArrayList<Bin<Double>> veryLowBand = new ArrayList<>();


    private double sumMagnitudes() {
        double sum = 0;
        for (Double m: magnitudes)
            sum+= m;
        return sum;
    }


    /**
     * Get total band power
     * @return sum of all spectral magnitudes
     */
    public double getTotalPower() {
        return totalPower;
    }

    /**
     * A band sum is divided by totalPower and multiplied by 100; a zero total yields NaN or
     * Infinity under double division rather than an exception.
     */
    public double toPercent(double component) {
        return component / totalPower * 100;
    }

    public void analyze(List<Bin<Double>> stats) {
        // The bin width is scale over the sample count, and each band edge is floor(limit /
        // width). With 3200 samples the width is 0.03125, which gives highBandTo 14, lowBandTo 4
        // and veryLowBandTo 1.
        binWidth = scale / stats.size();
        magnitudes.clear();
        veryLowBand.clear();
        lowBand.clear();
        highBand.clear();
        int highBandTo = (int) Math.floor(getHighLimit() / getBinWidth());
        int ultraLowBandTo = (int) Math.floor(getUltraLowLimit() / getBinWidth());
        int veryLowBandTo = (int) Math.floor(getVeryLowLimit() / getBinWidth());
        int lowBandTo = (int) Math.floor(getLowLimit() / getBinWidth());
        double sumRe = 0;
        double sumIm = 0;
        double factor = 2 * Math.PI / stats.size();
        ArrayList<Double> fftRe = new ArrayList<>();
        ArrayList<Double> fftIm = new ArrayList<>();
        // discrete Fourier transform over the first 2.2 * highBandTo frequencies
        for (int i = 0; i < highBandTo * 2.2; i++) {
            for (int j = 0; j < stats.size(); j++) {
                sumRe += stats.get(j).getValue() * Math.cos(j * factor * i);
                sumIm += stats.get(j).getValue() * Math.sin(j * factor * i);
            }
            fftRe.add(sumRe / stats.size());
            fftIm.add(sumIm / stats.size());
            sumRe = 0;
            sumIm = 0;
        }

        // Magnitudes start at frequency index 1, so magnitudes[k] holds index k + 1, and each is
        // 100 times the length of the averaged complex coefficient. With highBandTo 14 that gives
        // 13 values, indexes 0 to 12.
        for (int i = 1; i < highBandTo; i++)
            magnitudes.add(100 * Math.sqrt(Math.pow(fftIm.get(i), 2) + Math.pow(fftRe.get(i), 2)));
        // The three ranges run end to end over magnitudes: very low is [0, veryLowBandTo), low is
        // [veryLowBandTo, lowBandTo) and high is [lowBandTo, highBandTo − 1). In the 3200-sample
        // case that is 1, 3 and 9 entries, so totalPower equals the three band sums added
        // together.
        for (int i = 0; i < veryLowBandTo; i++)
            veryLowBand.add(new Bin<Double>(i, magnitudes.get(i)));
        for (int i = veryLowBandTo; i < lowBandTo; i++)
            lowBand.add(new Bin<Double>(i, magnitudes.get(i)));
        for (int i = lowBandTo; i < highBandTo -1; i++)
            highBand.add(new Bin<Double>(i, magnitudes.get(i)));

        totalPower = sumMagnitudes();

        lowPower = sumLowBand();
        highPower = sumHighBand();
        veryLowPower = sumVeryLowBand();
    }


    public double getLowPower() {
        return lowPower;
    }

    public double getVeryLowPower() {
        return veryLowPower;
    }


    public double getHighPower() {
        return highPower;
    }


    public double getUltraLowLimit() {
        return ultraLowLimit;
    }

    public double getVeryLowLimit() {
        return veryLowLimit;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public double getHighLimit() {
        return highLimit;
    }

    /**
     * Returns 0 instead of dividing by a zero very-low power.
     */
    public double getBandRatio() {
        if (veryLowPower != 0) {
            return (highPower + lowPower) / veryLowPower;
        }
        return 0;
    }

    /**
     * A zero high power gives Infinity, or NaN when low power is zero too, under double division.
     */
    public double getLowHighRatio() {
        return lowPower / highPower;
    }


    public double getBinWidth() {
        return binWidth;
    }

    /**
     * Returns the internal list itself, which the next analyze clears and refills.
     */
    public ArrayList<Double> getMagnitudes() {
        return magnitudes;
    }

    public double sumVeryLowBand() {
        double sum = 0;
        for (Bin<Double> v: veryLowBand)
            sum+= v.getValue();
        return sum;
    }



    public double sumLowBand() {
        double sum = 0;
        for (Bin<Double> v: lowBand)
            sum+= v.getValue();
        return sum;
    }

    public double sumHighBand() {
        double sum = 0;
        for (Bin<Double> v: highBand)
            sum+= v.getValue();
        return sum;
    }
}
