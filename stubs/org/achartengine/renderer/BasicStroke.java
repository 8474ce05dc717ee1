// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.io.Serializable;

/** An outline style: cap, join, miter limit and a dash pattern with its phase. */
public class BasicStroke implements Serializable {
    private final Paint.Cap mCap;
    private final Paint.Join mJoin;
    private final float mMiter, mPhase;
    private final float[] mIntervals;

    public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
        mCap = cap;
        mJoin = join;
        mMiter = miter;
        mIntervals = intervals;
        mPhase = phase;
    }

    /** Sets this style on the paint; the intervals are on and off lengths in pairs. */
    public void applyTo(Paint paint) {
        paint.setStrokeCap(mCap);
        paint.setStrokeJoin(mJoin);
        paint.setStrokeMiter(mMiter);
        paint.setPathEffect(new DashPathEffect(mIntervals, mPhase));
    }
}
