// Stand-in for MPAndroidChart's IDataSet: what every data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /**
     * The position of {@code e} in the set, or -1.
     */
    int getEntryIndex(Entry e);

    void clear();
}
