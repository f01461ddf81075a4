// Stand-in for the Samsung SDK's SsdkUnsupportedException: thrown when a device lacks the SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
}
