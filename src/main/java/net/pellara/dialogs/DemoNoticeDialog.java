/*
 * Wraps one activity and, on each show call, opens its private preferences file and reads a
 * boolean under the skip key. The guarded block describes a notice dialog with an icon, title and
 * message, a gray checkbox whose every toggle is written back under the same key, a positive
 * button that opens a store page through a view intent, and an OK button.
 */
package net.pellara.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import net.pellara.demo.R;

public class DemoNoticeDialog {

    /**
     * Key shared by the read in show and the write in the checkbox listener; both must use it for
     * a stored choice to be found again.
     */
    private static String SKIP_KEY = "skip";

    /**
     * Supplies the preferences, strings, resources, dialog context and the activity that starts
     * the store intent.
     */
    AppCompatActivity activity;

    public DemoNoticeDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // The same file name on every call means the flag outlives this instance and app restarts.
        SharedPreferences skip = activity.getSharedPreferences("HolterDemoDialog", Context.MODE_PRIVATE);

        skip.getBoolean(SKIP_KEY, false);

        // the notice is disabled; the stored "skip" flag is read but not used
        if (false) {
            // Created once and captured by the listener; each toggle calls apply, which writes
            // asynchronously.
            final SharedPreferences.Editor editor = skip.edit();
            AppCompatCheckBox skipAlert = new AppCompatCheckBox(activity);
            skipAlert.setText(activity.getString(R.string.do_not_show_again));
            skipAlert.setTextColor(Color.GRAY);

            skipAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Stores the current checked state, so unchecking again clears the skip
                    // choice.
                    editor.putBoolean(SKIP_KEY, b);
                    editor.apply();
                }
            });

            // A minus sign before an attribute means that state must be absent, so the first row
            // matches unchecked boxes and the second checked ones.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            // Both states map to gray, so the box keeps one tint whether checked or not.
            int[] colors = new int[]{
                    Color.GRAY,
                    Color.GRAY
            };

            ColorStateList myList = new ColorStateList(states, colors);

            android.support.v4.widget.CompoundButtonCompat.setButtonTintList(skipAlert, myList);

            // Density converts dp to px: at 2.0 the view padding of 19, 5, 14 and 5 dp becomes 38,
            // 10, 28 and 10 px.
            float d = activity.getResources().getDisplayMetrics().density;

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialogStyle);
            builder.setIcon(R.drawable.ic_alert)
                    .setTitle(activity.getString(R.string.attention))
                    .setMessage(activity.getString(R.string.holter_demo))
                    .setView(skipAlert, (int) (19 * d), (int) (5 * d), (int) (14 * d), (int) (5 * d))
                    .setPositiveButton(activity.getString(R.string.kupit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the page in whichever app handles the view intent; the stored
                            // flag is left as it is.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.pellara")));
                        }
                    })
                    .setNegativeButton("OK", null);

            builder.show();

        }
    }
}
