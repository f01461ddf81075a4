/*
 * Draws a white line chart of int values appended one at a time, each placed at the next
 * whole-number x. The constructors configure the chart and install an empty LineData. The first
 * addValue creates the single filled, cubic-smoothed data set, and later calls append to it and
 * redraw. clear() swaps in a fresh empty LineData, which starts the cycle again.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import net.pellara.demo.R;

public class Cardiointervalogram extends LineChart {

    Context context;

    public Cardiointervalogram(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public Cardiointervalogram(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // In the layout editor the setup is skipped, so getData() stays null and addValue does
        // nothing.
        if (isInEditMode()) {
            return;
        }
        initChart();
    }

    private void initChart() {

        setBackgroundColor(Color.WHITE);

        setNoDataText(context.getResources().getString(R.string.no_data));
        getLegend().setEnabled(false);


        Description descriptionL = new Description();
        descriptionL.setText("");
        setDescription(descriptionL);
        animateXY(2000, 2000);


        setDoubleTapToZoomEnabled(false);


        setDrawGridBackground(false);
        // The library draws value labels only while the entry count is below this limit times the
        // horizontal zoom, so at zoom 1 labels show for up to 14 points.
        setMaxVisibleValueCount(15);


        setData(createData());

        YAxis leftAxis = getAxisLeft();
        // The left axis is pinned to 0..1800, so its scale does not shift as values arrive.
        leftAxis.setAxisMaxValue(1800f);
        leftAxis.setAxisMinValue(0f);




        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    private LineData createData() {
        LineData data     = new LineData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        data.setHighlightEnabled(true);

        // Installing the data here lets clear() reset the chart with one call.
        setData(data);

        return data;
    }


    private ILineDataSet createDataSet() {
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setCubicIntensity(0.2f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setCircleColor(context.getResources().getColor(R.color.color_chart));
        set.setLineWidth(0.7f);
        set.setCircleSize(0f);
        set.setFillAlpha(60);
        set.setHighLightColor(context.getResources().getColor(R.color.light_gray));
        set.setColor(context.getResources().getColor(R.color.color_chart));
        set.setFillColor(context.getResources().getColor(R.color.color_chart_light));
        return set;
    }


    public void addValue(int value) {
        LineData data   = getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set  = createDataSet();
                data.addDataSet(set);
            }

            // x is the entry count before the add, so entries get x 0, 1, 2 and so on; with three
            // entries the next value lands at x = 3. Only data set 0 is used.
            data.addEntry(new Entry(set.getEntryCount(), value), 0);

            notifyDataSetChanged();
            invalidate();
        }
    }

    /**
     * Replaces the data with an empty LineData and redraws. The next addValue builds a fresh data
     * set, and x starts again at 0.
     */
    @Override
    public void clear() {
        createData();
        invalidate();
    }
}
