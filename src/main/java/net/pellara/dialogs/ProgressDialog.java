/*
 * Shows a dialog with an animated loading indicator and a message taken from a string resource id.
 * The view is built once in the constructor; show and dismiss call the dialog directly with no
 * post to the main looper, so both belong on the UI thread.
 */
package net.pellara.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import net.pellara.demo.R;

public class ProgressDialog {

    private AlertDialog dialog;

    private Context context;
    private String message;

    public ProgressDialog(Context context, int id) {
        this.context = context;
        // Resolved once here, so an unknown id throws in the constructor rather than at show time.
        message = context.getString(id);
        buildDialog();
    }

    private void buildDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView =
                inflater.inflate(R.layout.dialog_progress, null);
        ((TextView)dialogView.findViewById(R.id.text_view)).setText(message);
        ((AVLoadingIndicatorView)dialogView.findViewById(R.id.loading)).smoothToShow();

        // The same dialog object is reused by every show and dismiss call on this instance.
        dialog = builderSingle.create();

        dialog.setView(dialogView);
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (null != dialog) {
            // Dismissing a dialog that is not showing has no effect, so repeated calls are
            // harmless.
            dialog.dismiss();
        }
    }

}
