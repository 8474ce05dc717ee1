// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** How one series (or one pie slice) is drawn. */
public class SimpleSeriesRenderer implements Serializable {
    private int mColor = Color.BLUE, mGradientStartColor, mGradientStopColor;
    private boolean mDisplayChartValues, mHighlighted, mGradientEnabled;
    private float mChartValuesTextSize = 10, mChartValuesSpacing = 5;
    private BasicStroke mStroke;

    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setDisplayChartValues(boolean display) { mDisplayChartValues = display; }
    public boolean isDisplayChartValues() { return mDisplayChartValues; }
    /** A highlighted pie slice is drawn pulled out of the pie. */
    public void setHighlighted(boolean highlighted) { mHighlighted = highlighted; }
    public boolean isHighlighted() { return mHighlighted; }
    public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
    public float getChartValuesTextSize() { return mChartValuesTextSize; }
    /** Gap in pixels between a point and its value text. */
    public void setChartValuesSpacing(float spacing) { mChartValuesSpacing = spacing; }
    public float getChartValuesSpacing() { return mChartValuesSpacing; }
    /** A gradient slice blends from the start colour at the pie centre to the stop colour at its rim. */
    public void setGradientEnabled(boolean enabled) { mGradientEnabled = enabled; }
    public boolean isGradientEnabled() { return mGradientEnabled; }
    /** The value is not used: the colour applies at the pie centre. */
    public void setGradientStart(double value, int color) { mGradientStartColor = color; }
    public int getGradientStartColor() { return mGradientStartColor; }
    /** The value is not used: the colour applies at the pie rim. */
    public void setGradientStop(double value, int color) { mGradientStopColor = color; }
    public int getGradientStopColor() { return mGradientStopColor; }
    /** A slice with a stroke gets an outline in that style. */
    public void setStroke(BasicStroke stroke) { mStroke = stroke; }
    public BasicStroke getStroke() { return mStroke; }
}
