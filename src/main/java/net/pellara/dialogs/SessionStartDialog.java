/*
 * Builds the same kind of loading dialog as ProgressDialog, but with a RippleIndicator set on the
 * loading view. show and dismiss are both posted to the main looper, so either can be called from
 * a background thread, and calls from one thread run in the order they were made.
 */
package net.pellara.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import net.pellara.demo.R;
import net.pellara.views.RippleIndicator;

public class SessionStartDialog {

    private AlertDialog dialog;

    private Context context;
    private String message;

    public SessionStartDialog(Context context, int id) {
        this.context = context;
        // Resolved once in the constructor; buildDialog puts it into the text view.
        message = context.getString(id);
        buildDialog();
    }

    private void buildDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView =
                inflater.inflate(R.layout.dialog_session_start, null);
        ((TextView)dialogView.findViewById(R.id.text_view)).setText(message);
        ((AVLoadingIndicatorView)dialogView.findViewById(R.id.loading)).smoothToShow();
        ((AVLoadingIndicatorView)dialogView.findViewById(R.id.loading)).setIndicator(new RippleIndicator());

        dialog = builderSingle.create();
        dialog.setView(dialogView);
    }

    public void show() {
        if (null != dialog) {
            // Each call queues a new runnable, so the dialog appears only after the UI thread
            // reaches it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    public void dismiss() {
        if (null != dialog) {
            // A dismiss queued after a show that has not run yet still runs after it, so the
            // dialog ends up closed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

}
