/*
 * Shows one history row's full details in a dialog-sized activity window. openActivity hands the
 * row over through a static field, not through intent extras, so that field must be set before
 * onCreate runs; with no row, the activity finishes at once. The window is made full width and
 * content height. It closes on the close button, on a touch reported outside the window, or on a
 * touch outside the decor view's bounds.
 */
package gdg.mtg.mtgdoctor.profiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

public class PlaneswalkerHistoryView extends Activity implements View.OnClickListener
{
	/**
	 * Shared by every instance; it holds the row from the most recent openActivity call, and each
	 * later call replaces it.
	 */
	private static PlaneswalkerInfo.HistoryPointsRow m_history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);   
	    
	    // If openActivity was not called in this process, the field is null and the activity ends
	    // before any layout is set.
	    if(m_history==null)
	    {
	    	finish();
	    }
	    else
	    {
	    	setContentView(R.layout.user_profile_planeswalker_history_view);

			getWindow().setGravity(Gravity.CENTER_HORIZONTAL); 
			WindowManager.LayoutParams params = getWindow().getAttributes();  
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;  
			getWindow().setAttributes(params); 
			
			TextView date = (TextView)findViewById(R.id.pw_history_date);
			date.setText(m_history.getDate());
			
			TextView title = (TextView)findViewById(R.id.pw_history_title);
			title.setText(m_history.getDescription());
			
			TextView location = (TextView)findViewById(R.id.pw_history_location);
			location.setText(m_history.getLocation());
			
			TextView lifetimePoints = (TextView)findViewById(R.id.pw_history_lifetime_points);
			// The row's point values are Strings, so the CharSequence overload of setText is used,
			// not the int resource-id one.
			lifetimePoints.setText(m_history.getLifetimePoints());
			
			TextView proPoints = (TextView)findViewById(R.id.pw_history_professional_points);
			proPoints.setText(m_history.getProPoints());			
			
			View closeBtn = findViewById(R.id.pw_btn_close);
			closeBtn.setOnClickListener(this);
    	}
	}

	public static void openActivity(Activity caller,PlaneswalkerInfo.HistoryPointsRow historyRow)
	{
		m_history=historyRow;
		Intent i =new Intent(caller,PlaneswalkerHistoryView.class);
		caller.startActivity(i);
	}
	
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.pw_btn_close)
	    {
			finish();
	    }
	}	 
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            finish();
        }

        // The decor view's hit rectangle is compared with the touch point; any touch landing
        // outside it finishes the activity, even when it was not reported as ACTION_OUTSIDE.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY()))
        {
            finish();
        }

        return super.onTouchEvent(event);
    }
}
