// Stand-in for the Wear support library (android.support.wearable), written for this project.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Inflates the watch layout into itself once it is attached to its window, then tells its
 * listener. A watch picks a round or a rectangular layout; this stand-in has one shape, named by
 * the android:layout attribute.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int mLayoutId;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated = false;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout });
        mLayoutId = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated && mLayoutId != 0) {
            mInflated = true;
            LayoutInflater.from(getContext()).inflate(mLayoutId, this, true);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
    }
}
