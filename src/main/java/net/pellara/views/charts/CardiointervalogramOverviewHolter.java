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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.pellara.demo.R;

/**
 * Line chart whose x values are the times passed to addValue, less the first one. Two taps pick a
 * range of entry indices, which is reported through RangeListener.
 */
public class CardiointervalogramOverviewHolter extends LineChart {

    Context context;

    public CardiointervalogramOverviewHolter(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public CardiointervalogramOverviewHolter(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        initChart();
    }

    private void initChart() {

        setBackgroundColor(context.getResources().getColor(R.color.transparent));

        setNoDataText(context.getResources().getString(R.string.no_data));
        getLegend().setEnabled(false);


        Description descriptionL = new Description();
        descriptionL.setText("");
        setDescription(descriptionL);

        setDoubleTapToZoomEnabled(false);


        setDrawGridBackground(false);
        // A count of 0 keeps value labels hidden whatever the zoom.
        setMaxVisibleValueCount(0);


        setBorderColor(getResources().getColor(R.color.colorGrid));


        setData(createData());

        YAxis leftAxis = getAxisLeft();
        leftAxis.setAxisMaxValue(1800f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.colorGrid));
        leftAxis.setGridColor(getResources().getColor(R.color.colorGrid));
        leftAxis.setZeroLineColor(getResources().getColor(R.color.colorGrid));


        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();



        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorGrid));
        xAxis.setGridColor(getResources().getColor(R.color.colorGrid));
        // The axis value is cast to long and, with the first time added back, read as epoch
        // milliseconds. It is formatted as 24-hour time of day in the device's default time zone.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axisBase) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                return dateFormat.format(new Date(firstTime + (long) value));
            }
        });

        // Taps cycle through three states: set the start, set the end, then reset. A tap within
        // ENTRY_DISTANCE entries of the start, made while the end is unset, goes to the reset
        // branch and clears the start as well.
        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                LineData data   = getData();
                if (data != null) {
                    ILineDataSet set = data.getDataSetByIndex(0);
                    if (set != null) {
                        // a. If startIndex == -1
                        //     a. startIndex = e.index
                        //     b. draw a line at e.x
                        // b. else if endIndex == -1
                        //     a. endIndex = e.index
                        //     b. draw a line at e.x
                        // c. else clear both indices and lines
                        //
                        // Note: do not add the end line within two entries of the start
                        // Note: swap if backward
                        int ENTRY_DISTANCE = 2;

                        if (startIndex == -1) {
                            startIndex = set.getEntryIndex(e);
                            LimitLine outerLimit = new LimitLine(e.getX(), "");
                            outerLimit.setLineColor(Color.parseColor("#cbe5fc"));
                            outerLimit.setLineWidth(1f);
                            outerLimit.setTextSize(6f);
                            outerLimit.setTextColor(Color.WHITE);
                            xAxis.addLimitLine(outerLimit);
                        } else if (endIndex == -1 && Math.abs(startIndex - set.getEntryIndex(e)) > ENTRY_DISTANCE) {
                            endIndex = set.getEntryIndex(e);
                            LimitLine outerLimit = new LimitLine(e.getX(), "");
                            outerLimit.setLineColor(Color.parseColor("#cbe5fc"));
                            outerLimit.setLineWidth(1f);
                            outerLimit.setTextSize(6f);
                            outerLimit.setTextColor(Color.WHITE);
                            xAxis.addLimitLine(outerLimit);
                        } else {
                            startIndex = -1;
                            endIndex = -1;
                            // Removes every limit line on the axis, not only the two added by this
                            // listener.
                            xAxis.removeAllLimitLines();
                        }

                        // The state changes even when no callback is set. After a reset the
                        // callback gets (-1, -1), and after the first tap it gets (start, -1).
                        if (rangeCallback != null) {
                            // Swapping only when both indices are set keeps -1 meaning unset. For
                            // example, a start of 20 and an end of 5 are stored and reported as
                            // (5, 20).
                            if (startIndex > endIndex) {
                                if (startIndex > -1 && endIndex > -1) {
                                    int backup = startIndex;
                                    startIndex = endIndex;
                                    endIndex = backup;
                                }
                            }
                            rangeCallback.onRangeSelected(startIndex, endIndex);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private LineData createData() {
        LineData data     = new LineData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        data.setHighlightEnabled(true);

        setData(data);

        return data;
    }


    private ILineDataSet createDataSet() {
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setCubicIntensity(0.2f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(0.7f);
        set.setCircleSize(0f);
        set.setFillAlpha(60);

        set.setHighLightColor(context.getResources().getColor(R.color.transparent));

        set.setColor(Color.WHITE);
        set.setFillColor(context.getResources().getColor(R.color.colorAccent));
        return set;
    }


    /**
     * The time of the first entry, taken off every x, as a float rounds an epoch time in
     * milliseconds to hundreds of milliseconds or more.
     */
    long firstTime;

    /**
     * Entries are kept in call order and the line joins them in that order.
     */
    public void addValue(int value, long time) {
        LineData data   = getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set  = createDataSet();
                data.addDataSet(set);
                firstTime = time;
            }

            data.addEntry(new Entry(time - firstTime, value), 0);

            notifyDataSetChanged();
            invalidate();
        }
    }

    // Range listener
    int startIndex = -1;
    /**
     * -1 means that bound has not been chosen.
     */
    int endIndex = -1;
    RangeListener rangeCallback;

    public void setRangeCallback(RangeListener rangeCallback) {
        this.rangeCallback = rangeCallback;
    }


    /**
     * Receives entry indices into data set 0, where -1 marks an unset bound.
     */
    public interface RangeListener {
        public void onRangeSelected(int start, int end);
    }
}
