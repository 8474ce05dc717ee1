// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The XY series of one line or bar chart, in drawing order. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) { mSeries.add(series); }
    public XYSeries getSeriesAt(int index) { return mSeries.get(index); }
    public int getSeriesCount() { return mSeries.size(); }
}
