/*
 * Computes time-domain statistics of a list of interval values in one analyze pass. The results
 * are heart rate as 60000 × count / sum, integer mean, sample variance, standard deviation,
 * coefficient of variation, RMSSD and pNN50. The getters return the results of the last call.
 */
package net.pellara.models.analysis;

import java.util.List;

public class TimeDomainStatistics {

    private int heartRate;
    private int meanRr;
    private double variance;
    private double standardDeviation;
    private double coefficientOfVariation;
    private double pnn50;
    private double rmssd;

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * Needs at least two values, since an empty list or a single value throws ArithmeticException
     * from integer division by zero. For 800, 820 and 780: heartRate is 180000 / 2400 = 75, meanRr
     * 800, variance 800 / 2 = 400, standard deviation 20, coefficient 2.5, RMSSD √(2000 / 2) ≈
     * 31.6 and pNN50 0.
     */
    public void analyze(List<Bin<Integer>> stats) {
        int sum = 0;
        for (int i = 0; i < stats.size(); i++) {
            sum += stats.get(i).getValue();
        }
        heartRate = (60 * 1000 * stats.size()) / sum;
        sum = 0;
        for (int i = 0; i < stats.size(); i++) {
            sum += stats.get(i).getValue();
        }
        meanRr = sum / stats.size();

        sum = 0;
        for (int i = 0; i < stats.size(); i++) {
            // sum stays an int, so each squared term is truncated as it is added, and the variance
            // division that follows is integer division.
            sum += Math.pow(stats.get(i).getValue() - meanRr, 2);
        }
        variance = sum / ( stats.size() - 1);
        standardDeviation = Math.sqrt(variance);
        coefficientOfVariation = standardDeviation / meanRr * 100;
        pnn50 = 0;
        sum = 0;
        for (int i = 0; i < stats.size() - 1; i++) {
            sum += Math.pow(stats.get(i).getValue() - stats.get(i + 1).getValue(),2);
            if (Math.abs(stats.get(i).getValue() - stats.get(i + 1).getValue()) >= 50)
                pnn50++;
        }
        rmssd = Math.sqrt(sum / (stats.size() - 1));
        // The count of successive pairs differing by at least 50 is divided by the number of
        // values, not by the number of pairs.
        pnn50 = pnn50 / stats.size() * 100;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public double getCoefficientOfVariation() {
        return coefficientOfVariation;
    }

    public double getRmssd() {
        return rmssd;
    }

    public double getPnn50() {
        return pnn50;
    }

    public int getMeanRr() {
        return meanRr;
    }
}
