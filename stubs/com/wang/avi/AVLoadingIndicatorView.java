// Stand-in for AVLoadingIndicatorView: a view that draws and animates an Indicator (by default
// three pulsing dots) in the theme's accent colour.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class AVLoadingIndicatorView extends View {

    private Indicator indicator;
    private final int color;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        // The indicatorColor attribute is never read, and in this stub the colour comes from the
        // theme's colorAccent or falls back to gray, unlike the library, which reads
        // indicatorColor from attrs and defaults to white.
        color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.GRAY;
        setIndicator(new DotsIndicator());
    }

    /**
     * Shows the view (and so starts its animation).
     */
    public void smoothToShow() {
        // This stub only makes the view visible, unlike the library, which also starts a fade-in
        // animation before doing so.
        setVisibility(VISIBLE);
    }

    /**
     * Draws and animates {@code d} instead of the indicator shown so far.
     */
    public void setIndicator(Indicator d) {
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = d;
        d.setColor(color);
        d.setCallback(this);
        d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            d.start();
        }
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (indicator != null) {
            if (visibility == VISIBLE && isAttachedToWindow()) {
                indicator.start();
            } else {
                indicator.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            indicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas);
    }

    /**
     * Three dots in a row, each growing and shrinking in turn.
     */
    private static class DotsIndicator extends Indicator {

        private final float[] scales = {1, 1, 1};

        @Override
        public void draw(Canvas canvas, Paint paint) {
            float radius = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.8f;
            for (int i = 0; i < 3; i++) {
                canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius * scales[i], paint);
            }
        }

        @Override
        public ArrayList<ValueAnimator> onCreateAnimators() {
            ArrayList<ValueAnimator> animators = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                final int index = i;
                ValueAnimator scale = ValueAnimator.ofFloat(1f, 0.3f, 1f);
                scale.setDuration(750);
                scale.setRepeatCount(ValueAnimator.INFINITE);
                scale.setStartDelay(120 * i);
                addUpdateListener(scale, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scales[index] = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                animators.add(scale);
            }
            return animators;
        }
    }
}
