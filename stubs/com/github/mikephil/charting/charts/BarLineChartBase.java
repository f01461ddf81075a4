// Stand-in for MPAndroidChart's BarLineChartBase: a chart with an x axis and two y axes that
// maps entry values into its content area, draws the axes, grid, labels and limit lines, and
// reports the entry nearest to a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private static final int LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /** The area the data is drawn in. */
    protected final RectF content = new RectF();
    private float[] offsets;
    private int maxVisibleCount = 100;
    private boolean drawGridBackground = true;
    private OnChartValueSelectedListener listener;
    private float downX;
    private float downY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Values are written beside the entries only while there are fewer entries than this.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    /**
     * Fixes the margins (in pixels) around the content area instead of making room for labels.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
    }

    /**
     * Whether the content area gets a light grey background.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing: this stand-in neither zooms nor drags.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Does nothing: this stand-in neither zooms nor drags.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * Does nothing: this stand-in neither zooms nor drags.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Does nothing: this stand-in neither zooms nor drags.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Does nothing: this stand-in draws no border.
     */
    public void setBorderColor(int color) {
    }

    /**
     * Sets the axis ranges from the data.
     */
    @Override
    public void notifyDataSetChanged() {
        T data = getData();
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0f;
            xMax = yMax = 1f;
        }
        if (yFromZero()) {
            yMin = Math.min(yMin, 0f);
            yMax = Math.max(yMax, 0f);
        }
        xAxis.calculate(xMin - xPadding(), xMax + xPadding());
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    /**
     * The room beside the first and last x value, in x units.
     */
    protected float xPadding() {
        return 0f;
    }

    /**
     * Whether the y range must take in 0.
     */
    protected boolean yFromZero() {
        return false;
    }

    /**
     * The horizontal pixel of x value {@code x}.
     */
    protected float px(float x) {
        return content.left + (x - xAxis.getAxisMinimum())
                / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    /**
     * The vertical pixel of y value {@code y} on the left axis.
     */
    protected float py(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum())
                / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        paint.setStrokeWidth(density);
        paint.setTextSize(10 * density);
        if (offsets != null) {
            content.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
        } else {
            float labelHeight = xAxis.isEnabled() ? 16 * density : 0;
            content.set(labelRoom(axisLeft), 10 * density + (xBottom ? 0 : labelHeight),
                    getWidth() - labelRoom(axisRight), getHeight() - 10 * density - (xBottom ? labelHeight : 0));
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        if (xAxis.isEnabled()) {
            float edge = xBottom ? content.bottom : content.top;
            for (int i = 0; i <= LABELS; i++) {
                float value = labelValue(xAxis, i);
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px(value), content.top, px(value), content.bottom, paint);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == LABELS ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xAxis.getFormattedLabel(value), px(value),
                        xBottom ? edge + 13 * density : edge - 4 * density, paint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, -4 * density);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, 4 * density);

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        for (LimitLine line : xAxis.getLimitLines()) {
            setLimitLinePaint(line);
            canvas.drawLine(px(line.getLimit()), content.top, px(line.getLimit()), content.bottom, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), px(line.getLimit()) + 3 * density, content.top + paint.getTextSize(), paint);
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            setLimitLinePaint(line);
            canvas.drawLine(content.left, py(line.getLimit()), content.right, py(line.getLimit()), paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), content.right - 3 * density, py(line.getLimit()) - 3 * density, paint);
        }
        T data = getData();
        if (data.isDrawValuesEnabled() && data.getEntryCount() < maxVisibleCount) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    drawValue(canvas, e.getY(), px(e.getX()), py(e.getY()) - 5 * density);
                }
            }
        }
        canvas.restore();
    }

    /**
     * The margin beside the content area that the labels of {@code axis} need.
     */
    private float labelRoom(YAxis axis) {
        if (!axis.isEnabled()) {
            return 10 * density;
        }
        float width = 0;
        for (int i = 0; i <= LABELS; i++) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(labelValue(axis, i))));
        }
        return width + 8 * density;
    }

    private static float labelValue(AxisBase axis, int i) {
        return axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / LABELS;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float edge, Paint.Align align, float labelOffset) {
        if (!axis.isEnabled()) {
            return;
        }
        for (int i = 0; i <= LABELS; i++) {
            float value = labelValue(axis, i);
            float y = content.bottom - content.height() * i / LABELS;
            paint.setColor(axis.getGridColor());
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            canvas.drawText(axis.getFormattedLabel(value), edge + labelOffset, y + 4 * density, paint);
        }
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(edge, content.top, edge, content.bottom, paint);
    }

    private void setLimitLinePaint(LimitLine line) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(line.getLineWidth() * density);
        paint.setTextSize(line.getTextSize() * density);
    }

    /**
     * Draws the data sets into the content area.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * A tap (a touch that ends where it began) selects the entry nearest to it along x and tells
     * the listener, while the data lets entries be selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        T data = getData();
        if (listener == null || data == null || !data.isHighlightEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            Entry nearest = null;
            int nearestSet = -1;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) {
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            if (nearest != null) {
                listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
