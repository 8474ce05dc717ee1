/*
 * Hosts the points-history list and opens a detail window for a tapped row. onCreateView must run
 * before setPlaneswalkerInfor or setVisibility, because both use the views it creates.
 * setPlaneswalkerInfor builds a new adapter on each call and does nothing for null info or when
 * the fragment has no activity. A touch listener keeps an enclosing scrolling parent from taking
 * the list's drag gestures while a finger is down.
 */
package gdg.mtg.mtgdoctor.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;

/**
 * A fragment showing the planeswalker points history list.
 */
public class PlaneswalkerHistoryFragment extends Fragment implements AdapterView.OnItemClickListener
{
	View m_fragmentView;
	private ListView m_lstHistory;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		m_fragmentView = inflater.inflate(R.layout.user_profile_planeswalker_history_fragment,
	            										container, false);

		m_lstHistory = (ListView)m_fragmentView.findViewById(R.id.pw_list_history);  
		m_lstHistory.setOnItemClickListener(this);
		m_lstHistory.setOnTouchListener(new AllowScrollInScrollViewListener());
		
		return m_fragmentView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The id check confirms the click came from the history list, the only list this fragment
		// listens to.
		if(parent.getId()==R.id.pw_list_history)
		{
			// The adapter's getItem returns HistoryPointsRow objects from the same info list, so
			// the cast holds for any position the list reports.
			PlaneswalkerHistoryView.openActivity(getActivity(),(PlaneswalkerInfo.HistoryPointsRow) parent.getAdapter().getItem(position));
		}
	}
		
	public void setPlaneswalkerInfor(PlaneswalkerInfo info)
	{
		if(info != null)
		{
			if(getActivity() != null)
			{
				PlaneswalkerHistoryAdapter adapter = new PlaneswalkerHistoryAdapter(getActivity(), info);
				m_lstHistory.setAdapter(adapter);
			}
		}
	}
	
	public void setVisibility(int visibility) 
	{
		m_fragmentView.setVisibility(visibility);	
	}
	
	// Lets the list scroll while it sits inside a scrolling parent
	private static class AllowScrollInScrollViewListener implements View.OnTouchListener {
	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        // On finger down, the parent is told not to intercept, so the list scrolls itself; on
	        // finger up, interception is allowed again. Returning false leaves the event for the
	        // list's own handling.
	        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
	           view.getParent().requestDisallowInterceptTouchEvent(true);
	        else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
	           view.getParent().requestDisallowInterceptTouchEvent(false);
	        return false;
	    }
	}
}
