// Stand-in for MPAndroidChart's ChartData: the data sets of a chart and how their values show.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet> {

    private final List<T> dataSets = new ArrayList<>();
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    /**
     * In dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /**
     * Whether each entry's value is written beside it.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Whether a tap selects an entry.
     */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * The data set at {@code index}, or null when there is none.
     */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(T set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    /**
     * Appends {@code e} to the data set at {@code dataSetIndex}, if there is one.
     */
    @SuppressWarnings("unchecked")
    public void addEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            ((DataSet<Entry>) set).addEntry(e);
        }
    }

    /**
     * Removes the entry whose x is closest to {@code xValue} from the data set at
     * {@code dataSetIndex}.
     */
    public boolean removeEntry(float xValue, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        return set != null && ((DataSet<?>) set).removeEntryByXValue(xValue);
    }

    /**
     * Removes {@code e} from the data set at {@code dataSetIndex}.
     */
    @SuppressWarnings("unchecked")
    public boolean removeEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        return set != null && ((DataSet<Entry>) set).removeEntry(e);
    }

    /**
     * The number of entries in all data sets.
     */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
