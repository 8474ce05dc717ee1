// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.SortedMap;
import java.util.TreeMap;

/** Settings of a line or bar chart: axes, their ranges, titles, labels and grid. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private float mAxisTitleTextSize = 12, mPointSize = 3;
    private String mXTitle = "", mYTitle = "";
    private double mXMin = 0, mXMax = 10, mYMin = 0, mYMax = 10;
    private int mAxesColor = Color.LTGRAY, mYLabels = 5;
    private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER, mYLabelsAlign = Paint.Align.RIGHT;
    private boolean mPanX = true, mPanY = true, mShowGrid, mShowCustomTextGrid;
    private double mBarSpacing = 0.2;

    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    /** Half the size, in pixels, of a line point marker. */
    public void setPointSize(float size) { mPointSize = size; }
    public float getPointSize() { return mPointSize; }
    public void setXTitle(String title) { mXTitle = title; }
    public String getXTitle() { return mXTitle; }
    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setXAxisMin(double min) { mXMin = min; }
    public double getXAxisMin() { return mXMin; }
    public void setXAxisMax(double max) { mXMax = max; }
    public double getXAxisMax() { return mXMax; }
    public void setYAxisMin(double min) { mYMin = min; }
    public double getYAxisMin() { return mYMin; }
    public void setYAxisMax(double max) { mYMax = max; }
    public double getYAxisMax() { return mYMax; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }
    /** The x axis shows only the text labels here; the chart screens turn numeric x labels off (0). */
    public void setXLabels(int count) { }
    /** About how many numeric y labels to show. */
    public void setYLabels(int count) { mYLabels = count; }
    public int getYLabels() { return mYLabels; }
    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public SortedMap<Double, String> getXTextLabels() { return mXTextLabels; }
    /** Draws a vertical grid line at every x text label. */
    public void setShowCustomTextGrid(boolean show) { mShowCustomTextGrid = show; }
    public boolean isShowCustomTextGrid() { return mShowCustomTextGrid; }
    public void setXLabelsAlign(Paint.Align align) { mXLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return mXLabelsAlign; }
    /** Where the y labels sit in the space left of the axis. */
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
    /** Whether dragging moves the visible x and y ranges. */
    public void setPanEnabled(boolean x, boolean y) { mPanX = x; mPanY = y; }
    public boolean isPanXEnabled() { return mPanX; }
    public boolean isPanYEnabled() { return mPanY; }
    /** This stand-in has no zoom, so the rate is not used. */
    public void setZoomRate(float rate) { }
    /** Part of each x unit left empty between bars, from 0 to 1. */
    public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
    public double getBarSpacing() { return mBarSpacing; }
    /** Draws a horizontal grid line at every y label. */
    public void setShowGrid(boolean show) { mShowGrid = show; }
    public boolean isShowGrid() { return mShowGrid; }
    /** Sets the value display of every series renderer added so far. */
    public void setDisplayChartValues(boolean display) {
        for (int i = 0; i < getSeriesRendererCount(); i++)
            getSeriesRendererAt(i).setDisplayChartValues(display);
    }
}
