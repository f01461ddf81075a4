/*
 * Draws an axis-less, non-interactive filled line of int values that can be appended and removed.
 * addValue places each value one past the last entry's x. removeValue takes one out by its x
 * value. Removing x 0 discards all data, so the next value starts again at x 0. The y range is
 * fixed at 0..1800 even though the axis is hidden, which keeps the curve's height on the same
 * scale across updates.
 */
package net.pellara.views.charts;

import android.content.Context;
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

public class CardiointervalogramSession extends LineChart {

    Context context;

    public CardiointervalogramSession(Context context) {
        super(context);
        this.context = context;
        initChart();
    }

    public CardiointervalogramSession(Context context, AttributeSet attr) {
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
        animateXY(2000, 2000);


        setDoubleTapToZoomEnabled(false);


        setDrawGridBackground(false);
        // A limit of 0 means the library never draws value labels.
        setMaxVisibleValueCount(0);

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

        leftAxis.setAxisMaxValue(1800f);
        leftAxis.setAxisMinValue(0f);

        // No offsets, so the plot fills the view edge to edge.
        setViewPortOffsets(0f, 0f, 0f, 0f);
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
        set.setCubicIntensity(0.3f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setHighLightColor(context.getResources().getColor(R.color.transparent));

        set.setCircleColor(context.getResources().getColor(R.color.color_chart));
        set.setLineWidth(0.7f);
        set.setCircleSize(0f);
        set.setFillAlpha(80);

        set.setColor(context.getResources().getColor(R.color.colorAccent));
        set.setFillColor(context.getResources().getColor(R.color.colorAccent));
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

            // One past the last x: after a removal in the middle the count is an x still in use.
            int count = set.getEntryCount();
            // Example: with entries at x 0, 1 and 2, removing x 1 leaves 0 and 2, a count of 2.
            // The next value then goes to x 3.
            data.addEntry(new Entry(count == 0 ? 0 : set.getEntryForIndex(count - 1).getX() + 1, value), 0);

            notifyDataSetChanged();
            invalidate();
        }
    }

    public void removeValue(int index) {
        if (index >= 0) {
            LineData data   = getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);

                if (set == null) {
                    set  = createDataSet();
                    data.addDataSet(set);
                }

                if (set != null) {
                    // The int widens to the removeEntry overload that takes an x value. The
                    // library finds the entry by x and picks the closest one, not the entry at
                    // that list position once earlier entries have gone.
                    data.removeEntry(index, 0);
                    if (index == 0) {
                        // Removing x 0 replaces the whole LineData with an empty one, so every
                        // other entry goes too and addValue restarts at x 0.
                        setData(createData());
                    }

                    notifyDataSetChanged();
                    invalidate();
                }
            }
        }
    }
}
