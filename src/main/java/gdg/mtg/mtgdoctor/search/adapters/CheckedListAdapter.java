/*
 * Turns an array of names into rows, each with a label and a checkbox. Each row's checked state
 * lives in a StateTrackerCardSet rather than in the views. The constructor builds one tracker per
 * name and keeps it both in display order and in a map keyed by name for markSetsSelected. getView
 * binds recycled rows by tagging the checkbox with its tracker, so checkbox changes, row clicks
 * and toggleSelection all update that tracker. getSelectedItems then collects the selected
 * trackers in display order.
 */
package gdg.mtg.mtgdoctor.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.statetrackers.StateTrackerCardSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckedListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	
	/**
	 * Trackers in display order; the list position indexes this array directly.
	 */
	private StateTrackerCardSet[] 				 mItemsToTrack;
	/**
	 * Same trackers keyed by getSetName(); when two names are equal, the later tracker replaces
	 * the earlier one in the map, so only it can be marked by markSetsSelected.
	 */
	private HashMap<String, StateTrackerCardSet> mStateTrackerMap; 
	private Context 							 mContext;

	
	/******************************************************
	 * Constructors
	 *****************************************************/
	
	public CheckedListAdapter(Context mContext, String[] mItemList)
	{
		super();
		this.mContext = mContext;
		this.mItemsToTrack = new StateTrackerCardSet[mItemList.length];
		this.mStateTrackerMap = new HashMap<>();

		for ( int i = 0; i < mItemList.length; i++)
		{
			StateTrackerCardSet tempTracker =  new StateTrackerCardSet(mItemList[i]);
			this.mItemsToTrack[i] = tempTracker;
			this.mStateTrackerMap.put(tempTracker.getSetName(), tempTracker);
		}

	}

	/******************************************************
	 * Inherited Methods
	 *****************************************************/

	@Override
	public int getCount()
	{
		return mItemsToTrack.length;
	}

	@Override
	public Object getItem(int position)
	{
		return mItemsToTrack[position];
	}

	@Override
	public long getItemId(int position)
	{
		// We don't need ids
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;

		// A new row is inflated and wired only when there is nothing to recycle; a recycled row
		// already carries its ViewHolder tag and its listeners.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.search_checkbox_listitem, parent, false);
			view.setOnClickListener(this);

			TextView itemText = (TextView) view.findViewById(R.id.search_cbx_listitem_itemtext);
			CheckBox itemCheck = (CheckBox) view.findViewById(R.id.search_cbx_listitem_checkbox);

			holder = new ViewHolder();
			holder.mItemCheck = itemCheck;
			holder.mItemText = itemText;

			holder.mItemCheck.setOnCheckedChangeListener(this);

			view.setTag(holder);
		} 

		holder   	=	(ViewHolder) view.getTag();
		StateTrackerCardSet sets	= 	(StateTrackerCardSet) getItem(position);

		holder.mItemText.setText(sets.getSetName());
		// Tagging before setChecked matters: the change listener fired by setChecked must update
		// this position's tracker, not the one the recycled row showed before.
		holder.mItemCheck.setTag(sets);
		holder.mItemCheck.setChecked(sets.getSelected());

		return view;
	}

	/******************************************************
	 * Instance Methods
	 *****************************************************/
	
	public List<StateTrackerCardSet> getSelectedItems()
	{
		// Scans in display order, so the result follows list order rather than the order in which
		// items were checked.
		ArrayList<StateTrackerCardSet> setsChecked
			= new ArrayList<StateTrackerCardSet>(); 
		
		for ( StateTrackerCardSet tracker : mItemsToTrack)
			if ( tracker.getSelected() )
				setsChecked.add(tracker);

		return setsChecked;
	
	}

	/******************************************************
	 * Implemented Methods
	 *****************************************************/

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The tracker comes from the tag set in getView; an untagged checkbox changes nothing.
		StateTrackerCardSet tracker = (StateTrackerCardSet) buttonView.getTag();

		if(tracker != null)
			tracker.setSelected(isChecked);

	}

	public void toggleSelection(int itemPosition)
	{
		// Positions at or past the end are ignored; a negative position would throw.
		if ( itemPosition < mItemsToTrack.length )
			mItemsToTrack[itemPosition].setSelected(!mItemsToTrack[itemPosition].getSelected());
	}

	@Override
	public void onClick(View v)
	{
		// A click on the view should toggle the check box.  so perform toggle on checkbox
		ViewHolder holder = (ViewHolder) v.getTag();
		
		if ( holder != null )
		{
			StateTrackerCardSet tracker = (StateTrackerCardSet) holder.mItemCheck.getTag();
			
			if ( tracker != null )
				holder.mItemCheck.setChecked(!tracker.getSelected());
			
		}
		
	}
	
	/**
	 * Only ever sets trackers to selected, never clears them; names missing from the map are
	 * skipped.
	 */
	public void markSetsSelected(String[] setsToMark)
	{
		for(String set : setsToMark)
		{
			if(mStateTrackerMap.containsKey(set))
				mStateTrackerMap.get(set).setSelected(true);
		}
		
	}
	
	/******************************************************
	 * Nested Classes
	 *****************************************************/

	private static class ViewHolder
	{ 
		public TextView mItemText; 
		public CheckBox mItemCheck;
	}

}
