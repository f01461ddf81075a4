/*
 * Progress bar whose progress drawable is picked by an integer mode, set from the
 * ProgressBarGradient styleable attribute in XML or later through setMode.
 */
package net.pellara.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import net.pellara.demo.R;

public class ProgressBarGradient extends ProgressBar{

    public ProgressBarGradient(Context context) {
        super(context);
    }

    public ProgressBarGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the attribute. Index 0 with default 0 means no drawable
        // change when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarGradient, 0, 0);
        try {
            int mode = ta.getInt(0, 0);
            setMode(mode);
        } finally {
            ta.recycle();
        }
    }

    public ProgressBarGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Mode 1, 2 or 3 picks the condition, energy or stress drawable; any other value keeps the
     * current one.
     */
    public void setMode(int mode){
        if (mode == 1) {
            setProgressDrawable(getContext().getResources().getDrawable(
                    R.drawable.bar_condition));
        }
        if (mode == 2) {
            setProgressDrawable(getContext().getResources().getDrawable(
                    R.drawable.bar_energy));
        }
        if (mode == 3) {
            setProgressDrawable(getContext().getResources().getDrawable(
                    R.drawable.bar_stress));
        }
    }
}
