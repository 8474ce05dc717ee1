/*
 * Wraps a LinearLayout so that, when a rotation matrix is held, each touch point is mapped through
 * that matrix before the default intercept check runs, letting touches be read in the rotated
 * frame.
 */
package gdg.mtg.mtgdoctor.battlehelper.viewgroups;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RotationLinearLayout extends LinearLayout {

	private Matrix mRotationMatrix;

	public RotationLinearLayout(Context context) {
		super(context);
	}

	public RotationLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setRotationMatrix(Matrix rotationMatrix)  {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mRotationMatrix != null) {
			float[] points = {ev.getX(), ev.getY()};
			mRotationMatrix.mapPoints(points);
			ev.setLocation(points[0], points[1]);
		}
		return super.onInterceptTouchEvent(ev);
	}

}
