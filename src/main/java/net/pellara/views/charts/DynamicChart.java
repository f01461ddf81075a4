/*
 * Draws a line chart of int values keyed by a long time, with circles at each point and a filled
 * area below. initChart installs the LineData and its one data set at once, so setColor can
 * restyle the series before any value arrives. addValue appends at x = time and redraws. The
 * x-axis labels pass each axis value back through DateFormatter.formatDayMonth.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import net.pellara.demo.R;
import net.pellara.export.DateFormatter;

public class DynamicChart extends LineChart {

    Context context;

    public DynamicChart(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public DynamicChart(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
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
        // X animates instantly and Y over 200 ms.
        animateXY(0, 200);


        setDoubleTapToZoomEnabled(false);


        setDrawGridBackground(false);
        // Value labels are drawn only while the entry count is below 50 times the horizontal zoom.
        setMaxVisibleValueCount(50);



        setData(createData());
        LineData lineData = getData();
        ILineDataSet set = createDataSet();
        lineData.addDataSet(set);

        YAxis leftAxis = getAxisLeft();
        // Only the minimum is fixed; the maximum follows the data.
        leftAxis.setAxisMinValue(0f);


        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);


        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axisBase) {
                // The float axis value is truncated to long before formatting, so the axis can
                // label points that fall between the times that were added.
                return DateFormatter.formatDayMonth((long) value);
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
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawFilled(true);
        set.setLineWidth(0.7f);
        set.setCircleRadius(1.2f);
        set.setDrawCircles(true);
        set.setCircleColor(Color.BLACK);
        set.setFillAlpha(60);

        set.setHighLightColor(context.getResources().getColor(R.color.light_gray));
        set.setColor(context.getResources().getColor(R.color.color_chart));
        set.setFillColor(context.getResources().getColor(R.color.color_chart_light));
        return set;
    }


    public void addValue(int value, long time) {
        LineData data   = getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set  = createDataSet();
                data.addDataSet(set);
            }

            // Entry keeps x as a float, so a large time is rounded: 2^40 + 1 is stored as 2^40,
            // because floats near 2^40 are 2^17 apart. addEntry appends to the end, so the line
            // joins points in call order.
            data.addEntry(new Entry(time, value), 0);

            notifyDataSetChanged();
            invalidate();
        }
    }

    public void setColor(int color) {
        LineData data   = getData();
        if (data != null) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
            // No redraw is requested here. The new color appears on the next draw, such as the one
            // addValue triggers.
            if (set != null) {
                set.setColor(color);
                set.setFillColor(color);
            }
        }
    }
}
