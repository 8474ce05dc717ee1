// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

/** A chart that draws itself on a canvas of a given size and finds the element at a point of it. */
public abstract class AbstractChart {
    protected static final float PAD = 8;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public abstract void draw(Canvas canvas, int width, int height);

    /** The element drawn at (x, y) in a view of this size, or null when there is none. */
    public abstract SeriesSelection getSeriesAndPointAt(float x, float y, int width, int height);

    /** Moves the visible range by a drag of (dx, dy) pixels; returns whether anything moved. */
    public boolean pan(float dx, float dy, int width, int height) { return false; }

    /** Fills the background if asked to and draws the title lines centred at the top. */
    protected void drawBackgroundAndTitle(Canvas canvas, DefaultRenderer renderer, int width) {
        if (renderer.isApplyBackgroundColor())
            canvas.drawColor(renderer.getBackgroundColor());
        String title = renderer.getChartTitle();
        if (title == null || title.isEmpty())
            return;
        float size = renderer.getChartTitleTextSize();
        float y = PAD;
        for (String line : title.split("\n")) {
            y += size;
            text(canvas, line, width / 2f, y, Paint.Align.CENTER, size, renderer.getLabelsColor());
            y += size * 0.3f;
        }
    }

    /** Height of the title band, including padding. */
    protected static float titleHeight(DefaultRenderer renderer) {
        String title = renderer.getChartTitle();
        if (title == null || title.isEmpty())
            return PAD;
        return 2 * PAD + title.split("\n").length * renderer.getChartTitleTextSize() * 1.3f;
    }

    protected void text(Canvas canvas, String text, float x, float y, Paint.Align align, float size, int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
        mPaint.setTextAlign(align);
        mPaint.setTextSize(size);
        mPaint.setColor(color);
        canvas.drawText(text, x, y, mPaint);
    }

    /** At most two decimals, and no decimals for whole numbers: 39.95, 0.3, 100. */
    protected static String format(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }
}
