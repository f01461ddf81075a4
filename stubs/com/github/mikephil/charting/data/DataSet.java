// Stand-in for MPAndroidChart's DataSet: the entries of one series and its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {

    private final List<T> entries;
    private final List<Integer> colors = new ArrayList<>();

    /**
     * Keeps {@code entries} (a new list when null); the label is only for a legend, which this
     * stand-in does not draw.
     */
    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return entries.indexOf(e);
    }

    public void addEntry(T e) {
        entries.add(e);
    }

    public boolean removeEntry(T e) {
        return entries.remove(e);
    }

    /**
     * Removes the entry whose x is closest to {@code x}; false when the set is empty.
     */
    public boolean removeEntryByXValue(float x) {
        int closest = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (closest < 0 || Math.abs(entries.get(i).getX() - x) < Math.abs(entries.get(closest).getX() - x)) {
                closest = i;
            }
        }
        return closest >= 0 && entries.remove(closest) != null;
    }

    @Override
    public void clear() {
        entries.clear();
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /**
     * The colour of entry {@code index}; the colours repeat when there are fewer of them.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * Takes the colour of a selected entry's mark, which this stand-in does not draw.
     */
    public void setHighLightColor(int color) {
    }
}
