// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * One bar per point, from 0 to its y, centred on its x. DEFAULT puts the series' bars side by side;
 * STACKED draws them in one slot, each series over the ones before it, so callers pass running
 * sums that shrink from the first series to the last.
 */
public class BarChart extends XYChart {
    public enum Type { DEFAULT, STACKED }

    private final Type mType;
    private final RectF mBar = new RectF();

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }

    /** Sets mBar to the bar of point i of series s; returns false when that bar has no height. */
    private boolean bar(int s, int i) {
        XYSeries series = mDataset.getSeriesAt(s);
        double y = series.getY(i);
        if (y == NO_VALUE || y == 0)
            return false;
        float width = (float) ((1 - mRenderer.getBarSpacing()) * mPlot.width() / (mMaxX - mMinX));
        float left = toX(series.getX(i)) - width / 2;
        if (mType == Type.DEFAULT) {
            width /= mDataset.getSeriesCount();
            left += s * width;
        }
        float top = toY(y), base = toY(0);
        mBar.set(left, Math.min(top, base), left + width, Math.max(top, base));
        return true;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colorAt(s));
            for (int i = 0; i < mDataset.getSeriesAt(s).getItemCount(); i++)
                if (bar(s, i))
                    canvas.drawRect(mBar, mPaint);
        }
    }

    /** The bar drawn last (so on top) under the touch. */
    @Override
    protected SeriesSelection findAt(float x, float y) {
        for (int s = mDataset.getSeriesCount() - 1; s >= 0; s--) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++)
                if (bar(s, i) && mBar.contains(x, y))
                    return new SeriesSelection(s, i, series.getX(i), series.getY(i));
        }
        return null;
    }
}
