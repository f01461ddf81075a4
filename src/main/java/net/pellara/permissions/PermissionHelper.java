/*
 * Checks Android runtime permissions. A static method serves one-off checks, and an instance
 * created with an activity can request the app's required permissions.
 */
package net.pellara.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import net.pellara.Permissions;

public class PermissionHelper {
    private Context context;
    private AppCompatActivity activity;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public PermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
        // The base context is stored for checks, and the activity is kept because requesting
        // permissions needs one.
        this.context = activity.getBaseContext();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This only acts when the instance was created with an activity; with the Context constructor,
     * activity is null and nothing happens.
     */
    public void requestMissingPermissions() {
        if(activity != null) {
            boolean needToRequest = false;
            // Null entries are skipped, and the first missing permission stops the scan.
            for(String permission : Permissions.requiredPermissions) {
                if(permission != null) {
                    if(!hasPermission(permission)) {
                        needToRequest = true;
                        break;
                    }
                }
            }
            // The whole required list is requested with request code 1, including permissions that
            // are already granted.
            if(needToRequest) ActivityCompat.requestPermissions(activity, Permissions.requiredPermissions, 0x01);
        }
    }

    public boolean hasPermission(String permission) {
        return isPermissionGranted(context, permission);
    }
}
