/*
 * Binds the history rows of a PlaneswalkerInfo to a list view. Each row shows the entry's date and
 * description. getCount and getItem read getHistoryRows on every call, so the list follows
 * whatever list the info object holds at the time. getView inflates a new row on every call.
 */
package gdg.mtg.mtgdoctor.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

public class PlaneswalkerHistoryAdapter extends BaseAdapter
{
	private Context m_contex;
	private LayoutInflater m_inflater;
	private PlaneswalkerInfo m_profiles;
	
	/**
	 * These view and row fields keep only the last row bound by getView; they are overwritten on
	 * each call and carry no state between rows.
	 */
	private TextView dateView;
	private TextView titleView;
	
	private PlaneswalkerInfo.HistoryPointsRow historyRow;
	
	public PlaneswalkerHistoryAdapter(Context context,
									PlaneswalkerInfo profile)
	{
		m_contex=context;
		m_profiles=profile;
		m_inflater = (LayoutInflater)m_contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public int getCount()
	{
		return m_profiles.getHistoryRows().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_profiles.getHistoryRows().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0, so clicks find their row by position through getItem rather
		// than by id.
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) 
	{
		View row = m_inflater.inflate(R.layout.user_profile_planeswalker_history_child, parent,false);
    	
		historyRow = m_profiles.getHistoryRows().get(index);

		dateView = (TextView)row.findViewById(R.id.pw_table_date);
		dateView.setText(historyRow.getDate());
		
		titleView = (TextView)row.findViewById(R.id.pw_table_title);
		titleView.setText(historyRow.getDescription());

        return row;
	}
}
