/*
 * Shows the current level, lifetime points and a progress bar toward the next level, taken from a
 * PlaneswalkerInfo. onCreateView must run first, because every other method uses the views it
 * creates. Click and long-click listeners go on the fragment's whole root view. isClicked lets one
 * shared listener tell whether a click came from this fragment.
 */
package gdg.mtg.mtgdoctor.profiles;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.tools.CompletionTextProgressBar;

/**
 * A fragment showing the planeswalker level and lifetime points.
 */
public class PlaneswalkerPointsFragment extends Fragment
{ 
	private View m_fragmentView;
	private ListView m_lstHistory;
	
	private TextView m_pwCurrentLevel;
	private TextView m_pwPointCount;
	private CompletionTextProgressBar m_pwCompletionBar;
	private TextView m_pwCurrLevel;
	private TextView m_pwNextLevel;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		m_fragmentView = inflater.inflate(R.layout.user_profile_planeswalker_data_fragment,
	            										container, false);
		
		m_pwCurrentLevel = (TextView)m_fragmentView.findViewById(R.id.plwp_current_level);
		m_pwPointCount = (TextView)m_fragmentView.findViewById(R.id.plwp_lifetime_points_count);
		m_pwCompletionBar = (CompletionTextProgressBar)m_fragmentView.findViewById(R.id.plwp_level_completion);
		m_pwCurrLevel = (TextView)m_fragmentView.findViewById(R.id.plwp_level_curr);
		m_pwNextLevel = (TextView)m_fragmentView.findViewById(R.id.plwp_level_next);
		
		m_pwPointCount.setTextColor(Color.WHITE);
		m_pwCurrLevel.setTextColor(Color.WHITE);
		m_pwNextLevel.setTextColor(Color.WHITE);		
		
		return m_fragmentView;
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		m_fragmentView.setOnClickListener(listener);
	}
	
	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		m_fragmentView.setOnLongClickListener(listener);
	}
	
	public boolean isClicked(View v)
	{
		// View does not override equals, so this is true only for this fragment's own root view.
		return v.equals(m_fragmentView);
	}
	
	public void setPlaneswalkerInfo(PlaneswalkerInfo info)
	{
		// The percent is truncated for the bar: a stored 0.427 becomes 42.7, then 42.
		m_pwCompletionBar.setProgress((int)info.getProgressionPercent());
		// Missing values appear as -1, e.g. "Lifetime Points: -1".
		m_pwPointCount.setText("Lifetime Points: " + info.getLifetimePoints());
		m_pwCompletionBar.setText(info.getPointsAway() + " points away");
		
		// The bar text is white below 50 percent and black from 50 up: 49.9 gives white, 50.0
		// gives black.
		if(info.getProgressionPercent() < 50)
		{
			m_pwCompletionBar.setTextColor(Color.WHITE);
		}
		else
		{
			m_pwCompletionBar.setTextColor(Color.BLACK);
		}
		
		m_pwCurrentLevel.setText("Level: " + info.getCurrentLevel());
		
		// Appending "" turns the int into a String, so setText takes it as text and not as a
		// resource id.
		m_pwCurrLevel.setText(info.getCurrentLevel() + "");
		m_pwNextLevel.setText(info.getNextLevel() + "");
	}
	
	public void setVisibility(int visibility) 
	{
		m_fragmentView.setVisibility(visibility);	
	}
}
