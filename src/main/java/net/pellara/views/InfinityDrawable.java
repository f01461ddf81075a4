/*
 * Draws an animated mark made of three straight strokes. Each stroke's two ends slide along their
 * own curved tracks as progress goes from 0 to 1. The constructor builds every track from two
 * Paths whose coordinates are in thirds of a dp, scales them by density, and wraps each pair in a
 * PathSampler. Two samplers make one Segment. setProgress stores the shared progress and
 * invalidates, and draw() asks the top, middle and bottom segments in turn to place their ends and
 * draw a line. The segments write through shared scratch fields (startPoint, endPoint, dx, dy,
 * length, the ratios), so each one must finish before the next starts, as draw() does. setMirrored
 * flips the drawing vertically about its centre.
 */
package net.pellara.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class InfinityDrawable extends Drawable {
    private final Rect bounds;
    private final Paint paint;
    private Segment bottomLoop;
    private Segment middleLoop;
    private Segment topLoop;
    /**
     * Scratch buffers reused by every segment: getPosTan fills them, and adjustEndpoints may then
     * pull them inward.
     */
    private final float[] startPoint = { 0.0F, 0.0F };
    private final float[] endPoint = { 0.0F, 0.0F };
    /**
     * dx, dy, length, startRatio and endRatio hold intermediate values for adjustEndpoints only.
     */
    private float dx;
    private float dy;
    private float length;
    private float startRatio;
    private float endRatio;
    private float progress;
    private boolean mirrored;
    private final boolean roundCap;
    /**
     * Half the stroke width, which is how far a round cap reaches past each end of a line.
     */
    private final float capRadius;

    /**
     * Coordinates are in thirds of a dp, so the scale is density / 3; at density 2, x = 60 becomes
     * 40 px, and at density 3 the matrix step is skipped because the factor would be 1.
     */
    private static void scalePath(Path path, float scale) {
        if (scale != 3.0) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale / 3.0F, scale / 3.0F, 0.0F, 0.0F);
            path.transform(scaleMatrix);
        }
    }

    public InfinityDrawable(Resources resources) {
        this(resources, false);
    }

    public InfinityDrawable(Resources resources, boolean round) {
        this.roundCap = round;

        float density = resources.getDisplayMetrics().density;
        // Stroke is 2 dp, so capRadius is 1 dp.
        float strokeWidth = 2.0F * density;
        this.capRadius = strokeWidth / 2.0F;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        this.paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        // Truncated to whole pixels; 23.5 dp is 47 px at density 2 and 35 px (from 35.25) at
        // density 1.5.
        int size = (int) (23.5F * density);
        this.bounds = new Rect(0, 0, size, size);

        // infinity sign like loop path
        Path topLoopArc = new Path();
        topLoopArc.moveTo(5.042F, 20.0F);
        // Relative to (5.042, 20), this ends at (60.532, 17.235), which is where topLoopTail
        // starts, so arc and tail form one continuous track.
        topLoopArc.rCubicTo(8.125F, -16.317F, 39.753F, -27.851F, 55.49F, -2.765F);

        Path topLoopTail = new Path();
        topLoopTail.moveTo(60.531F, 17.235F);
        topLoopTail.rCubicTo(11.301F, 18.015F, -3.699F, 46.083F, -23.725F, 43.456F);
        InfinityDrawable.scalePath(topLoopArc, density);
        InfinityDrawable.scalePath(topLoopTail, density);
        // The sampler walks the arc for progress 0 to 0.5 and the tail for 0.5 to 1.
        PathSampler topLoopLeftSampler = new PathSampler(topLoopArc, topLoopTail);

        Path topLoopArc2 = new Path();
        topLoopArc2.moveTo(64.959F, 20.0F);
        topLoopArc2.rCubicTo(4.457F, 16.75F, 1.512F, 37.982F, -22.557F, 42.699F);

        Path topLoopTail2 = new Path();
        topLoopTail2.moveTo(42.402F, 62.699F);
        topLoopTail2.cubicTo(18.333F, 67.418F, 8.807F, 45.646F, 8.807F, 32.823F);
        InfinityDrawable.scalePath(topLoopArc2, density);
        InfinityDrawable.scalePath(topLoopTail2, density);
        PathSampler topLoopRightSampler = new PathSampler(topLoopArc2, topLoopTail2);

        // The top stroke runs from the point on the first sampler to the point on the second at
        // the same progress.
        this.topLoop = new Segment(topLoopLeftSampler, topLoopRightSampler);

        // infinity sign like loop path
        Path middleLoopArc = new Path();
        middleLoopArc.moveTo(5.042F, 35.0F);
        middleLoopArc.cubicTo(5.042F, 20.333F, 18.625F, 6.791F, 35.0F, 6.791F);

        Path middleLoopTail = new Path();
        middleLoopTail.moveTo(35.0F, 6.791F);
        middleLoopTail.rCubicTo(16.083F, 0.0F, 26.853F, 16.702F, 26.853F, 28.209F);
        InfinityDrawable.scalePath(middleLoopArc, density);
        InfinityDrawable.scalePath(middleLoopTail, density);
        PathSampler middleLoopLeftSampler = new PathSampler(middleLoopArc, middleLoopTail);

        Path middleLoopArc2 = new Path();
        middleLoopArc2.moveTo(64.959F, 35.0F);
        middleLoopArc2.rCubicTo(0.0F, 10.926F, -8.709F, 26.416F, -29.958F, 26.416F);

        Path middleLoopTail2 = new Path();
        middleLoopTail2.moveTo(35.0F, 61.416F);
        middleLoopTail2.rCubicTo(-7.5F, 0.0F, -23.946F, -8.211F, -23.946F, -26.416F);
        InfinityDrawable.scalePath(middleLoopArc2, density);
        InfinityDrawable.scalePath(middleLoopTail2, density);
        PathSampler middleLoopRightSampler = new PathSampler(middleLoopArc2, middleLoopTail2);

        // The middle stroke is built the same way; its arc ends exactly where its tail begins, at
        // (35, 6.791).
        this.middleLoop = new Segment(middleLoopLeftSampler, middleLoopRightSampler);

        // infinity sign like loop path
        Path bottomLoopArc = new Path();
        bottomLoopArc.moveTo(5.042F, 50.0F);
        bottomLoopArc.cubicTo(2.5F, 43.312F, 0.013F, 26.546F, 9.475F, 17.346F);

        Path bottomLoopTail = new Path();
        bottomLoopTail.moveTo(9.475F, 17.346F);
        bottomLoopTail.rCubicTo(9.462F, -9.2F, 24.188F, -10.353F, 27.326F, -8.245F);
        InfinityDrawable.scalePath(bottomLoopArc, density);
        InfinityDrawable.scalePath(bottomLoopTail, density);
        PathSampler bottomLoopLeftSampler = new PathSampler(bottomLoopArc, bottomLoopTail);

        Path bottomLoopArc2 = new Path();
        bottomLoopArc2.moveTo(64.959F, 50.0F);
        bottomLoopArc2.rCubicTo(-7.021F, 10.08F, -20.584F, 19.699F, -37.361F, 12.74F);

        Path bottomLoopTail2 = new Path();
        bottomLoopTail2.moveTo(27.598F, 62.699F);
        bottomLoopTail2.rCubicTo(-15.723F, -6.521F, -18.8F, -23.543F, -18.8F, -25.642F);
        InfinityDrawable.scalePath(bottomLoopArc2, density);
        InfinityDrawable.scalePath(bottomLoopTail2, density);
        PathSampler bottomLoopRightSampler = new PathSampler(bottomLoopArc2, bottomLoopTail2);

        // The bottom stroke is built in the same way, from the bottom arc and tail pairs.
        this.bottomLoop = new Segment(bottomLoopLeftSampler, bottomLoopRightSampler);
    }

    public void setProgress(float value) {
        // 0 and 1 are accepted; anything outside throws and leaves the previous progress
        // unchanged.
        if (value > 1.0F || value < 0.0F) {
            throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        } else {
            this.progress = value;
            this.invalidateSelf();
        }
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        this.invalidateSelf();
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        this.invalidateSelf();
    }

    public void draw(Canvas canvas) {
        if (this.mirrored) {
            canvas.save();
            // Flips y about the horizontal line through the intrinsic centre; the division is
            // integer, so for a 47 px size the centre is 23. save() here is matched by restore()
            // below only when mirrored.
            canvas.scale(1.0F, -1.0F, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }

        // Order matters only because all segments share the scratch point buffers; each segment
        // fills them before reading.
        this.topLoop.drawSegment(canvas);
        this.middleLoop.drawSegment(canvas);
        this.bottomLoop.drawSegment(canvas);
        if (this.mirrored) {
            canvas.restore();
        }

    }

    public int getIntrinsicHeight() {
        return this.bounds.height();
    }

    public int getIntrinsicWidth() {
        return this.bounds.width();
    }

    public int getOpacity() {
        // Only strokes are painted, leaving the rest transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int value) {
        this.paint.setAlpha(value);
        this.invalidateSelf();
    }

    public void setColorFilter(ColorFilter value) {
        this.paint.setColorFilter(value);
        this.invalidateSelf();
    }

    /**
     * Inner class so it can read progress, paint and the scratch fields of the enclosing drawable.
     */
    private class Segment {
        private final PathSampler startPath;
        private final PathSampler endPath;

        private Segment(PathSampler start, PathSampler end) {
            this.startPath = start;
            this.endPath = end;
        }

        /**
         * Moves both ends toward each other by capRadius along the line, so round caps end where
         * the unadjusted line would. Example: start (0,0), end (10,0), capRadius 2 gives length
         * 10, startRatio 0.8 and endRatio 0.2. Start becomes 10 − 8 = 2 and end becomes 10 − 2 =
         * 8, and the caps then reach 0 and 10.
         */
        private void adjustEndpoints() {
            InfinityDrawable.this.dx = InfinityDrawable.this.endPoint[0] - InfinityDrawable.this.startPoint[0];
            InfinityDrawable.this.dy = InfinityDrawable.this.endPoint[1] - InfinityDrawable.this.startPoint[1];
            InfinityDrawable.this.length = (float)Math.sqrt(InfinityDrawable.this.dx * InfinityDrawable.this.dx + InfinityDrawable.this.dy * InfinityDrawable.this.dy);
            InfinityDrawable.this.startRatio = (InfinityDrawable.this.length - InfinityDrawable.this.capRadius) / InfinityDrawable.this.length;
            InfinityDrawable.this.endRatio = InfinityDrawable.this.capRadius / InfinityDrawable.this.length;
            // Both new points are computed from the old endPoint, so startPoint must be updated
            // before endPoint is overwritten.
            InfinityDrawable.this.startPoint[0] = InfinityDrawable.this.endPoint[0] - InfinityDrawable.this.dx * InfinityDrawable.this.startRatio;
            InfinityDrawable.this.startPoint[1] = InfinityDrawable.this.endPoint[1] - InfinityDrawable.this.dy * InfinityDrawable.this.startRatio;
            InfinityDrawable.this.endPoint[0] = InfinityDrawable.this.endPoint[0] - InfinityDrawable.this.dx * InfinityDrawable.this.endRatio;
            InfinityDrawable.this.endPoint[1] = InfinityDrawable.this.endPoint[1] - InfinityDrawable.this.dy * InfinityDrawable.this.endRatio;
        }

        private void drawSegment(Canvas canvas) {
            // Both ends are sampled at the same progress, so the stroke moves as one piece.
            this.startPath.getPosition(InfinityDrawable.this.progress, InfinityDrawable.this.startPoint);
            this.endPath.getPosition(InfinityDrawable.this.progress, InfinityDrawable.this.endPoint);
            // Butt caps do not reach past the ends, so the ends are moved only in round-cap mode.
            if (InfinityDrawable.this.roundCap) {
                this.adjustEndpoints();
            }

            canvas.drawLine(InfinityDrawable.this.startPoint[0], InfinityDrawable.this.startPoint[1], InfinityDrawable.this.endPoint[0], InfinityDrawable.this.endPoint[1], InfinityDrawable.this.paint);
        }
    }

    /**
     * Treats two paths as one track of two equal progress halves, whatever their lengths.
     */
    private static class PathSampler {
        private final PathMeasure firstMeasure;
        private final PathMeasure secondMeasure;
        private final float firstLength;
        private final float secondLength;

        private PathSampler(Path arc, Path tail) {
            this.firstMeasure = new PathMeasure(arc, false);
            this.secondMeasure = new PathMeasure(tail, false);
            // Lengths are measured once here; the paths are not re-measured later.
            this.firstLength = this.firstMeasure.getLength();
            this.secondLength = this.secondMeasure.getLength();
        }

        /**
         * progress 0.25 maps to half the arc's length, 0.5 to the arc's end, and 0.75 to half the
         * tail's length; the tangent is not requested, so only position[0] and position[1] are
         * written.
         */
        private void getPosition(float progress, float[] position) {
            if (progress <= 0.5F) {
                this.firstMeasure.getPosTan(progress * 2.0F * this.firstLength, position, null);
            } else {
                this.secondMeasure.getPosTan((progress - 0.5F) * 2.0F * this.secondLength, position, null);
            }

        }
    }
}
