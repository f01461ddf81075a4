// Stand-in for FlowingDrawer's ElasticDrawer: a drawer whose second child is a menu that opens over
// the first; it opens and closes at once and tells its listener the slide and the state change.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class ElasticDrawer extends ViewGroup {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    /** No swipe opens the menu. */
    public static final int TOUCH_MODE_NONE = 0;
    /** A swipe from the left edge opens the menu. */
    public static final int TOUCH_MODE_BEZEL = 1;
    /** A swipe to the right anywhere opens the menu. */
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        /**
         * @param openRatio     0 when closed to 1 when open
         * @param offsetPixels  how far the menu is out, in pixels
         */
        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    private OnDrawerStateChangeListener listener;
    private int touchMode = TOUCH_MODE_BEZEL;
    private int state = STATE_CLOSED;
    private float downX = -1;
    private boolean closing;

    public ElasticDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isMenuVisible() {
        return state == STATE_OPEN;
    }

    public void openMenu() {
        setState(STATE_OPEN);
    }

    public void closeMenu() {
        setState(STATE_CLOSED);
    }

    public void toggleMenu() {
        setState(isMenuVisible() ? STATE_CLOSED : STATE_OPEN);
    }

    /**
     * The menu, the second child.
     */
    protected View getMenuView() {
        return getChildAt(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getMenuView().setVisibility(INVISIBLE);
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        int oldState = state;
        state = newState;
        View menu = getMenuView();
        menu.setVisibility(newState == STATE_OPEN ? VISIBLE : INVISIBLE);
        if (listener != null) {
            float ratio = newState == STATE_OPEN ? 1f : 0f;
            listener.onDrawerSlide(ratio, (int) (ratio * menu.getWidth()));
            listener.onDrawerStateChange(oldState, newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onDrawerTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onDrawerTouch(ev);
        return true;
    }

    /**
     * While open, a tap beside the menu closes it; while closed, a swipe to the right (from the
     * left edge in bezel mode) opens it. Returns whether the gesture is the drawer's.
     */
    private boolean onDrawerTouch(MotionEvent ev) {
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                closing = isMenuVisible() && ev.getX() > getMenuView().getWidth();
                downX = !isMenuVisible() && (touchMode == TOUCH_MODE_FULLSCREEN
                        || touchMode == TOUCH_MODE_BEZEL && ev.getX() < edge) ? ev.getX() : -1;
                return closing;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > edge) {
                    downX = -1;
                    openMenu();
                    return true;
                }
                return closing;
            case MotionEvent.ACTION_UP:
                if (closing) {
                    closeMenu();
                }
                // fall through
            default:
                boolean wasClosing = closing;
                closing = false;
                downX = -1;
                return wasClosing;
        }
    }
}
