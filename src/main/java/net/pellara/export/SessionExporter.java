/*
 * Writes a session's interval list to a text file and then shows a snackbar that can open the
 * file. The file goes into a folder named after the app on external storage. The method returns
 * early with a toast if either storage permission is missing. On success, a snackbar with an Open
 * action is posted to the UI thread. Any exception from creating the folder or writing the file is
 * caught and shown as an error toast that includes its message.
 */
package net.pellara.export;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;

import net.pellara.demo.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import net.pellara.ExportListener;
import net.pellara.models.db.Session;
import net.pellara.permissions.PermissionHelper;

import app.ui.toast.ToastMaker;

public class SessionExporter {

    public static void exportSession(final Activity activity, Session session, ExportListener exportListener) {
        if (!PermissionHelper.isPermissionGranted(activity, "android.permission.READ_EXTERNAL_STORAGE") ||
                !PermissionHelper.isPermissionGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ToastMaker.error(activity, activity.getString(R.string.need_permission)).show();
            return;
        }

        try {
            File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
            if (!dir.exists()) dir.mkdirs();
            else if (!dir.isDirectory() && dir.canWrite()) {
                // a plain file with the directory's name is replaced by the directory
                dir.delete();
                dir.mkdirs();
            }

            // The "dd.MM.yyyy HH:mm" text has every non-digit run removed, leaving twelve digits
            // in ddMMyyyyHHmm order. The file name is therefore the app name, an underscore, those
            // digits and ".txt". Two sessions created in the same minute get the same name, and
            // the later export overwrites the earlier file.
            String fname = activity.getString(R.string.app_name) + "_" + DateFormatter
                    .formatDateTime(session.timeCreated)
                    .replaceAll("[^0-9]+", "") + ".txt";

            final File exportFile = new File(dir, fname);

            StringBuilder sb = new StringBuilder();
            List<Integer> intervals = session.getListIntervals();
            // Commas go only between values, with no trailing comma: [800, 810] becomes "800,810",
            // and an empty list gives an empty file.
            for (int i = 0; i < intervals.size(); i++) {
                if (i == intervals.size() - 1) sb.append(intervals.get(i));
                else sb.append(intervals.get(i) + ",");
            }

            // FileWriter truncates any existing file with the same name.
            FileWriter fw = new FileWriter(exportFile);
            try {
                fw.append(sb.toString());
                fw.flush();
            } finally {
                fw.close();
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // LENGTH_LONG is replaced a few lines later by the explicit 8000 ms duration.
                    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.exportpfd_00) + ":\n../PellaRa_Export/" + fname + "\n" + activity.getString(R.string.exportpfd_03), Snackbar.LENGTH_LONG)
                            .setAction(activity.getString(R.string.open), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The authority is the package name plus ".provider", the same
                                    // one ScreenshotHelper uses; the read flag lets the viewer
                                    // open the content URI.
                                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", exportFile), mimeType);
                                    try {
                                        // If no installed app can view text, the exception is
                                        // caught and a toast is shown.
                                        activity.startActivityForResult(intent, 11);
                                    } catch (ActivityNotFoundException e) {
                                        ToastMaker.error(activity, activity.getString(R.string.not_found_viewer_txt)).show();
                                    }
                                }
                            });
                    snackbar.setDuration(8000);

                    snackbar.show();
                }
            });

        } catch (final Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastMaker.error(activity, activity.getString(R.string.exportpfd_02)+"\n"+e.getMessage()).show();
                }
            });
        }
    }
}
