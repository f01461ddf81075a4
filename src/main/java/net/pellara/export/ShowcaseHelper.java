/*
 * Shows a one-time material showcase highlighting a view. Whether a tag has already been shown is
 * recorded as a boolean in a private "showcases" preferences file. The public tag strings name the
 * screens that callers pass in.
 */
package net.pellara.export;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import net.pellara.demo.R;

public final class ShowcaseHelper {
    public static String resultFragmentTag = "result_fragment";
    public static String analysisFragmentTag = "analysis_fragment";
    public static String settingsFragmentTag = "settings_fragment";
    public static String holterActivityTag = "activity_holter";
    private static String prefsName = "showcases";
    private static String skipKeyPrefix = "skip";

    public static void showShowcaseOnce(Activity activity, View view, String tag, String text) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // The key is "skip_" plus the tag, so each tag is shown once, independently of the others.
        boolean skip = prefs.getBoolean(skipKeyPrefix + "_" + tag, false);
        if (skip) return;

        new com.github.amlcurran.showcaseview.ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(view))
                .setContentText(text)
                .hideOnTouchOutside()
                .build();
        // The flag is saved as soon as the showcase is built, so it will not show again even if
        // the user never dismisses it. apply() writes the change to disk asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(skipKeyPrefix + "_" + tag, true);
        editor.apply();
    }
}
