/*
 * Shows a bar chart built from a list of Bin<Integer> items, with one bar per bin at x = bin start
 * and height = bin value. initChart installs an empty BarData with a fixed bar width. updateData
 * creates the single data set on first use, empties it, and refills it from the given list, so
 * each call replaces what was shown rather than adding to it.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.pellara.demo.R;
import net.pellara.models.analysis.Bin;

public class Histogram extends BarChart {

    Context context;

    public Histogram(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public Histogram(Context context, AttributeSet attr) {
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
        animateXY(2000, 2000);

        setDoubleTapToZoomEnabled(false);
        setDrawGridBackground(false);
        // A limit of 0 keeps the library from drawing value labels on the bars.
        setMaxVisibleValueCount(0);


        setDrawBarShadow(false);
        setDrawValueAboveBar(true);
        setDoubleTapToZoomEnabled(false);
        setDrawGridBackground(false);


        setData(createData());

        YAxis leftAxis = getAxisLeft();
        // Bars start from zero, so their heights can be compared directly.
        leftAxis.setAxisMinValue(0f);

        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            // The value is truncated to int and printed with digit grouping in the default locale.
            // For example, 12345.7 becomes 12,345 where the separator is a comma.
            private DecimalFormat mFormat = new DecimalFormat("###,###,###,##0");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mFormat.format((int)value);
            }
        });


        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();


        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    private BarData createData() {
        BarData data = new BarData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        data.setHighlightEnabled(true);
        // Bar width is in x-axis units, so bars from bins whose starts are less than 12 apart
        // overlap.
        data.setBarWidth(12f);

        setData(data);

        return data;
    }


    private BarDataSet createDataSet() {
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        BarDataSet set              = new BarDataSet(values, "DataSet 1");

        set.setHighLightColor(context.getResources().getColor(R.color.light_gray));
        set.setColor(context.getResources().getColor(R.color.color_chart));
        return set;
    }


    public void updateData(ArrayList<Bin<Integer>> items) {
        BarData data   = getData();
        if (data != null) {
            IBarDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set  = createDataSet();
                data.addDataSet(set);
            }

            for (int i = 0; i < set.getEntryCount(); i++) {
                data.removeEntry(i, 0);
            }

            // After this the set holds none of the old bars; an empty list leaves the chart
            // without bars.
            set.clear();

            for (Bin<Integer> bin : items) {
                // addEntry on data set 0 also updates the data's min and max, which the axes read
                // after notifyDataSetChanged.
                data.addEntry(new BarEntry(bin.getStart(), bin.getValue()), 0);
            }

            notifyDataSetChanged();
            invalidate();
        }
    }
}
