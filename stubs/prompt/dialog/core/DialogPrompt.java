// Stand-in for the rate prompt: counts the app's launches and, from the tenth on, asks once to
// rate the app on its store page ("later" asks again ten launches on).
package prompt.dialog.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class DialogPrompt {

    private static final int LAUNCHES = 10;

    private static boolean showAlways;
    private static PromptListener listener;
    private final Activity activity;

    private DialogPrompt(Activity activity) {
        this.activity = activity;
    }

    public static DialogPrompt with(Activity activity) {
        return new DialogPrompt(activity);
    }

    /**
     * When true, show() asks at every launch (for trying the prompt out).
     */
    public DialogPrompt setFlag(boolean showAlways) {
        DialogPrompt.showAlways = showAlways;
        return this;
    }

    public DialogPrompt setListener(PromptListener listener) {
        DialogPrompt.listener = listener;
        return this;
    }

    /**
     * Counts one launch.
     */
    public void start() {
        SharedPreferences prefs = prefs(activity);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    /**
     * Shows the prompt when it is due.
     */
    public static void show(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        if (!showAlways && (prefs.getBoolean("done", false) || prefs.getInt("launches", 0) < LAUNCHES)) {
            return;
        }
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putInt("launches", 0).apply();
                } else {
                    prefs.edit().putBoolean("done", true).apply();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                if (listener != null) {
                    listener.onAction(which);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you like the app, please rate it. Thank you!")
                .setPositiveButton("Rate", onClick)
                .setNeutralButton("Later", onClick)
                .setNegativeButton("No, thanks", onClick)
                .setCancelable(false)
                .show();
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("dialog_prompt", Activity.MODE_PRIVATE);
    }
}
