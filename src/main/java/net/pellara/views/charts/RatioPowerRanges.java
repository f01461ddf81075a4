/*
 * Shows a donut pie chart whose slices are added one at a time through addEntry into a single data
 * set, colored in turn from three fixed colors. setupChart styles the hole, rotation and
 * animation, then installs data that already holds that empty data set. clear replaces it with a
 * fresh one rather than leaving the chart without data.
 */
package net.pellara.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;

import net.pellara.demo.R;

/**
 * Class for HRV (Heart Rate Variability) ratio
 */
public class RatioPowerRanges extends PieChart {
    Context context;

    //region constructor and setup
    public RatioPowerRanges(Context context) {
        super(context);
        this.context = context;
        setupChart();
    }

    public RatioPowerRanges(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor preview, setup is skipped; the one-argument constructor always runs
        // it.
        if (isInEditMode()) {
            return;
        }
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

        setDragDecelerationFrictionCoef(0.95f);

        setDrawHoleEnabled(true);
        setTransparentCircleColor(Color.BLACK);
        // The hole covers 58 percent of the radius and the translucent circle reaches 61 percent,
        // so a thin ring shows around the hole.
        setHoleRadius(58f);
        setTransparentCircleRadius(61f);

        setDrawCenterText(true);

        setRotationAngle(0);
        setRotationEnabled(true);

        animateY(1500, Easing.EasingOption.EaseInOutQuad);

        // These legend settings only take effect if the legend is enabled, since it is turned off
        // above.
        Legend legend = getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        // create data
        PieData data = createPieData();
        setData(data);

    }

    //endregion

    //region add & clear methods
    private PieData createPieData() {
        // Unlike the line charts, the data set is created up front, so addEntry normally finds it
        // at index 0.
        PieData data = new PieData(createDataSet());
        data.setValueTextSize(9f);
        data.setDrawValues(true);
        setData(data);
        return data;
    }

    private IPieDataSet createDataSet() {
        PieDataSet set = new PieDataSet(null, "DataSet 1");

        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#8dc4fc"));
        colors.add(Color.parseColor("#ffd08c"));
        colors.add(Color.parseColor("#c0ff8c"));

        // Slices take these colors in order and wrap around, so a fourth slice reuses the first
        // color.
        set.setColors(colors);

        return set;
    }

    public void addEntry(int percent, float label) {
        PieData data = getData();

        if (data != null) {
            IPieDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            // The percent becomes the slice value, while label is boxed and stored as the entry's
            // data object, not as slice text.
            data.addEntry(new PieEntry(percent, Float.valueOf(label)), 0);
            notifyDataSetChanged();
            invalidate();
        }
    }

    @Override
    public void clear() {
        // Overrides the library clear, which drops the data, so the chart keeps an empty data set
        // and later addEntry calls still add slices.
        createPieData();
        invalidate();
    }
    //endregion
}
