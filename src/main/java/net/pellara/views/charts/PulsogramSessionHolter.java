/*
 * Draws a heart-rate line over session time, with x in milliseconds shown as mm:ss and y on a
 * fixed 0 to 220 left axis crossed by five zone limit lines taken from MaxHeartRateZones. Each
 * constructor runs setupChart, which styles the chart and installs an empty LineData. The first
 * addEntry then creates the single data set at index 0, and both addEntry and removeEntry work on
 * that set. Drag, scaling and double-tap zoom are all off, so the view only shows what callers
 * push into it.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import net.pellara.demo.R;
import net.pellara.models.thresholds.MaxHeartRateZones;

/**
 * Class for Holter pulsogram
 */
public class PulsogramSessionHolter extends LineChart {

    /**
     * Kept so setupChart and createDataSet can reach resources; each constructor sets it before
     * setupChart runs.
     */
    Context context;

    //region constructor & setup
    public PulsogramSessionHolter(Context context) {
        super(context);
        this.context = context;
        setupChart();
    }

    public PulsogramSessionHolter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor preview, setup is skipped and a plain LineChart is left; the
        // one-argument constructor always runs setup.
        if (isInEditMode()) {
            return;
        }
        setupChart();
    }

    private void setupChart() {
        // background color
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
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
        setDoubleTapToZoomEnabled(false);
        // disable grid background
        setDrawGridBackground(false);
        // values count
        setMaxVisibleValueCount(0);
        // scaling
        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);

        setBorderColor(getResources().getColor(R.color.colorGrid));
        // create empty data
        setData(createLineData());

        // Y axis
        YAxis leftYAxis = getAxisLeft();

        // Zone LimitLines
        MaxHeartRateZones zones = new MaxHeartRateZones(context);
        // Each label joins the zone percent, a space, the limit value and the unit string; if
        // zoneOnePercent were 50 and getFirstLimit returned 95, the label would read "50% 95"
        // followed by the ud_min text.
        LimitLine limitFirst = new LimitLine(zones.getFirstLimit(), zones.zoneOnePercent + "% " + zones.getFirstLimit() + getContext().getString(R.string.ud_min));
        LimitLine limitSecond = new LimitLine(zones.getSecondLimit(), zones.zoneTwoPercent + "% " + zones.getSecondLimit() + getContext().getString(R.string.ud_min));
        LimitLine limitThird = new LimitLine(zones.getThirdLimit(), zones.zoneThreePercent + "% " + zones.getThirdLimit() + getContext().getString(R.string.ud_min));
        LimitLine limitFourth = new LimitLine(zones.getFourthLimit(), zones.zoneFourPercent + "% " + zones.getFourthLimit() + getContext().getString(R.string.ud_min));
        LimitLine limitFifth = new LimitLine(zones.getZoneFiveLimit(), zones.zoneFivePercent + "% " + zones.getZoneFiveLimit() + getContext().getString(R.string.ud_min));
        limitFirst.setLineColor(Color.parseColor("#cbe5fc"));
        limitSecond.setLineColor(Color.parseColor("#bfe4c3"));
        limitThird.setLineColor(Color.parseColor("#ffef73"));
        limitFourth.setLineColor(Color.parseColor("#e2ccb5"));
        limitFifth.setLineColor(Color.parseColor("#ef5355"));

        // All five lines share width 0.6, text size 6 and white text, differing only in position,
        // label and color.
        limitFirst.setLineWidth(0.6f);
        limitSecond.setLineWidth(0.6f);
        limitThird.setLineWidth(0.6f);
        limitFourth.setLineWidth(0.6f);
        limitFifth.setLineWidth(0.6f);
        limitFirst.setTextSize(6f);
        limitSecond.setTextSize(6f);
        limitThird.setTextSize(6f);
        limitFourth.setTextSize(6f);
        limitFifth.setTextSize(6f);
        limitFirst.setTextColor(Color.WHITE);
        limitSecond.setTextColor(Color.WHITE);
        limitThird.setTextColor(Color.WHITE);
        limitFourth.setTextColor(Color.WHITE);
        limitFifth.setTextColor(Color.WHITE);

        leftYAxis.addLimitLine(limitFirst);
        leftYAxis.addLimitLine(limitSecond);
        leftYAxis.addLimitLine(limitThird);
        leftYAxis.addLimitLine(limitFourth);
        leftYAxis.addLimitLine(limitFifth);

        // A fixed range keeps the axis from rescaling to the data as entries arrive, so the zone
        // lines stay at the same height during a session.
        leftYAxis.setAxisMaxValue(220f);
        leftYAxis.setAxisMinValue(0f);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setAxisLineColor(getResources().getColor(R.color.colorGrid));
        leftYAxis.setGridColor(getResources().getColor(R.color.colorGrid));
        leftYAxis.setZeroLineColor(getResources().getColor(R.color.colorGrid));

        // Only the left axis, which carries the zone lines, is shown.
        getAxisRight().setEnabled(false);

        // X axis
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorGrid));
        xAxis.setGridColor(getResources().getColor(R.color.colorGrid));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Treats the value as milliseconds: 125000 gives 125000/60000 = 2.08, so 2
                // minutes, and 125 % 60 = 5 seconds, so "02:05". Minutes wrap at 60, so 3725000 ms
                // also shows "02:05".
                String format = String.format("%02d:%02d", (long) ((value / (1000 * 60)) % 60), (long) (value / 1000 % 60));

                if (value == 0) {
                    format = "00:00";
                }
                return format;
            }
        });
    }

//endregion

    //region add & remove entry
    private LineData createLineData() {
        // Starts with no data set; createDataSet supplies the one at index 0 on the first
        // addEntry. The new data is also made the chart's data here, so a call to this method
        // alone empties the chart.
        LineData data = new LineData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        data.setHighlightEnabled(true);
        setData(data);
        return data;
    }

    private ILineDataSet createDataSet() {
        // The entry list starts null and grows through addEntry. Circles are off, so the circle
        // color and size have no visible effect, and the transparent highlight color hides the
        // highlight line.
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setCubicIntensity(0.2f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setCircleColor(Color.parseColor("#a60000"));
        set.setLineWidth(0.7f);
        set.setCircleSize(0.0f);
        set.setFillAlpha(60);
        set.setHighLightColor(context.getResources().getColor(R.color.transparent));
        set.setColor(Color.parseColor("#B10D18"));
        set.setFillColor(Color.rgb(249, 88, 91));
        return set;
    }

    /**
     * Removes the entry at the given index of data set 0; negative positions, missing data and an
     * empty set leave the chart unchanged.
     */
    public void removeEntry(int position) {
        if (position >= 0) {
            LineData data = getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);

                // With no data set yet, an empty one is added, so the count check below skips
                // removal.
                if (set == null) {
                    set = createDataSet();
                    data.addDataSet(set);
                }

                if (set != null && set.getEntryCount() > 0) {
                    // x values are times, so the entry is looked up by position. A position past
                    // the end, which the activity's count of beats gives once the chart has
                    // dropped some, takes the last entry, as in CardiointervalogramSession.
                    data.removeEntry(set.getEntryForIndex(Math.min(position, set.getEntryCount() - 1)), 0);

                    // Removing at position 0 also discards every remaining entry by installing
                    // fresh empty data, so the next addEntry rebuilds the data set from scratch.
                    if (position == 0) {
                        setData(createLineData());
                    }
                    // notifyDataSetChanged recomputes the data bounds before invalidate redraws;
                    // without it the axes keep the old range.
                    notifyDataSetChanged();
                    invalidate();
                }
            }
        }
    }

    /**
     * Appends a point with x as time in milliseconds and y as the value on the left axis; x is
     * stored as a float in the Entry, so very large times lose precision. Nothing is added while
     * the chart has no data, as in edit mode.
     */
    public void addEntry(int y, long x) {
        LineData data = getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            data.addEntry(new Entry(x, y), 0);
            notifyDataSetChanged();
            invalidate();
        }
    }//endregion
}
