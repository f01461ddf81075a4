/*
 * Plots a spectrum as a filled smooth line, with x as frequency and y as spectral value, and marks
 * three frequency bands with vertical limit lines on the x axis. setupChart styles the chart and
 * installs an empty LineData. addEntry creates the single data set at index 0 on first use and
 * appends to it, and clear swaps in fresh empty data. Double-tap zoom stays on here, unlike the
 * pulsogram.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import net.pellara.demo.R;

/**
 * Class for HRV (Heart Rate Variability) spectrum
 */
public class Spectrogram extends LineChart {

    Context context;

    //region constructor & setup
    public Spectrogram(Context context) {
        super(context);
        this.context = context;
        setupChart();
    }

    public Spectrogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor preview, setup is skipped; the one-argument constructor always runs
        // it.
        if (isInEditMode()) return;
        setupChart();
    }

    private void setupChart() {
        // background color
        setBackgroundColor(Color.WHITE);
        // if there is no data
        setNoDataText(context.getResources().getString(R.string.no_data));

        // hide legend
        getLegend().setEnabled(false);
        // description
        Description description = new Description();
        description.setText("");
        setDescription(description);
        // animate
        animateXY(2000, 2000);
        // double tap
        setDoubleTapToZoomEnabled(true);
        // disable grid
        setDrawGridBackground(false);
        // values count
        setMaxVisibleValueCount(0);

        // create empty data
        setData(createLineData());

        // turn off right Y axis
        getAxisLeft();
        // Only the left y axis is drawn.
        getAxisRight().setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // region Frequency bounds
        float VLLimUp = 0.003f,
                LLimDown = 0.04f,
                HLimDown = 0.15f;

        // Each vertical line sits at its x value and is labelled with a band name; these values
        // only line up with the data if addEntry receives xFreq on the same scale.
        LimitLine limitVL = new LimitLine(VLLimUp, "VLF");
        LimitLine limitL = new LimitLine(LLimDown, "LF");
        LimitLine limitH = new LimitLine(HLimDown, "HF");

        limitVL.setLineColor(Color.parseColor("#c0ff8c"));
        limitL.setLineColor(Color.parseColor("#ffd08c"));
        limitH.setLineColor(Color.parseColor("#8dc4fc"));

        // All three lines share width 1 and text size 6, differing only in position, label and
        // color.
        limitVL.setLineWidth(1f);
        limitL.setLineWidth(1f);
        limitH.setLineWidth(1f);
        limitVL.setTextSize(6f);
        limitL.setTextSize(6f);
        limitH.setTextSize(6f);

        xAxis.addLimitLine(limitVL);
        xAxis.addLimitLine(limitL);
        xAxis.addLimitLine(limitH);
        //endregion
    }//endregion

    //region add & clear methods
    private LineData createLineData() {
        // Holds no data set at first and is also made the chart's data here, so a call to this
        // method alone resets the chart.
        LineData data = new LineData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        // Tapping does not highlight points, and the data set's highlight color is transparent as
        // well.
        data.setHighlightEnabled(false);
        setData(data);
        return data;
    }

    private ILineDataSet createDataSet() {
        // Smoother curve settings than the pulsogram's; the fill uses the same dark red as the
        // line at alpha 40 out of 255.
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.15f);
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setFillAlpha(40);
        set.setLineWidth(0.65f);
        set.setHighLightColor(context.getResources().getColor(R.color.transparent));

        set.setColor(context.getResources().getColor(R.color.dark_red));
        set.setFillColor(context.getResources().getColor(R.color.dark_red));

        return set;
    }

    /**
     * Entries are appended in call order and the line joins them in that order, so frequencies
     * passed in rising order give a left-to-right curve.
     */
    public void addEntry(float xFreq, float ySpectr) {
        final LineData data = getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            data.addEntry(new Entry(xFreq, ySpectr), 0);
            // notifyDataSetChanged recomputes the axis bounds from the new point before invalidate
            // redraws.
            notifyDataSetChanged();
            invalidate();
        }
    }

    @Override
    public void clear() {
        // Overrides the library clear, which drops the data, so later addEntry calls still have
        // data to add to.
        createLineData();
        invalidate();
    }
    //endregion
}
