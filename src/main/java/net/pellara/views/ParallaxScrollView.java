/*
 * Scroll view that moves the first child of its content view at a fraction of the scroll to give a
 * parallax effect. addView picks that child, and onScrollChanged shifts it by 0.4 of the vertical
 * scroll offset.
 */
package net.pellara.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.amar.library.ui.StickyScrollView;

public class ParallaxScrollView extends StickyScrollView {

    private View parallaxView;                  // first child of the content view, moved with parallax
    private int lastOffset;

    public ParallaxScrollView(Context context) {
        this(context, null);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only a ViewGroup child with at least one child of its own sets the parallax view, and
        // the offset restarts at 0 for it.
        if(child instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) child;
            if(vg.getChildCount()>0){
                parallaxView = vg.getChildAt(0);
                lastOffset = 0;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(parallaxView!=null){
            // The view is pushed down by 40% of the scroll, so it appears to move at 60% speed: a
            // scroll of 100 px gives a 40 px translation.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                parallaxView.setTranslationY(t * 0.4f);
            else {
                int offset = (int)(t * 0.4f);
                // offsetTopAndBottom moves relative to the current position, so only the change is
                // applied. For example, t of 50 gives an offset of 20; then t of 100 gives 40,
                // moving the view by 20 more.
                parallaxView.offsetTopAndBottom(offset-lastOffset);
                lastOffset = offset;
            }
        }

    }
}
