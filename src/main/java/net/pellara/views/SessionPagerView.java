/*
 * Builds a two-tab pager, with a result page and an analysis page, and fills both pages' views
 * from the interval data and session held by the owning SessionPagerActivity. The fragments hand
 * themselves in through setAnalysisFragment and setResultFragment; when a session is already
 * loaded, each setter triggers a full refresh of its page. Every update method reads
 * sessionActivity.intervals or currentSession and writes to the fragment's views inside a Runnable
 * passed to postToUi. Table rows are addressed by position: in each row, child 1 is the value
 * TextView and child 2 is a status cell coloured by classify and setCellStyle, so the layouts must
 * keep that order.
 */
package net.pellara.views;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import net.pellara.activities.SessionPagerActivity;
import net.pellara.demo.R;
import net.pellara.export.DateFormatter;
import net.pellara.export.MathUtils;
import net.pellara.export.TimeFormatter;
import net.pellara.fragments.AnalysisFragment;
import net.pellara.fragments.ResultFragment;
import net.pellara.models.analysis.HistogramStats;
import net.pellara.models.analysis.SpectralAnalysis;
import net.pellara.models.analysis.TimeDomainStatistics;
import net.pellara.models.thresholds.AgeAdjustedLimits;
import net.pellara.models.thresholds.AgeAdjustedRangeLimits;
import net.pellara.models.thresholds.AgeElevatedLimits;
import net.pellara.models.thresholds.BroadSpanLimits;
import net.pellara.models.thresholds.CompactLimits;
import net.pellara.models.thresholds.DecadeAdjustedLimits;
import net.pellara.models.thresholds.ExtendedLimits;
import net.pellara.models.thresholds.FixedLimits;
import net.pellara.models.thresholds.LimitsBase;
import net.pellara.models.thresholds.MidRangeLimits;
import net.pellara.models.thresholds.MiddleAgeLimits;
import net.pellara.models.thresholds.NarrowLimits;
import net.pellara.models.thresholds.OlderAdultLimits;
import net.pellara.models.thresholds.RangeLimitsCounts;
import net.pellara.models.thresholds.RangeLimitsDays;
import net.pellara.models.thresholds.RangeLimitsLong;
import net.pellara.models.thresholds.RangeLimitsMedium;
import net.pellara.models.thresholds.RangeLimitsShort;
import net.pellara.models.thresholds.ShortRangeLimits;
import net.pellara.models.thresholds.VariableStepLimits;
import net.pellara.models.thresholds.YoungAdultLimits;

/**
 * The only constructor takes the activity, so this view cannot be inflated from XML; the lint
 * warning about missing standard view constructors is silenced for that reason.
 */
@SuppressLint("ViewConstructor")
public class SessionPagerView extends UiFrameLayout {

    /**
     * Source of all displayed data (intervals, currentSession) and of the fragment manager used
     * for the pages; every update method reads through it.
     */
    public SessionPagerActivity sessionActivity;
    /**
     * Holds the pages in the order Result, then Analysis; the tab strip shows them in that same
     * order.
     */
    FragmentPagerItemAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Null until setAnalysisFragment runs. The analysis update methods return early while it is
     * null, so calls made before registration are dropped rather than queued.
     */
    public AnalysisFragment analysisFragment;
    public SmartTabLayout tabLayout;
    /**
     * Set only by setResultFragment. Of the result-page methods, only refreshAll, updateNote,
     * clearResult and showResult test it for null; the others dereference it inside their
     * runnables and so rely on it being set first.
     */
    private ResultFragment resultFragment;

    /**
     * The layout is inflated without a parent because addView attaches it right after, so the lint
     * hint about passing a root is suppressed.
     */
    @SuppressLint("InflateParams")
    public SessionPagerView(SessionPagerActivity sessionPagerActivity) {
        // The application context, not the activity, becomes this view's context, so getContext in
        // the update methods resolves strings and builds the limits objects from the application
        // context.
        super(sessionPagerActivity.getApplicationContext());
        sessionActivity = sessionPagerActivity;
        // With a null parent and attachToRoot false, inflate returns the layout's root view
        // unattached; addView then adds it as a child of this frame.
        addView(LayoutInflater.from(sessionPagerActivity).inflate(R.layout.activity_session_pager, null, false));
        // The adapter builds page 0 from ResultFragment and page 1 from AnalysisFragment, titles
        // the tabs with the result and analysis strings, and manages them through the activity's
        // support fragment manager.
        pagerAdapter = new FragmentPagerItemAdapter(sessionPagerActivity.getSupportFragmentManager(), FragmentPagerItems.with(sessionPagerActivity).add(R.string.result, ResultFragment.class).add(R.string.analysis, AnalysisFragment.class).create());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be on the pager before the tab layout is bound, because SmartTabLayout
        // builds its tabs from the pager's adapter when setViewPager is called.
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setViewPager(viewPager);
    }

    // Level 1 is inside the normal range, 2 is borderline, 3 is outside the limits.
    private int classify(double value, LimitsBase limits) {
        int level = 0;
        if (value < limits.getFirstLimit()) level = 3;
        if ((value >= limits.getFirstLimit()) && (value < limits.getSecondLimit())) level = 2;
        if ((value >= limits.getSecondLimit()) && (value < limits.getThirdLimit())) level = 1;
        if ((value >= limits.getThirdLimit()) && (value < limits.getFourthLimit())) level = 2;
        if (value >= limits.getFourthLimit()) level = 3;
        return level;
    }

    /**
     * Same band tests for int values, picked by overload resolution when the caller passes an int,
     * such as the truncated percentages in updateRows. It returns 0 only when none of the five
     * tests holds.
     */
    private int classify(int value, LimitsBase limits) {
        int level = 0;
        if (value < limits.getFirstLimit()) level = 3;
        if ((value >= limits.getFirstLimit()) && (value < limits.getSecondLimit())) level = 2;
        if ((value >= limits.getSecondLimit()) && (value < limits.getThirdLimit())) level = 1;
        if ((value >= limits.getThirdLimit()) && (value < limits.getFourthLimit())) level = 2;
        if (value >= limits.getFourthLimit()) level = 3;
        return level;
    }

    /**
     * Maps a classify level to the status cell: 0 hides the cell and resets it to the base shape,
     * and 1 to 3 show it with shapes 1 to 3. Any other level leaves visibility and background
     * unchanged.
     */
    private void setCellStyle(View cell, int level) {
        if (level == 0) {
            cell.setVisibility(View.GONE);
            cell.setBackgroundResource(R.drawable.cell_shape);
        }
        if (level == 1) {
            cell.setVisibility(View.VISIBLE);
            cell.setBackgroundResource(R.drawable.cell_shape1);
        }
        if (level == 2) {
            cell.setVisibility(View.VISIBLE);
            cell.setBackgroundResource(R.drawable.cell_shape2);
        }
        if (level == 3) {
            cell.setVisibility(View.VISIBLE);
            cell.setBackgroundResource(R.drawable.cell_shape3);
        }
    }

    /**
     * Rebuilds the intervalogram from the full interval list. The runnable clears the chart, then
     * hands each interval to addHistoryItem, which posts one more runnable per value, so later
     * runnables add the points, not this one.
     */
    public void updateHistory() {
        if (analysisFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps a repeated refresh from plotting the same intervals twice.
                analysisFragment.cardioIntervalogram.clear();
                for (int interv : sessionActivity.intervals.getIntervals()) {
                    addHistoryItem(interv);
                }
            }
        });
    }

    /**
     * Appends a single interval to the intervalogram; the parameter is final so the posted
     * runnable can capture it. Nothing is posted while no analysis page is registered.
     */
    public void addHistoryItem(final int interval) {
        if (analysisFragment != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    analysisFragment.cardioIntervalogram.addValue(interval);
                }
            });
        }
    }

    /**
     * Redraws the spectrogram from the spectral magnitudes: the chart is cleared, then one entry
     * per magnitude is added in bin order.
     */
    public void updateSpectrogram() {
        if (analysisFragment != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    analysisFragment.spectrogram.clear();
                    // x is the bin index times getBinWidth. For example, bin 25 with a step
                    // of 0.01 is plotted at 0.25.
                    for (int j = 0; j < sessionActivity.intervals.getSpectral().getMagnitudes().size(); j++) {
                        // The element is unboxed to double and then narrowed to float for the
                        // chart; getSpectral is fetched again on each loop pass and for each term.
                        analysisFragment.spectrogram.addEntry((float) (j * sessionActivity.intervals.getSpectral().getBinWidth()), (float) (double) sessionActivity.intervals.getSpectral().getMagnitudes().get(j));
                    }
                }
            });
        }
    }

    /**
     * Replaces the three power-range entries with the shares of the high, low and very low bands.
     * Each toPercent result is truncated to an int, so 37.8 becomes 37, and is paired with 0, 1
     * and 2 in that band order.
     */
    public void updateDistribution() {
        if (analysisFragment != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    analysisFragment.powerRangesChart.clear();
                    SpectralAnalysis spectrals = sessionActivity.intervals.getSpectral();
                    analysisFragment.powerRangesChart.addEntry((int) spectrals.toPercent(spectrals.getHighPower()), 0.0f);
                    analysisFragment.powerRangesChart.addEntry((int) spectrals.toPercent(spectrals.getLowPower()), 1.0f);
                    analysisFragment.powerRangesChart.addEntry((int) spectrals.toPercent(spectrals.getVeryLowPower()), 2.0f);
                }
            });
        }
    }

    /**
     * Passes the histogram bins from the geometric statistics straight to the histogram view,
     * replacing its data.
     */
    public void updateHistogram() {
        if (analysisFragment != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    HistogramStats histoStats = sessionActivity.intervals.getGeometric();
                    analysisFragment.histogram.updateData(histoStats.getBins());
                }
            });
        }
    }

    public void clearResult() {
        if (resultFragment != null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Fills the six rows of statisticalTable in a fixed order: heart rate, mean RR, standard
     * deviation, coefficient of variation, RMSSD and pNN50. Each row's metric and its limits class
     * are paired only by position, so moving a row in the layout or here means changing both the
     * text line and the setCellStyle line. A new limits object is built from the context on every
     * call.
     */
    public void updateMetricRows() {
        if (analysisFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Heart rate and mean RR are appended as returned. The other four are truncated to
                // int for display only, while classify gets the unrounded value, so a standard
                // deviation of 42.7 shows "42" but is compared as 42.7.
                TimeDomainStatistics statistics = sessionActivity.intervals.getStatistical();
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(0)).getChildAt(1)).setText(statistics.getHeartRate() + getContext().getString(R.string.ud_min));
                // Uses AgeElevatedLimits, the same limits updateConclusions uses for its
                // heart-rate conclusion.
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(0)).getChildAt(2), classify(statistics.getHeartRate(), new AgeElevatedLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(1)).getChildAt(1)).setText(statistics.getMeanRr() + getContext().getString(R.string.ms));
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(1)).getChildAt(2), classify(statistics.getMeanRr(), new AgeAdjustedRangeLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(2)).getChildAt(1)).setText(((int)statistics.getStandardDeviation()) + getContext().getString(R.string.ms));
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(2)).getChildAt(2), classify(statistics.getStandardDeviation(), new YoungAdultLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(3)).getChildAt(1)).setText(((int) statistics.getCoefficientOfVariation()) + "%");
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(3)).getChildAt(2), classify(statistics.getCoefficientOfVariation(), new OlderAdultLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(4)).getChildAt(1)).setText(((int) statistics.getRmssd()) + getContext().getString(R.string.ms));
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(4)).getChildAt(2), classify(statistics.getRmssd(), new VariableStepLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.statisticalTable.getChildAt(5)).getChildAt(1)).setText(((int) statistics.getPnn50()) + "%");
                setCellStyle(((LinearLayout) analysisFragment.statisticalTable.getChildAt(5)).getChildAt(2), classify(statistics.getPnn50(), new MiddleAgeLimits(getContext())));
            }
        });
    }

    /**
     * Fills the three rows of geometricTable: histogram mode, peak percent and stress index, each
     * with its status cell.
     */
    public void updateSecondaryRows() {
        if (analysisFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                HistogramStats histoStats = sessionActivity.intervals.getGeometric();
                ((TextView) ((LinearLayout) analysisFragment.geometricTable.getChildAt(0)).getChildAt(1)).setText(histoStats.getMode() / 10.0 + getContext().getString(R.string.sec));
                setCellStyle(((LinearLayout) analysisFragment.geometricTable.getChildAt(0)).getChildAt(2), classify(histoStats.getMode() * 100.0, new DecadeAdjustedLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.geometricTable.getChildAt(1)).getChildAt(1)).setText(((int) histoStats.getPeakPercent()) + "%");
                setCellStyle(((LinearLayout) analysisFragment.geometricTable.getChildAt(1)).getChildAt(2), classify(histoStats.getPeakPercent(), new AgeAdjustedLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.geometricTable.getChildAt(2)).getChildAt(1)).setText(sessionActivity.intervals.getStressIndex() + getContext().getString(R.string.ed));
                setCellStyle(((LinearLayout) analysisFragment.geometricTable.getChildAt(2)).getChildAt(2), classify(sessionActivity.intervals.getStressIndex(), new ExtendedLimits(getContext())));
            }
        });
    }

    /**
     * Fills the six rows of spectralTable: total power, then the high, low and very low bands with
     * their shares, then two ratios rounded to two decimals for display. The three band rows are
     * classified by their truncated percentage through the int overload of classify, not by the
     * raw power; the total and the ratios are classified unrounded.
     */
    public void updateRows() {
        if (analysisFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                SpectralAnalysis spectrals = sessionActivity.intervals.getSpectral();
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(0)).getChildAt(1)).setText("" + ((int) spectrals.getTotalPower()));
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(0)).getChildAt(2), classify(spectrals.getTotalPower(), new RangeLimitsLong(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(1)).getChildAt(1)).setText(((int) spectrals.getHighPower()) + " (" + ((int) spectrals.toPercent(spectrals.getHighPower())) + "%)");
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(1)).getChildAt(2), classify((int) spectrals.toPercent(spectrals.getHighPower()), new ShortRangeLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(2)).getChildAt(1)).setText(((int) spectrals.getLowPower()) + " (" + ((int) spectrals.toPercent(spectrals.getLowPower())) + "%)");
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(2)).getChildAt(2), classify((int) spectrals.toPercent(spectrals.getLowPower()), new MidRangeLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(3)).getChildAt(1)).setText(((int) spectrals.getVeryLowPower()) + " (" + ((int) spectrals.toPercent(spectrals.getVeryLowPower())) + "%)");
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(3)).getChildAt(2), classify((int) spectrals.toPercent(spectrals.getVeryLowPower()), new RangeLimitsDays(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(4)).getChildAt(1)).setText("" + MathUtils.roundToTwoDecimals(spectrals.getLowHighRatio()));
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(4)).getChildAt(2), classify(spectrals.getLowHighRatio(), new CompactLimits(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.spectralTable.getChildAt(5)).getChildAt(1)).setText("" + MathUtils.roundToTwoDecimals(spectrals.getBandRatio()));
                setCellStyle(((LinearLayout) analysisFragment.spectralTable.getChildAt(5)).getChildAt(2), classify(spectrals.getBandRatio(), new NarrowLimits(getContext())));
            }
        });
    }

    /**
     * Fills the two rows of otherTable. The balance index is rounded to two decimals for display
     * but classified unrounded. The activity score is computed from the context on each of its two
     * calls.
     */
    public void updateBottomRows() {
        if (analysisFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                SpectralAnalysis spectrals = sessionActivity.intervals.getSpectral();
                ((TextView) ((LinearLayout) analysisFragment.otherTable.getChildAt(0)).getChildAt(1)).setText(MathUtils.roundToTwoDecimals(sessionActivity.intervals.getBalanceIndex()) + getContext().getString(R.string.ed));
                setCellStyle(((LinearLayout) analysisFragment.otherTable.getChildAt(0)).getChildAt(2), classify(sessionActivity.intervals.getBalanceIndex(), new RangeLimitsCounts(getContext())));
                ((TextView) ((LinearLayout) analysisFragment.otherTable.getChildAt(1)).getChildAt(1)).setText(sessionActivity.intervals.getActivityScore(getContext()) + "%");
                setCellStyle(((LinearLayout) analysisFragment.otherTable.getChildAt(1)).getChildAt(2), classify(sessionActivity.intervals.getActivityScore(getContext()), new RangeLimitsShort(getContext())));
            }
        });
    }

    /**
     * Picks the adaptation text from three bands split at 33 and 66, each lower-inclusive, and
     * sets the bar to the raw score. Example: 50 gives ksh_bar_66, and 66 gives ksh_bar_66_100.
     */
    public void updateStressBar() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                int adaptationScore = sessionActivity.intervals.getAdaptationScore();

                if(adaptationScore < 33) {
                    resultFragment.bakText.setText(R.string.ksh_bar_33);
                }
                if(adaptationScore >= 33 && adaptationScore < 66) {
                    resultFragment.bakText.setText(R.string.ksh_bar_66);
                }
                if(adaptationScore >= 66) {
                    resultFragment.bakText.setText(R.string.ksh_bar_66_100);
                }

                resultFragment.bakProgress.setProgress(adaptationScore);

            }
        });
    }


    /**
     * Picks one of seven stress texts from bands with upper bounds 30, 60, 120, 200, 500 and 1000,
     * each lower-inclusive. Example: 150 falls in [120, 200) and gets stress_4. The bar gets the
     * raw index; ProgressBar clamps values outside its range.
     */
    public void updateStressLevel() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                int stressIndex = sessionActivity.intervals.getStressIndex();

                if(stressIndex < 30) {
                    resultFragment.stressText.setText(R.string.stress_1);
                }
                if(stressIndex >= 30 && stressIndex < 60) {
                    resultFragment.stressText.setText(R.string.stress_2);
                }
                if(stressIndex >= 60 && stressIndex < 120) {
                    resultFragment.stressText.setText(R.string.stress_3);
                }
                if(stressIndex >= 120 && stressIndex < 200) {
                    resultFragment.stressText.setText(R.string.stress_4);
                }
                if(stressIndex >= 200 && stressIndex < 500) {
                    resultFragment.stressText.setText(R.string.stress_5);
                }
                if(stressIndex >= 500 && stressIndex < 1000) {
                    resultFragment.stressText.setText(R.string.stress_6);
                }
                if(stressIndex >= 1000) {
                    resultFragment.stressText.setText(R.string.stress_7);
                }

                resultFragment.stressProgress.setProgress(stressIndex);

            }
        });
    }

    /**
     * Chooses the bioenergy text from the five FixedLimits bands, then shows the energy as a
     * percentage of 6000 on the wave view and as its centre title.
     */
    public void updateHrvBar() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                int be;
                FixedLimits fixedLimits = new FixedLimits(getContext());

                // getEnergy is called anew for each comparison. The bands are lower-inclusive, so
                // energy equal to getFirstLimit gets be_bar_300_700.
                if(sessionActivity.intervals.getEnergy()<fixedLimits.getFirstLimit()) {
                    resultFragment.bioenergyText.setText(R.string.be_bar_300);
                }
                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getFirstLimit() &&  sessionActivity.intervals.getEnergy()<fixedLimits.getSecondLimit()) {
                    resultFragment.bioenergyText.setText(R.string.be_bar_300_700);
                }
                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getSecondLimit() &&  sessionActivity.intervals.getEnergy()<fixedLimits.getThirdLimit()) {
                    resultFragment.bioenergyText.setText(R.string.be_bar_700_1500);
                }
                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getThirdLimit() &&  sessionActivity.intervals.getEnergy()<fixedLimits.getFourthLimit()) {
                    resultFragment.bioenergyText.setText(R.string.be_bar_1500_6000);
                }
                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getFourthLimit()) {
                    resultFragment.bioenergyText.setText(R.string.be_bar_6000);
                }

                // Integer arithmetic truncates: energy 1499 gives 149900 / 6000 = 24, and energy
                // 7200 gives 120, which the next step caps at 100.
                be = ((sessionActivity.intervals.getEnergy()*100)/6000);
                if(be>100) {
                    be =100;
                }

                resultFragment.bioenergyWave.setProgressValue(be);
                resultFragment.bioenergyWave.setCenterTitle(be + "%");


            }
        });
    }

    /**
     * Refreshes the spectrum-based parts of the analysis page: the spectral table, the power-range
     * chart and the spectrogram.
     */
    public void refreshData() {
        updateRows();
        updateDistribution();
        updateSpectrogram();
    }

    /**
     * Refreshes the histogram-based parts of the analysis page: the geometric table and the
     * histogram.
     */
    public void refreshSummary() {
        updateSecondaryRows();
        updateHistogram();
    }

    /**
     * Refreshes every part of the result page. The single null check here covers the methods below
     * that do not test resultFragment themselves; each call posts its own runnable.
     */
    public void refreshAll() {
        if (resultFragment == null) return;
        updateNote();
        updateTimes();
        updateRecoveryLabel();
        updateConclusions();
        updateHrDisorder();
        updateCentralRegulation();
        updateSystemStates();
        clearResult();
        updateStressBar();
        updateStressLevel();
        updateHrvBar();
    }

    /**
     * Shows the session duration as minutes and seconds, plus its creation time. It reads
     * currentSession, so it needs a loaded session.
     */
    public void updateTimes() { postToUi(new Runnable() {
        @Override
        public void run() {
            resultFragment.timeText.setText(TimeFormatter.formatMinutesSeconds(sessionActivity.currentSession.duration));
            resultFragment.dateText.setText(DateFormatter.formatDateTime(sessionActivity.currentSession.timeCreated));
        }
    });}

    /**
     * Sets the state bar to the activity score and writes the matching text to conclusionText. It
     * uses the RangeLimitsMedium bands, the same bands updateConclusions uses for conclusionText2.
     */
    public void updateRecoveryLabel() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                resultFragment.stateProgress.setProgress(sessionActivity.intervals.getActivityScore(getContext()));
                RangeLimitsMedium rangeLimitsMedium = new RangeLimitsMedium(getContext());
                // Unlike classify, these bands are lower-exclusive and upper-inclusive. A score
                // equal to getFirstLimit gets pars_res_4, and one equal to getThirdLimit gets
                // pars_res_2. Higher scores map to lower-numbered strings.
                if (sessionActivity.intervals.getActivityScore(getContext()) <= rangeLimitsMedium.getFirstLimit()) {
                    resultFragment.conclusionText.setText(getContext().getString(R.string.pars_res_4));
                }
                if (sessionActivity.intervals.getActivityScore(getContext()) > rangeLimitsMedium.getFirstLimit() && sessionActivity.intervals.getActivityScore(getContext()) <= rangeLimitsMedium.getSecondLimit()) {
                    resultFragment.conclusionText.setText(getContext().getString(R.string.pars_res_3));
                }
                if (sessionActivity.intervals.getActivityScore(getContext()) > rangeLimitsMedium.getSecondLimit() && sessionActivity.intervals.getActivityScore(getContext()) <= rangeLimitsMedium.getThirdLimit()) {
                    resultFragment.conclusionText.setText(getContext().getString(R.string.pars_res_2));
                }
                if (sessionActivity.intervals.getActivityScore(getContext()) > rangeLimitsMedium.getThirdLimit()) {
                    resultFragment.conclusionText.setText(getContext().getString(R.string.pars_res_1));
                }
            }
        });
    }

    /**
     * Writes one text per regulation state into the five rows of regSysTable; each state is read
     * afresh from intervals with the context.
     */
    public void updateSystemStates() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // Each state getter's value maps -2 to 2 onto the five strings of its row; any
                // other value leaves "--". State n is written to row n-1 of regSysTable.
                String reg1 = "--";
                String reg2 = "--";
                String reg3 = "--";
                String reg4 = "--";
                String reg5 = "--";

                int reg = sessionActivity.intervals.getFirstRegulationState(getContext());
                if (reg == -2) {
                    reg1 = getContext().getString(R.string.sost_reg_sys_1_1);
                }
                if (reg == -1) {
                    reg1 = getContext().getString(R.string.sost_reg_sys_1_2);
                }
                if (reg == 0) {
                    reg1 = getContext().getString(R.string.sost_reg_sys_1_3);
                }
                if (reg == 1) {
                    reg1 = getContext().getString(R.string.sost_reg_sys_1_4);
                }
                if (reg == 2) {
                    reg1 = getContext().getString(R.string.sost_reg_sys_1_5);
                }

                ((TextView) ((LinearLayout) resultFragment.regSysTable.getChildAt(0)).getChildAt(1)).setText(reg1);

                reg = sessionActivity.intervals.getSecondRegulationState(getContext());
                if (reg == -2) {
                    reg2 = getContext().getString(R.string.sost_reg_sys_2_1);
                }
                if (reg == -1) {
                    reg2 = getContext().getString(R.string.sost_reg_sys_2_2);
                }
                if (reg == 0) {
                    reg2 = getContext().getString(R.string.sost_reg_sys_2_3);
                }
                if (reg == 1) {
                    reg2 = getContext().getString(R.string.sost_reg_sys_2_4);
                }
                if (reg == 2) {
                    reg2 = getContext().getString(R.string.sost_reg_sys_2_5);
                }

                ((TextView) ((LinearLayout) resultFragment.regSysTable.getChildAt(1)).getChildAt(1)).setText(reg2);


                reg = sessionActivity.intervals.getThirdRegulationState(getContext());
                if (reg == -2) {
                    reg3 = getContext().getString(R.string.sost_reg_sys_3_1);
                }
                if (reg == -1) {
                    reg3 = getContext().getString(R.string.sost_reg_sys_3_2);
                }
                if (reg == 0) {
                    reg3 = getContext().getString(R.string.sost_reg_sys_3_3);
                }
                if (reg == 1) {
                    reg3 = getContext().getString(R.string.sost_reg_sys_3_4);
                }
                if (reg == 2) {
                    reg3 = getContext().getString(R.string.sost_reg_sys_3_5);
                }

                ((TextView) ((LinearLayout) resultFragment.regSysTable.getChildAt(2)).getChildAt(1)).setText(reg3);


                reg = sessionActivity.intervals.getFourthRegulationState(getContext());
                if (reg == -2) {
                    reg4 = getContext().getString(R.string.sost_reg_sys_4_1);
                }
                if (reg == -1) {
                    reg4 = getContext().getString(R.string.sost_reg_sys_4_2);
                }
                if (reg == 0) {
                    reg4 = getContext().getString(R.string.sost_reg_sys_4_3);
                }
                if (reg == 1) {
                    reg4 = getContext().getString(R.string.sost_reg_sys_4_4);
                }
                if (reg == 2) {
                    reg4 = getContext().getString(R.string.sost_reg_sys_4_5);
                }

                ((TextView) ((LinearLayout) resultFragment.regSysTable.getChildAt(3)).getChildAt(1)).setText(reg4);


                reg = sessionActivity.intervals.getFifthRegulationState(getContext());
                if (reg == -2) {
                    reg5 = getContext().getString(R.string.sost_reg_sys_5_1);
                }
                if (reg == -1) {
                    reg5 = getContext().getString(R.string.sost_reg_sys_5_2);
                }
                if (reg == 0) {
                    reg5 = getContext().getString(R.string.sost_reg_sys_5_3);
                }
                if (reg == 1) {
                    reg5 = getContext().getString(R.string.sost_reg_sys_5_4);
                }
                if (reg == 2) {
                    reg5 = getContext().getString(R.string.sost_reg_sys_5_5);
                }

                ((TextView) ((LinearLayout) resultFragment.regSysTable.getChildAt(4)).getChildAt(1)).setText(reg5);

            }
        });
    }

    /**
     * Builds the heart-rate disorder card from the first two regulation states, and hides the card
     * only when both are 0. The first state's sign picks HRdisorder2 (negative) or HRdisorder1
     * (positive). A blank line follows only when both states are nonzero. The second state's sign
     * then appends HRdisorder3 (positive) or HRdisorder4 (negative). Example: first -1 and second
     * 2 give HRdisorder2, a blank line, then HRdisorder3; first 0 and second -1 give HRdisorder4
     * alone.
     */
    public void updateHrDisorder() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // The text is reset and the card shown first because the later steps append to the
                // current text and hide the card in only one case. Without this, a second call
                // would build on the previous result.
                resultFragment.hrDisorderText.setText("");
                resultFragment.hrDisorderCard.setVisibility(View.VISIBLE);

                if(sessionActivity.intervals.getFirstRegulationState(getContext())==0 && sessionActivity.intervals.getSecondRegulationState(getContext())==0){
                    resultFragment.hrDisorderCard.setVisibility(View.GONE);
                }

                if(sessionActivity.intervals.getFirstRegulationState(getContext())<0){
                    resultFragment.hrDisorderText.setText(getContext().getString(R.string.HRdisorder2));

                }

                if(sessionActivity.intervals.getFirstRegulationState(getContext())>0){
                    resultFragment.hrDisorderText.setText(getContext().getString(R.string.HRdisorder1));
                }

                if(sessionActivity.intervals.getFirstRegulationState(getContext())!=0 && sessionActivity.intervals.getSecondRegulationState(getContext())!=0) {
                    // Concatenation turns the current CharSequence into a plain String before the
                    // separator is added.
                    resultFragment.hrDisorderText.setText(resultFragment.hrDisorderText.getText() + "\n\n");
                }

                if(sessionActivity.intervals.getSecondRegulationState(getContext())>0){
                    resultFragment.hrDisorderText.setText(resultFragment.hrDisorderText.getText() + getContext().getString(R.string.HRdisorder3));
                }

                if(sessionActivity.intervals.getSecondRegulationState(getContext())<0){
                    resultFragment.hrDisorderText.setText(resultFragment.hrDisorderText.getText()+getContext().getString(R.string.HRdisorder4));
                }
            }
        });
    }

    /**
     * A page registered after the session has loaded is filled at once.
     */
    public void setAnalysisFragment(AnalysisFragment analysisFragment) {
        this.analysisFragment = analysisFragment;
        // Without a loaded session the fragment is only stored, and the page stays empty until its
        // update methods are called.
        if (sessionActivity.currentSession != null) {
            refreshData();
            updateMetricRows();
            refreshSummary();
            updateHistory();
            updateBottomRows();
        }
    }

    /**
     * Stores the result page. When a session is loaded, it posts showResult before the refreshAll
     * updates, so the visibility change is queued ahead of the content.
     */
    public void setResultFragment(ResultFragment resultFragment) {
        this.resultFragment = resultFragment;
        if (sessionActivity.currentSession != null) {
            showResult();
            refreshAll();
        }
    }

    /**
     * Writes the central rhythm-control text from the sign of the third regulation state: negative
     * gives centr_uprav_ritm1, zero gives ritm3 and positive gives ritm2.
     */
    public void updateCentralRegulation() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                if(sessionActivity.intervals.getThirdRegulationState(getContext())<0){
                    resultFragment.rhythmControlText.setText(getContext().getString(R.string.centr_uprav_ritm1));
                }

                if(sessionActivity.intervals.getThirdRegulationState(getContext())==0){
                    resultFragment.rhythmControlText.setText(getContext().getString(R.string.centr_uprav_ritm3));
                }

                if(sessionActivity.intervals.getThirdRegulationState(getContext())>0){
                    resultFragment.rhythmControlText.setText(getContext().getString(R.string.centr_uprav_ritm2));
                }
            }
        });
    }

    /**
     * Writes four conclusions: heart rate against AgeElevatedLimits, activity score against
     * RangeLimitsMedium, stress index against BroadSpanLimits and energy against FixedLimits. Each
     * conclusion is chosen by its own chain of independent tests, and a fresh limits object is
     * built for each.
     */
    public void updateConclusions() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                AgeElevatedLimits ageElevatedLimits = new AgeElevatedLimits(getContext());
                // Heart rate below getSecondLimit gets zagkrzakl_1_1, which spans both classify
                // levels 3 and 2 on the low side.
                if(sessionActivity.intervals.getStatistical().getHeartRate()<ageElevatedLimits.getSecondLimit()) resultFragment.conclusionText1.setText(getContext().getString(R.string.zagkrzakl_1_1));
                // Here both normal bounds are inclusive, so a heart rate equal to getThirdLimit
                // gets zagkrzakl_1_2. With the same AgeElevatedLimits, classify in
                // updateMetricRows puts that value at level 2.
                if(sessionActivity.intervals.getStatistical().getHeartRate()>=ageElevatedLimits.getSecondLimit() && sessionActivity.intervals.getStatistical().getHeartRate()<= ageElevatedLimits.getThirdLimit()) resultFragment.conclusionText1.setText(getContext().getString(R.string.zagkrzakl_1_2));
                if(sessionActivity.intervals.getStatistical().getHeartRate()>ageElevatedLimits.getThirdLimit()) resultFragment.conclusionText1.setText(getContext().getString(R.string.zagkrzakl_1_3));

                // These are the same lower-exclusive, upper-inclusive bands as in
                // updateRecoveryLabel, so higher scores again map to lower-numbered strings: a
                // score above getThirdLimit gets zagkrzakl_2_1.
                RangeLimitsMedium rangeLimitsMedium = new RangeLimitsMedium(getContext());
                if(sessionActivity.intervals.getActivityScore(getContext())<=rangeLimitsMedium.getFirstLimit()){

                    resultFragment.conclusionText2.setText(getContext().getString(R.string.zagkrzakl_2_4));
                }

                if(sessionActivity.intervals.getActivityScore(getContext())>rangeLimitsMedium.getFirstLimit() && sessionActivity.intervals.getActivityScore(getContext())<=rangeLimitsMedium.getSecondLimit()) {
                    resultFragment.conclusionText2.setText(getContext().getString(R.string.zagkrzakl_2_3));
                }

                if(sessionActivity.intervals.getActivityScore(getContext())>rangeLimitsMedium.getSecondLimit() && sessionActivity.intervals.getActivityScore(getContext())<=rangeLimitsMedium.getThirdLimit()) {
                    resultFragment.conclusionText2.setText(getContext().getString(R.string.zagkrzakl_2_2));
                }

                if(sessionActivity.intervals.getActivityScore(getContext())>rangeLimitsMedium.getThirdLimit()) {
                    resultFragment.conclusionText2.setText(getContext().getString(R.string.zagkrzakl_2_1));
                }

                BroadSpanLimits broadSpanLimits = new BroadSpanLimits(getContext());
                // Unlike the activity bands above, the stress-index bands are lower-inclusive: an
                // index equal to getFirstLimit gets zagkrzakl_4_2.
                if(sessionActivity.intervals.getStressIndex()<broadSpanLimits.getFirstLimit()) {
                    resultFragment.conclusionText3.setText(getContext().getString(R.string.zagkrzakl_4_1));
                }

                if(sessionActivity.intervals.getStressIndex()>=broadSpanLimits.getFirstLimit() && sessionActivity.intervals.getStressIndex()<broadSpanLimits.getSecondLimit()) {
                    resultFragment.conclusionText3.setText(getContext().getString(R.string.zagkrzakl_4_2));
                }

                if(sessionActivity.intervals.getStressIndex()>=broadSpanLimits.getSecondLimit() && sessionActivity.intervals.getStressIndex()<broadSpanLimits.getThirdLimit()) {
                    resultFragment.conclusionText3.setText(getContext().getString(R.string.zagkrzakl_4_3));
                }

                if(sessionActivity.intervals.getStressIndex()>=broadSpanLimits.getFourthLimit()) {
                    resultFragment.conclusionText3.setText(getContext().getString(R.string.zagkrzakl_4_4));
                }

                // These are the same five FixedLimits bands as in updateHrvBar, so conclusionText4
                // and bioenergyText land in the same band for a given energy.
                FixedLimits fixedLimits = new FixedLimits(getContext());
                if(sessionActivity.intervals.getEnergy()<fixedLimits.getFirstLimit()) {
                    resultFragment.conclusionText4.setText(getContext().getString(R.string.zagkrzakl_5_1));
                }

                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getFirstLimit() && sessionActivity.intervals.getEnergy()<fixedLimits.getSecondLimit()) {
                    resultFragment.conclusionText4.setText(getContext().getString(R.string.zagkrzakl_5_2));
                }

                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getSecondLimit() && sessionActivity.intervals.getEnergy()<fixedLimits.getThirdLimit()) {
                    resultFragment.conclusionText4.setText(getContext().getString(R.string.zagkrzakl_5_3));
                }

                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getThirdLimit() && sessionActivity.intervals.getEnergy()<fixedLimits.getFourthLimit()) {
                    resultFragment.conclusionText4.setText(getContext().getString(R.string.zagkrzakl_5_4));
                }

                if(sessionActivity.intervals.getEnergy()>=fixedLimits.getFourthLimit()) {
                    resultFragment.conclusionText4.setText(getContext().getString(R.string.zagkrzakl_5_5));
                }



            }
        });
    }

    /**
     * Shows the note card with the note text only when the session note is non-null and non-empty;
     * a null or empty note hides the card. It reads currentSession inside the runnable, so a
     * session must be loaded when the runnable runs.
     */
    public void updateNote() {
        if (resultFragment == null) return;
        postToUi(new Runnable() {
            @Override
            public void run() {
                if(sessionActivity.currentSession.note!=null && !sessionActivity.currentSession.note.isEmpty()){
                    resultFragment.noteCard.setVisibility(View.VISIBLE);
                    resultFragment.noteText.setText(sessionActivity.currentSession.note);
                }else{
                    resultFragment.noteCard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The null check is inside the runnable, so resultFragment is tested when the runnable runs,
     * not when showResult is called.
     */
    public void showResult() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                if(resultFragment!=null){
                    resultFragment.setRootVisible(true);
                }
            }
        });
    }
}
