// Stand-in for WaveLoadingView: a circle filled with a wave up to the progress level, with a
// centre title.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a static circle filled by a sine-shaped wave up to the progress percentage, with an
 * optional centred title; unlike the library view, this stub never animates the wave and does not
 * read the library's own XML attributes.
 */
public class WaveLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int progress;
    private String title;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fill level in percent, 0 to 100.
     */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCenterTitle(String title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 2;
        if (r <= 0) {
            return;
        }
        canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(circle);
        float level = cy + r - 2 * r * progress / 100f;
        float amplitude = r * 0.06f;
        wave.rewind();
        wave.moveTo(cx - r, level);
        for (int x = 0; x <= 2 * r; x += 4) {
            wave.lineTo(cx - r + x, level + amplitude * (float) Math.sin(x / r * 2 * Math.PI));
        }
        wave.lineTo(cx + r, cy + r);
        wave.lineTo(cx - r, cy + r);
        wave.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(128, 196, 255));
        canvas.drawPath(wave, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.rgb(64, 150, 230));
        canvas.drawCircle(cx, cy, r, paint);
        if (title != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(r / 2.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
