/*
 * Extends ScrollView so that an optional gesture detector sees its touches. While a detector is
 * set, onTouchEvent gives events to the detector instead of to normal scrolling.
 * onInterceptTouchEvent also shows the detector events bound for child views but leaves the
 * intercept decision to ScrollView.
 */
package mtg.pwc.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import mtg.pwc.utils.fragments.gestures.IGestureDetector;

/**
 * Represents a scrollview with gesture detection
 */
public class MTGScrollView extends ScrollView {

    private IGestureDetector mSwipeDetector;

    public MTGScrollView(Context context) {
        super(context);
    }

    public MTGScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTGScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeDetector(IGestureDetector swipeDetector) {
        mSwipeDetector = swipeDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a detector set, ScrollView's own touch handling is skipped, so dragging does not
        // scroll the view.
        return mSwipeDetector != null ? mSwipeDetector.onTouch(this, ev) : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwipeDetector != null)
            mSwipeDetector.onTouch(this, ev);
        return super.onInterceptTouchEvent(ev);
    }
}
