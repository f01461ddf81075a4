/*
 * Draws ripple circles driven by one ValueAnimator at a time. Each start cancels the running
 * animator first; its update listener stores the animated value in progress and invalidates, and
 * onDraw paints the chosen number of circles from that shared progress. Dropping the animator
 * reference is what blanks the view, since onDraw draws only while an animator exists.
 */
package net.pellara.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.pellara.demo.R;

/**
 * Circles that grow from the centre and fade out. The idle ripple is three staggered circles that
 * repeat until stopped; the session ripple is one quick circle per call, one for each beat.
 */
public class RippleBackground extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private int circles;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void startRippleAnimation() {
        start(3, 3000, ValueAnimator.INFINITE);
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    public void startSessionAnimation() {
        start(1, 800, 0);
    }

    private void start(int count, long duration, int repeat) {
        // Cancelling first keeps a single animator, so a beat that arrives mid-ripple restarts the
        // circle from zero rather than adding a second one.
        stopRippleAnimation();
        circles = count;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // INFINITE repeats the idle ripple until stopped; 0 runs the session ripple once.
        animator.setRepeatCount(repeat);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would otherwise keep invalidating a view that is no longer shown.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After a stop there is no animator, so the invalidate in stopRippleAnimation redraws the
        // view empty.
        if (animator == null) {
            return;
        }
        // Half the shorter side keeps the largest circle inside the view: a 400 by 300 view gives
        // 150.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < circles; i++) {
            // Each circle runs the same cycle, shifted by an equal share of it.
            float phase = (progress + (float) i / circles) % 1f;
            // With three circles at progress 0.5 the phases are 0.5, 0.833 and 0.167, giving
            // alphas 127, 42 and 212, so the widest circle is the faintest.
            paint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
    }
}
