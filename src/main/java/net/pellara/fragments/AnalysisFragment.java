/*
 * Inflates the analysis layout, looks up its four charts and four tables into public fields, and
 * then hands itself to the hosting SessionPagerActivity's overview so that object can reach those
 * views. The host must be a SessionPagerActivity, otherwise the cast in onCreateView throws
 * ClassCastException.
 */
package net.pellara.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import net.pellara.activities.SessionPagerActivity;
import net.pellara.demo.R;
import net.pellara.views.charts.Cardiointervalogram;
import net.pellara.views.charts.Histogram;
import net.pellara.views.charts.RatioPowerRanges;
import net.pellara.views.charts.Spectrogram;

public class AnalysisFragment extends Fragment {
    SessionPagerActivity activity;
    public Cardiointervalogram cardioIntervalogram;
    public Spectrogram spectrogram;
    public RatioPowerRanges powerRangesChart;
    public Histogram histogram;
    /**
     * All view fields stay null until onCreateView has run, and each is a direct cast of a
     * findViewById result, so a layout id of the wrong view type fails with ClassCastException at
     * that lookup.
     */
    public TableLayout statisticalTable, spectralTable, geometricTable, otherTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis, container, false);

        activity = (SessionPagerActivity) getActivity();

        cardioIntervalogram = (Cardiointervalogram) view.findViewById(R.id.chart_cig);
        spectrogram = (Spectrogram) view.findViewById(R.id.chart_spectrogram);
        powerRangesChart = (RatioPowerRanges) view.findViewById(R.id.chart_power_ranges);
        histogram = (Histogram) view.findViewById(R.id.chart_histogram);

        statisticalTable = (TableLayout) view.findViewById(R.id.table_statistical);
        spectralTable = (TableLayout) view.findViewById(R.id.table_spectral);
        geometricTable = (TableLayout) view.findViewById(R.id.table_geometric);
        otherTable = (TableLayout) view.findViewById(R.id.table_other);

        // Registration comes after every lookup, so the overview receives a fragment whose chart
        // and table fields are already set.
        activity.overview.setAnalysisFragment(this);

        return view;
    }
}
