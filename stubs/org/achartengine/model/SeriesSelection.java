// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.model;

/** The chart element found under a touch: its series, its point (or slice) index and its x and y. */
public class SeriesSelection {
    private final int mSeriesIndex, mPointIndex;
    private final double mXValue, mValue;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        mSeriesIndex = seriesIndex;
        mPointIndex = pointIndex;
        mXValue = xValue;
        mValue = value;
    }

    public int getSeriesIndex() { return mSeriesIndex; }
    public int getPointIndex() { return mPointIndex; }
    public double getXValue() { return mXValue; }
    public double getValue() { return mValue; }
}
