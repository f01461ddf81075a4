package net.pellara;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.pellara.models.analysis.Bin;
import net.pellara.models.analysis.HeartRateTracker;
import net.pellara.models.analysis.HistogramStats;
import net.pellara.models.analysis.SpectralAnalysis;
import net.pellara.models.analysis.TimeDomainStatistics;
import net.pellara.models.thresholds.AgeElevatedLimits;
import net.pellara.models.thresholds.ExtendedLimits;
import net.pellara.models.thresholds.LimitProvider;
import net.pellara.models.thresholds.OlderAdultLimits;
import net.pellara.models.thresholds.RangeLimitsDays;
import net.pellara.models.thresholds.YoungAdultLimits;

/**
 * The beat intervals of one session and their analysis. It is filled beat by beat while measuring,
 * or built from a stored interval list, or from stored analyses alone. Members are synchronized:
 * beats arrive on the sensor's thread while the 1-s ticker and the UI read.
 */
public class ExportListener {

    /** Beats in the running mean behind the live pulse and the accepted range. */
    private static final int RECENT = 5;
    /** Spectral window: the 5-minute short-term recording of the HRV standard (Task Force, 1996). */
    private static final int SPECTRUM_WINDOW_MS = 300000;
    /** Step of the evenly resampled series: SpectralAnalysis reads 100 samples a second. */
    private static final int SAMPLE_MS = 10;

    // Copy-on-write, so callers can iterate the lists while beats are added.
    private final List<Integer> intervals = new CopyOnWriteArrayList<>();
    private final List<Long> intervalTimes = new CopyOnWriteArrayList<>();
    private final HeartRateTracker heartRateStats = new HeartRateTracker();
    private int peakPulse;
    private int missCount;
    /** Index of the first interval after the last reported miss. */
    private int trackedFrom;

    private TimeDomainStatistics statistical;
    private HistogramStats geometric;
    private SpectralAnalysis spectral;
    // Interval counts the analyses were computed for; -1 makes the first read compute them.
    private int statisticalCount = -1;
    private int geometricCount = -1;
    private int spectralCount = -1;

    public ExportListener() {
    }

    /**
     * Adds the intervals one after another, each timed at the sum of those before it and itself,
     * and analyses them.
     */
    public ExportListener(List<Integer> intervals) {
        long time = 0;
        if (intervals != null) {
            for (int ms : intervals) {
                time += ms;
                addInterval(ms, time);
            }
        }
        finishAnalysis();
    }

    /**
     * Holds stored analyses without intervals. Any of them may be null (an old row).
     */
    public ExportListener(TimeDomainStatistics statistical, HistogramStats geometric, SpectralAnalysis spectral) {
        this.statistical = statistical;
        this.geometric = geometric;
        this.spectral = spectral;
        statisticalCount = 0;
        geometricCount = 0;
        spectralCount = 0;
    }

    /**
     * The heart-rate statistics get each beat's own pulse; the peak is taken from the live pulse.
     */
    public synchronized void addInterval(int ms, long msSinceStart) {
        intervals.add(ms);
        intervalTimes.add(msSinceStart);
        peakPulse = Math.max(peakPulse, getPulse());
        heartRateStats.addSample(App.instance, 60000 / ms);
    }

    /**
     * Counts a miss reported by the collector. The beats stay; the accepted range opens again to
     * 300..1800 ms until the next beat.
     */
    public synchronized void addMissedInterval(int index) {
        missCount++;
        trackedFrom = intervals.size();
    }

    public synchronized int getIntervalCount() {
        return intervals.size();
    }

    /**
     * Mean of the intervals from index from to the last one, or 0 when there are none.
     */
    private double meanFrom(int from) {
        from = Math.max(0, from);
        if (from >= intervals.size()) {
            return 0;
        }
        long sum = 0;
        for (int i = from; i < intervals.size(); i++) {
            sum += intervals.get(i);
        }
        return (double) sum / (intervals.size() - from);
    }

    /**
     * Beats per minute for a mean interval, truncated as TimeDomainStatistics does; 0 for none.
     */
    private static int toPulse(double meanMs) {
        return meanMs > 0 ? (int) (60000 / meanMs) : 0;
    }

    /**
     * Mean of the last few beats since the last miss, or 0 before the first such beat.
     */
    private double trackedMean() {
        return meanFrom(Math.max(trackedFrom, intervals.size() - RECENT));
    }

    /**
     * Lower bound of the accepted range: 70 % of the recent mean, at least 300 ms.
     */
    public synchronized int getMinInterval() {
        double mean = trackedMean();
        return mean == 0 ? 300 : Math.max(300, (int) (mean * 0.7));
    }

    /**
     * Upper bound of the accepted range: 130 % of the recent mean, at most 1800 ms.
     */
    public synchronized int getMaxInterval() {
        double mean = trackedMean();
        return mean == 0 ? 1800 : Math.min(1800, (int) (mean * 1.3));
    }

    /**
     * Live pulse from the mean of the last few intervals.
     */
    public synchronized int getPulse() {
        return toPulse(meanFrom(intervals.size() - RECENT));
    }

    public synchronized int getHeartRate() {
        return getPulse();
    }

    public synchronized int getAveragePulse() {
        return toPulse(meanFrom(0));
    }

    public synchronized int getPeakPulse() {
        return peakPulse;
    }

    public synchronized HeartRateTracker getHeartRateStats() {
        return heartRateStats;
    }

    public synchronized List<Integer> getIntervals() {
        return intervals;
    }

    public synchronized List<Long> getIntervalTimes() {
        return intervalTimes;
    }

    /**
     * Brings the three analyses up to date with every interval added so far.
     */
    public synchronized void finishAnalysis() {
        getStatistical();
        getGeometric();
        getSpectral();
    }

    private List<Bin<Integer>> intervalBins() {
        List<Bin<Integer>> bins = new ArrayList<>();
        for (int i = 0; i < intervals.size(); i++) {
            bins.add(new Bin<>(i, intervals.get(i)));
        }
        return bins;
    }

    /**
     * Time-domain statistics of all intervals, recomputed when intervals were added. A single
     * interval is analysed as a steady rhythm at that interval, since the analysis needs two.
     */
    public synchronized TimeDomainStatistics getStatistical() {
        if (statisticalCount != intervals.size()) {
            statistical = new TimeDomainStatistics();
            List<Bin<Integer>> bins = intervalBins();
            if (bins.size() == 1) {
                bins.add(bins.get(0));
            }
            if (!bins.isEmpty()) {
                statistical.analyze(bins);
            }
            statisticalCount = intervals.size();
        }
        return statistical;
    }

    /**
     * Histogram of all intervals, recomputed when intervals were added.
     */
    public synchronized HistogramStats getGeometric() {
        if (geometricCount != intervals.size()) {
            geometric = new HistogramStats();
            if (!intervals.isEmpty()) {
                geometric.analyze(intervalBins());
            }
            geometricCount = intervals.size();
        }
        return geometric;
    }

    /**
     * Spectrum of the last 5 minutes of intervals, recomputed when intervals were added.
     */
    public synchronized SpectralAnalysis getSpectral() {
        if (spectralCount != intervals.size()) {
            spectral = new SpectralAnalysis();
            List<Bin<Double>> samples = resample();
            if (!samples.isEmpty()) {
                spectral.analyze(samples);
            }
            spectralCount = intervals.size();
        }
        return spectral;
    }

    /**
     * The intervals of the spectral window as a series sampled every 10 ms, each interval's value
     * held for its own duration.
     */
    private List<Bin<Double>> resample() {
        int from = intervals.size();
        long span = 0;
        while (from > 0 && span + intervals.get(from - 1) <= SPECTRUM_WINDOW_MS) {
            span += intervals.get(--from);
        }
        List<Bin<Double>> samples = new ArrayList<>();
        long end = 0;
        for (int i = from; i < intervals.size(); i++) {
            end += intervals.get(i);
            while ((long) samples.size() * SAMPLE_MS < end) {
                samples.add(new Bin<>(samples.size(), (double) intervals.get(i)));
            }
        }
        return samples;
    }

    /**
     * Baevsky's stress index SI = AMo / (2 Mo MxDMn), AMo in %, Mo and MxDMn in s. HistogramStats
     * keeps Mo and MxDMn in 0.1-s units, so SI is 100 times its ratio.
     */
    public synchronized int getStressIndex() {
        HistogramStats histogram = getGeometric();
        return histogram == null ? 0 : (int) Math.round(100 * histogram.getRatio());
    }

    /**
     * Total spectral power.
     */
    public synchronized int getEnergy() {
        SpectralAnalysis spectrum = getSpectral();
        return spectrum == null ? 0 : (int) spectrum.getTotalPower();
    }

    /**
     * Vegetative rhythm index VPR = 1 / (Mo MxDMn), Mo and MxDMn in s. HistogramStats keeps them in
     * 0.1-s units, hence 100 over their product.
     */
    public synchronized double getBalanceIndex() {
        HistogramStats histogram = getGeometric();
        if (histogram == null || histogram.getMode() * histogram.getSpread() == 0) {
            return 0;
        }
        return 100 / (histogram.getMode() * histogram.getSpread());
    }

    /**
     * Grade of a value against four ascending limits: -2 below the first, -1 below the second,
     * 0 below the third, 1 below the fourth, 2 from the fourth on.
     */
    private static int grade(double value, LimitProvider limits) {
        if (value < limits.getFirstLimit()) return -2;
        if (value < limits.getSecondLimit()) return -1;
        if (value < limits.getThirdLimit()) return 0;
        if (value < limits.getFourthLimit()) return 1;
        return 2;
    }

    // The five states are the criteria A to E of Baevsky's index of regulatory systems activity
    // (PARS), each -2..2 and graded against the limits the result screen uses for the same metric.

    /**
     * A, total effect of regulation, by heart rate: positive for tachycardia, negative for
     * bradycardia.
     */
    public synchronized int getFirstRegulationState(Context context) {
        TimeDomainStatistics statistics = getStatistical();
        return statistics == null ? 0 : grade(statistics.getHeartRate(), new AgeElevatedLimits(context));
    }

    /**
     * B, function of automatism, by SDNN: positive for a stabilised rhythm (low SDNN), negative
     * for arrhythmia (high SDNN).
     */
    public synchronized int getSecondRegulationState(Context context) {
        TimeDomainStatistics statistics = getStatistical();
        return statistics == null ? 0 : -grade(statistics.getStandardDeviation(), new YoungAdultLimits(context));
    }

    /**
     * C, vegetative homeostasis, by the stress index: positive for sympathetic, negative for
     * parasympathetic predominance.
     */
    public synchronized int getThirdRegulationState(Context context) {
        return getGeometric() == null ? 0 : grade(getStressIndex(), new ExtendedLimits(context));
    }

    /**
     * D, stability of regulation, by the coefficient of variation: positive for a low CV
     * (sympathetic dysregulation), negative for a high one (parasympathetic).
     */
    public synchronized int getFourthRegulationState(Context context) {
        TimeDomainStatistics statistics = getStatistical();
        return statistics == null ? 0 : -grade(statistics.getCoefficientOfVariation(), new OlderAdultLimits(context));
    }

    /**
     * E, activity of the subcortical centres, by the VLF share of the total power: positive for
     * activation, negative for reduced activity.
     */
    public synchronized int getFifthRegulationState(Context context) {
        SpectralAnalysis spectrum = getSpectral();
        if (spectrum == null || spectrum.getTotalPower() == 0) {
            return 0;
        }
        return grade(spectrum.toPercent(spectrum.getVeryLowPower()), new RangeLimitsDays(context));
    }

    /**
     * 100 - 10 x PARS, where PARS (0..10) is the sum of the absolute criteria A to E; higher is
     * better.
     */
    public synchronized int getActivityScore(Context context) {
        int pars = Math.abs(getFirstRegulationState(context)) + Math.abs(getSecondRegulationState(context))
                + Math.abs(getThirdRegulationState(context)) + Math.abs(getFourthRegulationState(context))
                + Math.abs(getFifthRegulationState(context));
        return 100 - 10 * pars;
    }

    /**
     * Adaptation level from the stress index on the logarithmic scale of the stress bands (30, 60,
     * 120, 200, 500, 1000, about doubling): 100 at SI 30 or less, 0 at SI 1000 or more.
     */
    public synchronized int getAdaptationScore() {
        int si = getStressIndex();
        if (si <= 0) {
            return 0;
        }
        long level = Math.round(100 * Math.log(1000.0 / si) / Math.log(1000.0 / 30));
        return (int) Math.max(0, Math.min(100, level));
    }
}
