// Stand-in for Samsung's SsensorExtension: the sensor extension of a device that has it.
package com.samsung.android.sdk.sensorextension;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SsensorExtension {

    /**
     * Succeeds: this stand-in is a device with the extension.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
