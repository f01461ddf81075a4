/*
 * Row layout that drives a tooltip while it is pressed. Each row builds one TourTooltip from its
 * activity, itself, and the title and subtitle read from XML. A press schedules the tooltip's
 * positioning at the touch point after 220 ms on the main thread. Lifting or cancelling the touch
 * removes that pending task and dismisses the tooltip.
 */
package net.pellara.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.pellara.demo.R;
import net.pellara.permissions.TourTooltip;

public class Row extends LinearLayout {
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable pendingPress;

    public String title;
    public String subtitle;

    public Row(Context context) {
        super(context);
        initialize();
    }

    public Row(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Title and subtitle must be read before initialize, because the tooltip is built with
        // their values; the other constructors leave both null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Row, 0, 0);
        try {
            title = ta.getString(0);
            subtitle = ta.getString(1);
        } finally {
            ta.recycle();
        }
        initialize();
    }

    public Row(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
        setupTouchListener();
    }

    private void setupTouchListener(){
        final TourTooltip tooltip = new TourTooltip(getActivity(), this, title, subtitle);
        this.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // the event is recycled after dispatch, so keep the coordinates now
                        final float x = event.getX();
                        final float y = event.getY();
                        pendingPress = new Runnable() {
                            @Override
                            public void run() {
                                tooltip.setPosition(x, y);
                            }
                        };
                        // 10 * 22 = 220 ms, so a touch lifted sooner never positions the tooltip.
                        handler.postDelayed(pendingPress, 10 * 22);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Null only before the first press; afterwards it holds the most recent
                        // task.
                        if (pendingPress  != null) {
                            handler.removeCallbacks(pendingPress);
                        }
                        tooltip.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (pendingPress  != null) {
                            handler.removeCallbacks(pendingPress);
                        }
                        tooltip.dismiss();
                        break;
                }
                // Consuming every event keeps the later up and cancel events coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null when the chain
     * holds none.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
