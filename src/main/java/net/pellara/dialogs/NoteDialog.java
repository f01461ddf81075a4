/*
 * Edits the note text of one Session. The text field is filled from the session when the dialog is
 * built; the neutral button clears the note and the OK button stores the field's text, each saving
 * the session and then calling the listener. show posts the display to the main looper, so it can
 * be called from any thread.
 */
package net.pellara.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;

import net.pellara.demo.R;
import net.pellara.models.db.Session;

public class NoteDialog {

    private AlertDialog dialog;

    private Context context;
    private Session session;

    /**
     * Called after every save from either button, with no null check, so it must be non-null.
     */
    private NoteChangeListener listener;

    public NoteDialog(Context context, Session session, NoteChangeListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;
        buildDialog();
    }

    private void buildDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView =
                inflater.inflate(R.layout.dialog_note, null);
        AppCompatEditText editText = (AppCompatEditText) dialogView.findViewById(R.id.edittext);
        // Copied once at build time, so later changes to the session's note do not reach the
        // field.
        editText.setText(session.note);

        builderSingle.setNeutralButton(context.getString(R.string.udal), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting stores an empty string rather than null.
                session.note = "";
                session.save();

                listener.onNoteChanged();
            }
        });
        builderSingle.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks the field up again at click time; it is the same view filled at build
                // time.
                session.note = ((AppCompatEditText) dialogView.findViewById(R.id.edittext)).getText().toString();
                session.save();

                listener.onNoteChanged();
            }
        });

        builderSingle.setTitle(R.string.add_note);

        // The view is set on the created dialog, while title and buttons come from the builder.
        dialog = builderSingle.create();
        dialog.setView(dialogView);
    }

    public void show() {
        if (null != dialog) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    public interface NoteChangeListener {
        void onNoteChanged();
    }

}
