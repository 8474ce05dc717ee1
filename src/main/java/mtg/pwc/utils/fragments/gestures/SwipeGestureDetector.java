/*
 * Turns horizontal touch movement into swipe callbacks. A down event records the starting x, and
 * each later move event measures distance from that start in density-independent pixels. Moves
 * past the threshold are reported to the listener as right or left swipes. Only a new down event
 * resets the start, so one long drag fires a callback on every move beyond the threshold.
 */
package mtg.pwc.utils.fragments.gestures;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;

import mtg.pwc.utils.fragments.listeners.ISwipeListener;

/**
 * Represents a gesture detector callback
 */
public class SwipeGestureDetector implements IGestureDetector {

    /**
     * Minimum horizontal travel, in density-independent pixels, that counts as a swipe.
     */
    public static final float SWIPE_DELTA = 15.0f;

    private float mFingerStart = 0.0f;

    private ISwipeListener mSwipeListener;

    private DisplayMetrics mDisplayMatrics;

    public SwipeGestureDetector(ISwipeListener listener) {
        mSwipeListener = listener;

        Context context = MTGDoctorApplication.getInstance();
        mDisplayMatrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("MTG", "Event - " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFingerStart = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float fingerEnd = event.getX();
            // For example, 48 px of travel on a 320 dpi screen becomes 48 / 2 = 24 dp, which is
            // above 15 and reports a swipe.
            float delatX = Math.abs(fingerEnd - mFingerStart);
            // Convert the pixel distance into density independent pixels
            delatX /= (mDisplayMatrics.densityDpi / 160.0f);
            Log.d("MTG", "Delta - " + delatX);
            // We have a swipe
            if (delatX > SWIPE_DELTA) {
                // Right Swipe
                if (fingerEnd > mFingerStart) {
                    if (mSwipeListener != null)
                        mSwipeListener.onSwipeDetected(1, delatX);
                } else {
                    // Left Swipe
                    if (mSwipeListener != null)
                        mSwipeListener.onSwipeDetected(2, delatX);
                }
            }
        }
        // Returning true consumes every event, including those that are not swipes.
        return true;
    }
}
