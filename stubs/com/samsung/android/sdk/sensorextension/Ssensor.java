// Stand-in for Samsung's Ssensor: one sensor of the extension, with its type and range.
package com.samsung.android.sdk.sensorextension;

public class Ssensor {

    final int type;
    private final float maxRange;

    Ssensor(int type, float maxRange) {
        this.type = type;
        this.maxRange = maxRange;
    }

    public float getMaxRange() {
        return maxRange;
    }
}
