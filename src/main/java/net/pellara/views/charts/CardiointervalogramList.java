/*
 * Draws a bare filled line of appended int values with no axes, legend, labels, touch gestures or
 * margins, so the curve fills the whole view. initChart installs an empty LineData. addValue
 * creates the single data set on first use and places each value at the next whole-number x.
 * createData is public, and because it installs the LineData it builds, calling it empties the
 * chart and makes the next addValue start again at x = 0.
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

public class CardiointervalogramList extends LineChart {

    Context context;

    public CardiointervalogramList(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public CardiointervalogramList(Context context, AttributeSet attr) {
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
        animateXY(0, 0);


        setDoubleTapToZoomEnabled(false);


        setDrawGridBackground(false);
        // Scaling is disabled, so the zoom stays 1. Under the library's rule that labels show only
        // while the entry count is below this limit, any entry at all hides them.
        setMaxVisibleValueCount(1);


        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);

        setData(createData());

        YAxis leftAxis = getAxisLeft();
        leftAxis.setEnabled(false);


        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setEnabled(false);

        // Zero offsets remove the space the library keeps for axis labels.
        setViewPortOffsets(0f, 0f, 0f, 0f);
    }


    private ILineDataSet createDataSet() {
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.3f);

        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setHighLightColor(context.getResources().getColor(R.color.transparent));
        // With a zero line width only the filled area under the curve is visible.
        set.setLineWidth(0f);
        set.setFillAlpha(90);

        set.setColor(context.getResources().getColor(R.color.color_chart_light));
        set.setFillColor(context.getResources().getColor(R.color.color_chart_light));
        return set;
    }

    public LineData createData() {
        LineData data     = new LineData();
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        data.setHighlightEnabled(false);

        setData(data);

        return data;
    }


    public void addValue(int value) {
        LineData data   = getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set  = createDataSet();
                data.addDataSet(set);
            }

            // x equals the entry count before the add: 0 for the first value, then 1, 2 and so on.
            data.addEntry(new Entry(set.getEntryCount(), value), 0);

            notifyDataSetChanged();
            invalidate();
        }
    }

}
