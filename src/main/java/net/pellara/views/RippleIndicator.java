/*
 * Draws three concentric circles that grow from the centre while fading out, looping without end,
 * as an indicator for the AVLoadingIndicator library. onCreateAnimators makes a scale animator (0
 * to 1) and an alpha animator (255 to 0) for each ripple, each lasting 2500 ms and staggered by
 * start delays. Their update listeners write into scales and alphas and request a redraw, and draw
 * reads those arrays.
 */
package net.pellara.views;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class RippleIndicator extends Indicator {

    /**
     * Starting values until the animators first update: full size and fully opaque.
     */
    float [] scales = new float[]{1, 1, 1};

    int [] alphas = new int[]{255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // At scale 1 each circle stays 4 px inside half the width.
        float radius = getWidth() / 2 - 4.0F;
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(alphas[i]);
            // Saved and restored around each ripple, so ripple i is drawn at scales[i] alone.
            canvas.save();
            canvas.scale(scales[i], scales[i], (getWidth() / 2 ), (getHeight() / 2));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // The ripples start 0, 300 and 500 ms apart; with equal 2500 ms durations and infinite
        // repeats, those offsets carry through every cycle.
        final int [] delays = new int[]{0, 300, 500};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.setDuration(2500);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.setStartDelay(delays[i]);

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.setDuration(2500);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.setStartDelay(delays[i]);
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

}
