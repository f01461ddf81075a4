// Stand-in for the update checker: reads a version code from each check URL in the background
// and, when one is newer than the installed app's, asks whether to open the store page.
package com.update.checker.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final List<String> checkUrls = new ArrayList<>();
    private final List<String> storeUrls = new ArrayList<>();
    private String title;
    private String message;
    private String confirm;
    private String cancel;
    private int intervalDays;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * A text file whose first whole number is the latest version code.
     */
    public void addCheckUrl(String url) {
        checkUrls.add(url);
    }

    public void addStoreUrl(String url) {
        storeUrls.add(url);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void setConfirmText(String confirm) {
        this.confirm = confirm;
    }

    public void setCancelText(String cancel) {
        this.cancel = cancel;
    }

    /**
     * Checks at most once in this many days (counted from the last check that reached a URL).
     */
    public void setInterval(int days) {
        intervalDays = days;
    }

    /**
     * Starts the check on a background thread; it is silent when no URL answers or none holds a
     * newer version.
     */
    public void start() {
        final SharedPreferences prefs = activity.getSharedPreferences("update_checker", Activity.MODE_PRIVATE);
        if (System.currentTimeMillis() - prefs.getLong("last_check", 0) < intervalDays * DAY_MS) {
            return;
        }
        final int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : checkUrls) {
                    int latest = fetchVersion(url);
                    if (latest >= 0) {
                        prefs.edit().putLong("last_check", System.currentTimeMillis()).apply();
                    }
                    if (latest > installed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * The first whole number in the text at {@code url}, or -1 when it cannot be read or holds none.
     */
    private static int fetchVersion(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0 && text.size() < 4096; ) {
                    text.write(buffer, 0, n);
                }
                Matcher number = Pattern.compile("\\d+").matcher(text.toString("UTF-8"));
                return number.find() ? Integer.parseInt(number.group()) : -1;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private void showDialog() {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!storeUrls.isEmpty()) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrls.get(0))));
                        }
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }
}
