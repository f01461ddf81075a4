// Stand-in for MPAndroidChart's LineChart: draws each line data set as a straight or curved line,
// with its fill under it and circles on its entries when the set asks for them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Traces each non-empty line data set as a path, straight or cubic, then paints its fill, its
 * stroke and its entry circles in that order.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineData data = getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            line.moveTo(px(set.getEntryForIndex(0).getX()), py(set.getEntryForIndex(0).getY()));
            for (int j = 1; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points follow the slope through the neighbouring entries.
                    Entry before = set.getEntryForIndex(Math.max(j - 2, 0));
                    Entry previous = set.getEntryForIndex(j - 1);
                    Entry next = set.getEntryForIndex(Math.min(j + 1, count - 1));
                    float k = set.getCubicIntensity();
                    line.cubicTo(px(previous.getX()) + (px(e.getX()) - px(before.getX())) * k,
                            py(previous.getY()) + (py(e.getY()) - py(before.getY())) * k,
                            px(e.getX()) - (px(next.getX()) - px(previous.getX())) * k,
                            py(e.getY()) - (py(next.getY()) - py(previous.getY())) * k,
                            px(e.getX()), py(e.getY()));
                } else {
                    line.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill closes down to the bottom of the content area, where MPAndroidChart
                // closes it at the line its fill formatter gives.
                fill.lineTo(px(set.getEntryForIndex(count - 1).getX()), content.bottom);
                fill.lineTo(px(set.getEntryForIndex(0).getX()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            if (set.getLineWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getLineWidth() * density);
                paint.setColor(set.getColor(0));
                canvas.drawPath(line, paint);
            }
            if (set.isDrawCirclesEnabled() && set.getCircleRadius() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (int j = 0; j < count; j++) {
                    Entry e = set.getEntryForIndex(j);
                    // Circles are drawn solid, with no hole, unlike MPAndroidChart, which by
                    // default cuts a hole in each circle.
                    canvas.drawCircle(px(e.getX()), py(e.getY()), set.getCircleRadius() * density, paint);
                }
            }
        }
    }
}
