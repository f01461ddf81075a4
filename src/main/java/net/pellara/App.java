package net.pellara;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized here because Application.onCreate runs before any activity, so models can be
        // used from the first screen on.
        ActiveAndroid.initialize(this);
    }
}
