// Stand-in for the achartengine chart library, written for this project.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

/**
 * A view that draws one chart. It remembers where the last touch went down, so plain View click and
 * long click listeners can ask what is under it; a drag pans line and bar charts and selects nothing.
 */
public class GraphicalView extends View {
    private final AbstractChart mChart;
    private final int mTouchSlop;
    private boolean mTouched, mDragged;
    private float mDownX, mDownY, mLastX, mLastY;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() { postInvalidate(); }

    /** The chart element under the last touch, or null when there is none (or it was a drag). */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!mTouched || mDragged)
            return null;
        return mChart.getSeriesAndPointAt(mDownX, mDownY, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouched = true;
            mDragged = false;
            mDownX = mLastX = x;
            mDownY = mLastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDragged |= Math.hypot(x - mDownX, y - mDownY) > mTouchSlop;
            if (mDragged && mChart.pan(x - mLastX, y - mLastY, getWidth(), getHeight()))
                invalidate();
            mLastX = x;
            mLastY = y;
        }
        return super.onTouchEvent(event);
    }
}
