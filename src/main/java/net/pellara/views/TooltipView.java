/*
 * Floating box assembled only through its builder, whose values the private constructor copies
 * once. moveTo does the showing: on its first call it adds the box to the activity's content
 * frame, then on every call it measures the box and places it by the anchor point. hide takes it
 * out again and tells the listener. While shown, it claims each touch it receives and passes it to
 * the listener with whether it lies within its bounds. The listener is called without a null
 * check, so the builder must be given one before the tooltip is hidden or touched.
 */
package net.pellara.views;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small box with a title and a text, shown over the activity's content next to a point of its
 * anchor view.
 */
public class TooltipView extends LinearLayout {
    private final Activity activity;
    private final View anchor;
    private final TooltipListener listener;

    private TooltipView(TooltipBuilder builder) {
        super(builder.activity);
        activity = builder.activity;
        anchor = builder.anchor;
        listener = builder.listener;
        setOrientation(VERTICAL);
        // 8 dp in pixels: at density 2.0 the padding is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // The builder is handed a colour resource id.
        setBackgroundColor(ContextCompat.getColor(activity, builder.backgroundColor));
        // The title sits above the text because the layout is vertical.
        addView(label(builder.title, builder.titleSize, builder.titleColor));
        addView(label(builder.text, builder.textSize, builder.textColor));
    }

    private TextView label(String text, float size, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        // The one-argument setTextSize reads the size in sp.
        view.setTextSize(size);
        // A colour value here, unlike the background's resource id.
        view.setTextColor(color);
        return view;
    }

    /**
     * Shows the tooltip above the point (x, y) of the anchor, or below it when there is no room
     * above, kept inside the content area.
     */
    public void moveTo(float x, float y) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first call adds the view; later calls just move it, and a call after hide adds
        // it back.
        if (getParent() == null) {
            content.addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // Measuring here gives the size the placement below needs before any layout pass has run;
        // the width is capped at the content's.
        measure(MeasureSpec.makeMeasureSpec(content.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        content.getLocationInWindow(contentPos);
        // The window positions turn the anchor-relative point into content coordinates: anchor at
        // (100, 300), content at (0, 80) and point (20, 10) give (120, 230).
        float pointX = anchorPos[0] - contentPos[0] + x;
        float pointY = anchorPos[1] - contentPos[1] + y;
        // Centred on the point, then clamped to the content: with content 1000 wide and a box 300
        // wide, pointX 950 gives left 700 and pointX 50 gives left 0.
        float left = Math.max(0, Math.min(pointX - getMeasuredWidth() / 2f, content.getWidth() - getMeasuredWidth()));
        float top = pointY - getMeasuredHeight();
        // For a box 100 high, pointY 230 puts its top at 130; pointY 60 would give -40, so the box
        // drops below the point with its top at 60. The bottom is not clamped.
        if (top < 0) {
            top = pointY;
        }
        setX(left);
        setY(top);
    }

    /**
     * Removes the tooltip if it is shown.
     */
    public void hide() {
        // Checking the parent makes a second hide do nothing, so onDismiss fires once per removal.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            listener.onDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Event coordinates are relative to this view, so this is a plain bounds test.
        boolean inside = event.getX() >= 0 && event.getY() >= 0
                && event.getX() < getWidth() && event.getY() < getHeight();
        listener.onTouch(event, inside);
        // Returning true claims the gesture, so later moves and the lift come here even after they
        // leave the box, which is when inside is false.
        return true;
    }

    public interface TooltipListener {
        void onTouch(MotionEvent motionEvent, boolean insideView);

        void onDismiss();
    }

    /**
     * Fields left unset stay null or 0 and are passed on as they are.
     */
    public static class TooltipBuilder {
        private final Activity activity;
        private View anchor;
        private String title;
        private String text;
        private int backgroundColor;
        private float titleSize;
        private float textSize;
        private int titleColor;
        private int textColor;
        private TooltipListener listener;

        public TooltipBuilder(Activity activity) {
            this.activity = activity;
        }

        public TooltipBuilder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public TooltipBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TooltipBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Takes a colour resource id.
         */
        public TooltipBuilder setBackgroundColor(int colorRes) {
            this.backgroundColor = colorRes;
            return this;
        }

        public TooltipBuilder setTitleSize(float size) {
            this.titleSize = size;
            return this;
        }

        public TooltipBuilder setTextSize(float size) {
            this.textSize = size;
            return this;
        }

        public TooltipBuilder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public TooltipBuilder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public TooltipBuilder setListener(TooltipListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new tooltip that is not yet shown; it appears at its first moveTo.
         */
        public TooltipView build() {
            return new TooltipView(this);
        }
    }
}
