/*
 * Abstract frame layout that keeps its creation context; postToUi hands a runnable to a
 * main-looper handler, so any thread can queue view work.
 */
package net.pellara.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class UiFrameLayout extends FrameLayout{

    protected Context context;
    Handler uiHandler = new Handler(Looper.getMainLooper());

    public UiFrameLayout(Context context) {
        super(context);
        this.context = context;

    }

    public void postToUi(Runnable runnable){
        uiHandler.post(runnable);
    }

}
