// Stand-in for MPAndroidChart's AxisBase: an axis's colours, range, label formatter and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private final DecimalFormat defaultFormat = new DecimalFormat("0.##");
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private float customMin = Float.NaN;
    private float customMax = Float.NaN;
    private float minimum;
    private float maximum = 1f;
    private IAxisValueFormatter formatter;
    /** Share of the range added beyond data-decided ends. */
    protected float space;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Fixes the top of the axis instead of taking the data's maximum.
     */
    public void setAxisMaxValue(float max) {
        customMax = max;
    }

    /**
     * Fixes the bottom of the axis instead of taking the data's minimum.
     */
    public void setAxisMinValue(float min) {
        customMin = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * The label of {@code value}: from the formatter, else the value with up to two decimals.
     */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : defaultFormat.format(value);
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /**
     * Sets the axis range from the data's range, keeping the fixed ends; an end at 0 gets no
     * space.
     */
    public void calculate(float dataMin, float dataMax) {
        float range = dataMax - dataMin;
        minimum = Float.isNaN(customMin) ? dataMin - (dataMin == 0 ? 0 : range * space) : customMin;
        maximum = Float.isNaN(customMax) ? dataMax + (dataMax == 0 ? 0 : range * space) : customMax;
        if (maximum <= minimum) {
            maximum = minimum + 1f;
        }
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }
}
