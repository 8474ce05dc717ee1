// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Each series as a line through its points; a missing point (Double.MAX_VALUE) breaks the line. */
public class LineChart extends XYChart {
    private final Path mLine = new Path();
    private final Path mMark = new Path();

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /** Draws the point markers and values while it builds each line, then strokes the line. */
    @Override
    protected void drawSeries(Canvas canvas) {
        float size = mRenderer.getPointSize();
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            SimpleSeriesRenderer r = rendererAt(s);
            XYSeriesRenderer xr = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : null;
            mLine.reset();
            boolean open = false;
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = toX(series.getX(i)), py = toY(series.getY(i));
                if (series.getY(i) == NO_VALUE) {
                    open = false;
                    continue;
                }
                if (open)
                    mLine.lineTo(px, py);
                else
                    mLine.moveTo(px, py);
                open = true;
                // Only the TRIANGLE style gets a marker in this stub, and other styles such as
                // CIRCLE or SQUARE draw none, whereas achartengine's line chart draws a marker for
                // those styles too.
                if (xr != null && xr.getPointStyle() == PointStyle.TRIANGLE) {
                    mMark.reset();
                    mMark.moveTo(px, py - size);
                    mMark.lineTo(px - size, py + size);
                    mMark.lineTo(px + size, py + size);
                    mMark.close();
                    mPaint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    mPaint.setColor(colorAt(s));
                    canvas.drawPath(mMark, mPaint);
                }
                if (r != null && r.isDisplayChartValues())
                    text(canvas, format(series.getY(i)), px, py - size - r.getChartValuesSpacing(), Paint.Align.CENTER,
                            r.getChartValuesTextSize(), colorAt(s));
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
            mPaint.setColor(colorAt(s));
            canvas.drawPath(mLine, mPaint);
            mPaint.setStrokeWidth(0);
        }
    }

    /** The visible point nearest the touch, if it is within the selectable buffer. */
    @Override
    protected SeriesSelection findAt(float x, float y) {
        SeriesSelection found = null;
        double best = mRenderer.getSelectableBuffer();
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = toX(series.getX(i)), py = toY(series.getY(i));
                double distance = Math.hypot(px - x, py - y);
                if (series.getY(i) != NO_VALUE && px >= mPlot.left && px <= mPlot.right && py >= mPlot.top
                        && py <= mPlot.bottom && distance <= best) {
                    best = distance;
                    found = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return found;
    }
}
