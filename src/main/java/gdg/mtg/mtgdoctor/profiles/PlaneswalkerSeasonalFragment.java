/*
 * Shows up to two season point rows. The first fills the seasonal label, points and date views,
 * and the second fills the yearly ones. onCreateView must run before setPlaneswalkerInfo, which
 * writes into the views it finds. Rows past the second are ignored. Views without a matching row
 * keep whatever text they already had.
 */
package gdg.mtg.mtgdoctor.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

/**
 * A fragment showing the seasonal and yearly planeswalker points.
 */
public class PlaneswalkerSeasonalFragment extends Fragment
{
	private View m_fragmentView;
	
	/**
	 * Only setPlaneswalkerInfo reads this, right after setting it.
	 */
	private PlaneswalkerInfo m_info;
	
	private TextView m_textSeasonal;
	private TextView m_textYearly;
	
	private TextView m_pointsSeasonal;
	private TextView m_pointsYearly;
	
	private TextView m_dateSeasonal;
	private TextView m_dateYearly;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		m_fragmentView = inflater.inflate(R.layout.user_profile_planeswalker_seasonal_fragment,
	            										container, false);

		m_textSeasonal = (TextView)m_fragmentView.findViewById(R.id.season_seasonal_text);
		m_textYearly = (TextView)m_fragmentView.findViewById(R.id.season_yearly_text);
		
		m_pointsSeasonal = (TextView)m_fragmentView.findViewById(R.id.season_seasonal_points);
		m_pointsYearly = (TextView)m_fragmentView.findViewById(R.id.season_yearly_points);
		
		m_dateSeasonal = (TextView)m_fragmentView.findViewById(R.id.season_seasonal_date);
		m_dateYearly = (TextView)m_fragmentView.findViewById(R.id.season_yearly_date);
		
		return m_fragmentView;
	}
	
	public void setPlaneswalkerInfo(PlaneswalkerInfo info)
	{
		m_info = info;
		
		// Comes back empty, not null, when no competition points were added.
		ArrayList<PlaneswalkerInfo.SeasonPointsRow> seasonInfo = m_info.getSeasonPoints();
		
		// With one row, only the seasonal views change; with none, nothing changes.
		if(seasonInfo.size() >= 1)
		{
			PlaneswalkerInfo.SeasonPointsRow tempRow = seasonInfo.get(0);
			
			m_textSeasonal.setText(tempRow.getSeasonLabel());
			m_pointsSeasonal.setText(tempRow.getSeasonPoints());
			m_dateSeasonal.setText(tempRow.getSeasonRange());
		}
		
		if(seasonInfo.size() >= 2)
		{
			PlaneswalkerInfo.SeasonPointsRow tempRow = seasonInfo.get(1);
			
			m_textYearly.setText(tempRow.getSeasonLabel());
			m_pointsYearly.setText(tempRow.getSeasonPoints());
			m_dateYearly.setText(tempRow.getSeasonRange());
		}
	}
	
	public void setVisibility(int visibility) 
	{
		m_fragmentView.setVisibility(visibility);	
	}
}
