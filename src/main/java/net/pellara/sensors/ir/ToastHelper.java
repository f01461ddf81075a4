package net.pellara.sensors.ir;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.pellara.App;

/**
 * Shows the IR sensor's messages. Callers hold no Context and may run on any thread, so the toast
 * is posted to the main thread with the application Context.
 */
public class ToastHelper {

    public static void show(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
