// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * A pie with one slice per series item, sized by its value and coloured by series renderer i.
 * Slices run clockwise from the start angle; a highlighted slice is pulled out a little.
 */
public class PieChart extends AbstractChart {
    private final CategorySeries mSeries;
    private final DefaultRenderer mRenderer;
    private final RectF mOval = new RectF();
    private float mCx, mCy, mRadius;
    private double mTotal;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        mSeries = series;
        mRenderer = renderer;
    }

    /** Centres the pie inside the margins and below the title, with room for labels, and sums the values. */
    private void layout(int width, int height) {
        int[] m = mRenderer.getMargins();
        float top = Math.max(m[0], titleHeight(mRenderer)), bottom = height - m[2];
        mCx = (m[1] + width - m[3]) / 2f;
        mCy = (top + bottom) / 2;
        mRadius = Math.max(0, Math.min(width - m[3] - m[1], bottom - top) * 0.35f);
        mTotal = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++)
            mTotal += Math.max(0, mSeries.getValue(i));
    }

    /** Slice angle in degrees; items of zero or less get no slice. */
    private float sweep(int i) {
        return (float) (360 * Math.max(0, mSeries.getValue(i)) / mTotal);
    }

    private SimpleSeriesRenderer rendererAt(int i) {
        return i < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(i) : null;
    }

    /** How far slice i is pulled out of the pie. */
    private float offset(int i) {
        return rendererAt(i) != null && rendererAt(i).isHighlighted() ? mRadius * 0.1f : 0;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        drawBackgroundAndTitle(canvas, mRenderer, width);
        layout(width, height);
        float angle = mRenderer.getStartAngle(), textSize = mRenderer.getLabelsTextSize();
        for (int i = 0; i < mSeries.getItemCount() && mRadius > 0 && mTotal > 0; i++) {
            float sweep = sweep(i), off = offset(i);
            if (sweep <= 0)
                continue;
            SimpleSeriesRenderer r = rendererAt(i);
            double mid = Math.toRadians(angle + sweep / 2);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            float cx = mCx + cos * off, cy = mCy + sin * off;
            mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(r != null ? r.getColor() : Color.GRAY);
            if (r != null && r.isGradientEnabled())
                mPaint.setShader(new RadialGradient(cx, cy, mRadius, r.getGradientStartColor(),
                        r.getGradientStopColor(), Shader.TileMode.CLAMP));
            canvas.drawArc(mOval, angle, sweep, true, mPaint);
            mPaint.setShader(null);
            if (r != null && r.getStroke() != null) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                mPaint.setColor(mRenderer.getBackgroundColor());
                r.getStroke().applyTo(mPaint);
                canvas.drawArc(mOval, angle, sweep, true, mPaint);
                mPaint.setPathEffect(null);
                mPaint.setStrokeWidth(0);
            }
            String label = mSeries.getCategory(i);
            if (mRenderer.isDisplayValues() || (r != null && r.isDisplayChartValues()))
                label += " (" + format(mSeries.getValue(i)) + ")";
            float labelRadius = mRadius + off + textSize / 2;
            text(canvas, label, mCx + cos * labelRadius, mCy + sin * labelRadius + textSize / 3,
                    cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT, textSize, mRenderer.getLabelsColor());
            angle += sweep;
        }
    }

    /** The slice whose angle range holds the touch, if the touch is within radius plus buffer of its centre. */
    @Override
    public SeriesSelection getSeriesAndPointAt(float x, float y, int width, int height) {
        layout(width, height);
        float angle = mRenderer.getStartAngle();
        for (int i = 0; i < mSeries.getItemCount() && mRenderer.isClickEnabled() && mRadius > 0 && mTotal > 0; i++) {
            float sweep = sweep(i);
            double mid = Math.toRadians(angle + sweep / 2);
            double dx = x - (mCx + Math.cos(mid) * offset(i)), dy = y - (mCy + Math.sin(mid) * offset(i));
            double within = ((Math.toDegrees(Math.atan2(dy, dx)) - angle) % 360 + 360) % 360;
            if (within < sweep && Math.hypot(dx, dy) <= mRadius + mRenderer.getSelectableBuffer())
                return new SeriesSelection(0, i, i, mSeries.getValue(i));
            angle += sweep;
        }
        return null;
    }
}
