/*
 * Captures the current activity's window as a bitmap, writes it as a PNG under a folder named
 * after the app on external storage, and then offers it through the system share chooser.
 * takeScreenshot is the entry point and checks both storage permissions first; captureView,
 * saveBitmap and shareFile then run in that order. Sharing only happens after the file has been
 * written and closed. Any failure while writing is printed and stops the flow, so the chooser does
 * not appear.
 */
package net.pellara.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.pellara.demo.R;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.toast.ToastMaker;
import net.pellara.models.db.Session;
import net.pellara.permissions.PermissionHelper;

public class ScreenshotHelper {
    private static Session session;

    private static Bitmap captureView(View view) {
        // The root view covers the whole window, not just the passed view.
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The cache is copied before caching is switched off, because disabling the cache releases
        // the bitmap that getDrawingCache returned.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    private static void saveBitmap(Context context, Bitmap bitmap) {
        // Resolves to the same folder that SessionExporter writes to, since both use the app name
        // as the folder name.
        File savedir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

        if (!savedir.exists()) savedir.mkdirs();
        else if (!savedir.isDirectory() && savedir.canWrite()) {
            // a plain file with the directory's name is replaced by the directory
            savedir.delete();
            savedir.mkdirs();
        }

        // Create a file name for the saved image
        String fname = "Screenshot_".concat("" + System.currentTimeMillis()).concat(".png");

        File file = new File(savedir, fname);

        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                // PNG is lossless, so Android ignores the quality value of 85 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, os);
                os.flush();
            } finally {
                os.close();
            }
            shareFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void shareFile(Context context, File file) {
        // The same FileProvider as the exports; the read grant lets the chosen app open it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent
                .setType("image/*");

        // The body combines two localized strings, the app name and a store link built from this
        // package name.
        String shareBody = context.getString(R.string.share8) + " " + context
                .getString(R.string.app_name)
                .concat("\n").concat(context.getString(R.string.share7)).concat(": ")
                .concat("https://play.google.com/store/apps/details?id=" +
                        context.getPackageName());

        shareIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        context.getString(R.string.share0)
                                + " "
                                + context
                                .getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the receiving app cannot read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app can handle ACTION_SEND, the exception is caught and a toast is shown
            // instead.
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            ToastMaker.error(context, "No App Available").show();
        }
    }

    public static void takeScreenshot(final AppCompatActivity activity, Session session) {
        ScreenshotHelper.session = session;
        // Both storage permissions must already be granted; this method does not request them.
        if (PermissionHelper.isPermissionGranted(activity, "android.permission.READ_EXTERNAL_STORAGE") &&
                PermissionHelper.isPermissionGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            Bitmap bitmap = captureView(view);
            saveBitmap(activity, bitmap);
        } else activity.runOnUiThread(new Runnable() {
            public void run() {
                ToastMaker.error(activity, activity.getString(R.string.need_permission)).show();
            }
        });
    }
}
