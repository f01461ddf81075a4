// Stand-in for MPAndroidChart's YAxis: a vertical axis; a range the data decides gets 10% more
// at each end.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public YAxis() {
        space = 0.1f;
    }

    /**
     * Takes the colour of a zero line, which this stand-in does not draw.
     */
    public void setZeroLineColor(int color) {
    }
}
