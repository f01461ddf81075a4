package net.pellara;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class App extends Application {

    /**
     * The running application, for code that is handed no Context: the live analysis feeds the
     * heart-rate zones with it, and the IR sensor's toasts use it.
     */
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialized here because Application.onCreate runs before any activity, so models can be
        // used from the first screen on.
        ActiveAndroid.initialize(this);
    }
}
