// Stand-in for MPAndroidChart's IBarDataSet: a data set of a bar chart.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
