package net.pellara;

import android.Manifest;

/**
 * Runtime permissions requested at start.
 */
public class Permissions {

    /**
     * Camera for the light sensor, location for the Bluetooth LE scan, body sensors for the IR
     * sensor, storage for the exports.
     */
    public static String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
