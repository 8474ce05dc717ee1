// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one line series is drawn: line width and point markers. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float mLineWidth = 1;
    private PointStyle mPointStyle;
    private boolean mFillPoints;

    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    /** Without a point style the line has no markers. */
    public void setPointStyle(PointStyle style) { mPointStyle = style; }
    public PointStyle getPointStyle() { return mPointStyle; }
    public void setFillPoints(boolean fill) { mFillPoints = fill; }
    public boolean isFillPoints() { return mFillPoints; }
}
