// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** The common part of line and bar charts: axes, labels, grid, the value to pixel mapping and panning. */
public abstract class XYChart extends AbstractChart {
    /** A y of this value is a missing point. */
    protected static final double NO_VALUE = Double.MAX_VALUE;
    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;
    /** Plot area in pixels and visible ranges, as last laid out. */
    protected final RectF mPlot = new RectF();
    protected double mMinX, mMaxX, mMinY, mMaxY;
    private float mLabelsLeft;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    protected abstract void drawSeries(Canvas canvas);

    /** The element drawn at (x, y), a point inside the plot area, or null. */
    protected abstract SeriesSelection findAt(float x, float y);

    protected SimpleSeriesRenderer rendererAt(int s) {
        return s < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(s) : null;
    }

    protected int colorAt(int s) {
        return rendererAt(s) != null ? rendererAt(s).getColor() : Color.GRAY;
    }

    /** Pixel position of a value; the plot shows [mMinX, mMaxX] x [mMinY, mMaxY]. */
    protected float toX(double x) { return (float) (mPlot.left + (x - mMinX) / (mMaxX - mMinX) * mPlot.width()); }
    protected float toY(double y) { return (float) (mPlot.bottom - (y - mMinY) / (mMaxY - mMinY) * mPlot.height()); }

    /** Reads the visible ranges and places the plot inside the margins, with room for title and labels. */
    private void layout(int width, int height) {
        mMinX = mRenderer.getXAxisMin();
        mMaxX = Math.max(mRenderer.getXAxisMax(), mMinX + 1e-9);
        mMinY = mRenderer.getYAxisMin();
        mMaxY = Math.max(mRenderer.getYAxisMax(), mMinY + 1e-9);
        float label = mRenderer.getLabelsTextSize(), axis = mRenderer.getAxisTitleTextSize();
        int[] m = mRenderer.getMargins();
        mPaint.setTextSize(label);
        float yLabelWidth = 0;
        for (double v : ticks(mMinY, mMaxY, mRenderer.getYLabels()))
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(format(v)));
        mLabelsLeft = PAD + (mRenderer.getYTitle().isEmpty() ? 0 : axis * 1.5f);
        float bottom = PAD + label * 1.5f + (mRenderer.getXTitle().isEmpty() ? 0 : axis * 1.5f);
        mPlot.set(Math.max(m[1], mLabelsLeft + yLabelWidth + PAD), Math.max(m[0], titleHeight(mRenderer) + label / 2),
                width - Math.max(m[3], label), height - Math.max(m[2], bottom));
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        drawBackgroundAndTitle(canvas, mRenderer, width);
        layout(width, height);
        if (mPlot.width() <= 0 || mPlot.height() <= 0)
            return;
        float label = mRenderer.getLabelsTextSize(), axis = mRenderer.getAxisTitleTextSize();
        int labels = mRenderer.getLabelsColor();
        Paint.Align yAlign = mRenderer.getYLabelsAlign();
        float yLabelX = yAlign == Paint.Align.LEFT ? mLabelsLeft
                : yAlign == Paint.Align.CENTER ? (mLabelsLeft + mPlot.left - PAD / 2) / 2 : mPlot.left - PAD / 2;
        for (double v : ticks(mMinY, mMaxY, mRenderer.getYLabels())) {
            if (mRenderer.isShowGrid())
                line(canvas, mPlot.left, toY(v), mPlot.right, toY(v), true);
            text(canvas, format(v), yLabelX, toY(v) + label / 3, yAlign, label, labels);
        }
        for (Map.Entry<Double, String> e : mRenderer.getXTextLabels().entrySet())
            xLabel(canvas, e.getKey(), e.getValue());
        if (!mRenderer.getXTitle().isEmpty())
            text(canvas, mRenderer.getXTitle(), mPlot.centerX(), mPlot.bottom + label * 1.5f + axis * 1.1f,
                    Paint.Align.CENTER, axis, labels);
        if (!mRenderer.getYTitle().isEmpty()) {
            canvas.save();
            canvas.rotate(-90, PAD + axis, mPlot.centerY());
            text(canvas, mRenderer.getYTitle(), PAD + axis, mPlot.centerY(), Paint.Align.CENTER, axis, labels);
            canvas.restore();
        }
        canvas.save();
        canvas.clipRect(mPlot);
        drawSeries(canvas);
        canvas.restore();
        line(canvas, mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, false);
        line(canvas, mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, false);
    }

    private void xLabel(Canvas canvas, double v, String text) {
        if (v < mMinX || v > mMaxX)
            return;
        if (mRenderer.isShowCustomTextGrid())
            line(canvas, toX(v), mPlot.top, toX(v), mPlot.bottom, true);
        float label = mRenderer.getLabelsTextSize();
        text(canvas, text, toX(v), mPlot.bottom + label * 1.2f, mRenderer.getXLabelsAlign(), label,
                mRenderer.getLabelsColor());
    }

    /** An axis line, or a grid line in a faint axes colour. */
    private void line(Canvas canvas, float x1, float y1, float x2, float y2, boolean grid) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(grid ? (mRenderer.getAxesColor() & 0x00FFFFFF) | 0x50000000 : mRenderer.getAxesColor());
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    @Override
    public SeriesSelection getSeriesAndPointAt(float x, float y, int width, int height) {
        layout(width, height);
        return mRenderer.isClickEnabled() && mPlot.contains(x, y) ? findAt(x, y) : null;
    }

    /** Shifts the renderer's x and/or y range (as enabled) so the content follows the drag. */
    @Override
    public boolean pan(float dx, float dy, int width, int height) {
        layout(width, height);
        if (mPlot.width() <= 0 || mPlot.height() <= 0)
            return false;
        double x = mRenderer.isPanXEnabled() ? -dx * (mMaxX - mMinX) / mPlot.width() : 0;
        double y = mRenderer.isPanYEnabled() ? dy * (mMaxY - mMinY) / mPlot.height() : 0;
        mRenderer.setXAxisMin(mMinX + x);
        mRenderer.setXAxisMax(mMaxX + x);
        mRenderer.setYAxisMin(mMinY + y);
        mRenderer.setYAxisMax(mMaxY + y);
        return x != 0 || y != 0;
    }

    /** About count evenly spaced round values (steps of 1, 2 or 5 times a power of ten) in [min, max]. */
    private static double[] ticks(double min, double max, int count) {
        if (count <= 0)
            return new double[0];
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * (raw <= magnitude ? 1 : raw <= 2 * magnitude ? 2 : raw <= 5 * magnitude ? 5 : 10);
        double first = Math.ceil(min / step) * step;
        double[] ticks = new double[(int) Math.floor((max - first) / step + 1e-9) + 1];
        for (int k = 0; k < ticks.length; k++)
            ticks[k] = first + k * step;
        return ticks;
    }
}
