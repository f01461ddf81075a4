// Stand-in for MPAndroidChart's IPieDataSet: a data set of a pie chart.
package com.github.mikephil.charting.interfaces.datasets;

public interface IPieDataSet extends IDataSet {
}
