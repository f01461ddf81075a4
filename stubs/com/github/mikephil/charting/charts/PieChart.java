// Stand-in for MPAndroidChart's PieChart: draws the entries of its data set as slices in the data
// set's colours, with a hole and a see-through ring around it when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * In percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * In percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /**
     * The angle in degrees, clockwise from 3 o'clock, where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Does nothing: this stand-in does not turn with the finger.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Does nothing: this stand-in does not turn with the finger.
     */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /**
     * Does nothing: this stand-in has no centre text.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieData data = getData();
        PieDataSet set = (PieDataSet) data.getDataSetByIndex(0);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float sum = 0;
        for (int j = 0; j < set.getEntryCount(); j++) {
            sum += set.getEntryForIndex(j).getY();
        }
        if (sum <= 0) {
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = set.getEntryForIndex(j).getY() / sum * 360f;
            paint.setColor(set.getColor(j));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (data.isDrawValuesEnabled()) {
            float textRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.6f;
            angle = rotationAngle;
            for (int j = 0; j < set.getEntryCount(); j++) {
                float value = set.getEntryForIndex(j).getY();
                double middle = Math.toRadians(angle + value / sum * 180f);
                drawValue(canvas, value, cx + textRadius * (float) Math.cos(middle),
                        cy + textRadius * (float) Math.sin(middle) + data.getValueTextSize() * density / 3);
                angle += value / sum * 360f;
            }
        }
    }
}
