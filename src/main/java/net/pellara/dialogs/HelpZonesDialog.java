/*
 * Shows a static help dialog whose title, layout and OK button are set up once in the constructor.
 * show posts the display to the main looper, so it may be called from any thread.
 */
package net.pellara.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import net.pellara.demo.R;

public class HelpZonesDialog {

    private AlertDialog dialog;

    private Context context;

    public HelpZonesDialog(Context context) {
        this.context = context;
        buildDialog();
    }

    private void buildDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        // Padding in dp converted to px: at density 3.0, 19, 5, 14 and 5 dp become 57, 15, 42 and
        // 15 px.
        float density = context.getResources().getDisplayMetrics().density;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView =
                inflater.inflate(R.layout.dialog_help_zones, null);


        // Title, view and button are set on the created dialog rather than the builder, before it
        // is first shown.
        dialog = builderSingle.create();
        dialog.setTitle(R.string.hr_zone_title);
        dialog.setView(dialogView, (int) (19 * density), (int) (5 * density), (int) (14 * density), (int) (5 * density));

        // The empty listener leaves only the default behaviour, closing the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public void show() {
        // The post means show returns before the dialog actually appears.
        if (null != dialog) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

}
