/*
 * Sets up a test screen whose single view feeds multi-touch events into a ScaleGestureDetector.
 * The detector builds up a clamped pinch-zoom ratio. onCreate wires the detector and the touch
 * listener, and onTouch forwards only events with two or more pointers. The inner listener
 * multiplies the running ratio by each scale step.
 */
package mtg.pwc.utils.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

import android.view.ScaleGestureDetector;

/**
 * <code>MTGViewTesterAcitivity</code> is used for testing the use of
 * {@link ScaleGestureDetector}.
 */
public class MTGViewTesterAcitivity extends Activity implements View.OnTouchListener {
    
    private View m_testView;
    private ScaleGestureDetector m_scaleListener;
    
    private double m_zoomRatio = 1.0;
    private static final double ZOOM_RATIO_MIN = 0.5;
    private static final double ZOOM_RATIO_MAX = 2.0;
    
    /**
     * Running product of the detector's scale factors, kept between ZOOM_RATIO_MIN and
     * ZOOM_RATIO_MAX by onScale.
     */
    private double tempRatio = 1.0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_testing_activity);
        
        m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
        m_testView = findViewById(R.id.z_testing_view);
        m_testView.setOnTouchListener(this);
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            tempRatio *= detector.getScaleFactor();
            // Example: at 1.8, a factor of 1.25 gives 2.25, which is stored as 2.0; at 0.6, a
            // factor of 0.5 gives 0.3, which is stored as 0.5.
            tempRatio = Math.max(ZOOM_RATIO_MIN, Math.min(tempRatio, ZOOM_RATIO_MAX));
            
            // Returning true marks the step as handled, so the detector measures the next factor
            // from this point instead of from the gesture's start.
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handledTouch = false;
        
        // Don't bother trying scale gestures on a single touch event
        if (event.getPointerCount() > 1) {
            m_scaleListener.onTouchEvent(event);
            
            handledTouch = true;
        }
        
        // Single-pointer events return false and are left to the view's other touch handling.
        return handledTouch;
    }
    
}
