// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Settings of a whole chart plus one series renderer per series (for a pie, one per slice). */
public class DefaultRenderer implements Serializable {
    private String mChartTitle = "";
    private float mChartTitleTextSize = 15, mLabelsTextSize = 10, mStartAngle;
    private int mLabelsColor = Color.LTGRAY, mBackgroundColor = Color.BLACK, mSelectableBuffer = 15;
    private boolean mApplyBackgroundColor, mClickEnabled, mDisplayValues;
    /** Top, left, bottom, right, in pixels. */
    private int[] mMargins = { 20, 30, 10, 20 };
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

    public void setChartTitle(String title) { mChartTitle = title; }
    public String getChartTitle() { return mChartTitle; }
    public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }
    public float getChartTitleTextSize() { return mChartTitleTextSize; }
    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
    public float getLabelsTextSize() { return mLabelsTextSize; }
    /** Colour of the title, the slice labels and the axis labels. */
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    /** Without this the chart is drawn over whatever is behind the view. */
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    /** This stand-in draws no legend (every chart screen hides it), so the size is not used. */
    public void setLegendTextSize(float size) { }
    /** This stand-in draws no legend (every chart screen hides it). */
    public void setShowLegend(boolean show) { }
    /** This stand-in has no zoom buttons. */
    public void setZoomButtonsVisible(boolean visible) { }
    /** Top, left, bottom and right minimum insets in pixels; the title sits in the top one. */
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }
    /** Angle in degrees, clockwise from 3 o'clock, where the first pie slice starts. */
    public void setStartAngle(float angle) { mStartAngle = angle; }
    public float getStartAngle() { return mStartAngle; }
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
    public void removeAllRenderers() { mRenderers.clear(); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }
    public int getSeriesRendererCount() { return mRenderers.size(); }
    /** Without this, touches select no chart element. */
    public void setClickEnabled(boolean enabled) { mClickEnabled = enabled; }
    public boolean isClickEnabled() { return mClickEnabled; }
    /** How many pixels a touch may miss a slice or a line point by and still select it. */
    public void setSelectableBuffer(int buffer) { mSelectableBuffer = buffer; }
    public int getSelectableBuffer() { return mSelectableBuffer; }
    /** Shows every slice's value next to its name. */
    public void setDisplayValues(boolean display) { mDisplayValues = display; }
    public boolean isDisplayValues() { return mDisplayValues; }
}
