package mtg.pwc.utils.fragments.gestures;

import android.view.View;

/**
 * Watches the touches of a view for a gesture.
 */
public interface IGestureDetector extends View.OnTouchListener {
}
