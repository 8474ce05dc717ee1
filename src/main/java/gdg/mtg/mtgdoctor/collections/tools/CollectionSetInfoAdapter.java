/*
 * Lists a collection's sets with each set's name, owned/total count and completion percentage, and
 * can leave out sets marked hidden. The constructor copies the sets into an array.
 * configureVisibleSets chooses between that full array and a filtered list of non-hidden sets, and
 * getCount, getItem and getView all read through whichever mode mShowAll selects.
 * updateDataWithChangeMap applies per-set count changes directly to the set entries, which are the
 * same objects the caller passed in.
 */
package gdg.mtg.mtgdoctor.collections.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CollectionSetInfoAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater inflater;
	private MTGCollectionSetEntry[] m_setsInfo;
	private MTGCollectionSetEntry m_tempSet;
	private View m_tempSetView;
	private TextView m_tempTSetNameView;
	private TextView m_tempSetCardsView;
	private CompletionTextProgressBar m_tempCompletionBar;
	/**
	 * Starts true, so every set is listed until configureVisibleSets(false) is called.
	 */
	private boolean mShowAll = true;
	/**
	 * Filtered list of non-hidden sets; it stays empty until the first configureVisibleSets(false)
	 * and is rebuilt only by that call.
	 */
	private List<MTGCollectionSetEntry> mVisibleSets;
	
	public CollectionSetInfoAdapter(Context context, Set<MTGCollectionSetEntry> setEntries){
		m_context = context;
		m_setsInfo = new MTGCollectionSetEntry[0];
		m_setsInfo = setEntries.toArray(m_setsInfo);
		mVisibleSets = new ArrayList<MTGCollectionSetEntry>();
		inflater = (LayoutInflater)m_context.getSystemService(
	      Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Call this method to change the visible sets.
	 * @param showAll if true then show all sets. Otherwise, discard hidden sets
	 */
	public void configureVisibleSets(boolean showAll) {
		if (m_setsInfo == null) {
			mShowAll = true;
		} else {
			mShowAll = showAll;

			// Showing all leaves the filtered list as it was, since getCount and getItem ignore it
			// in that mode.
			if (!showAll) {
				mVisibleSets = new ArrayList<MTGCollectionSetEntry>();
				for (MTGCollectionSetEntry set : m_setsInfo) {
					if (!set.isHidden()) {
						mVisibleSets.add(set);
					}
				}
			}	
		}
	}
	
	@Override
	public int getCount() {
		return mShowAll ? m_setsInfo.length : mVisibleSets.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowAll ? m_setsInfo[position] : mVisibleSets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		m_tempSet = (MTGCollectionSetEntry) getItem(position);
		m_tempSetView = inflater.inflate(R.layout.collection_set_info, parent, false);
		m_tempTSetNameView = (TextView) m_tempSetView.findViewById(R.id.tv_set_name);
		m_tempSetCardsView = (TextView) m_tempSetView.findViewById(R.id.tv_collection_cards_count);
		m_tempCompletionBar = (CompletionTextProgressBar) m_tempSetView.findViewById(R.id.pb_collection_completion);
		
		m_tempSetCardsView.setText(m_tempSet.getCurrentQty()+"/"+m_tempSet.getTotalQty());

		// A total of zero or less divides by 1 instead; e.g. 45/90 gives 50, which selects black
		// label text.
		int percent = (m_tempSet.getCurrentQty()*100)/(m_tempSet.getTotalQty() <= 0 ? 1 : m_tempSet.getTotalQty());
		if (percent < 50) {
			m_tempCompletionBar.setTextColor(Color.WHITE);
		} else {
			m_tempCompletionBar.setTextColor(Color.BLACK);
		}
		m_tempCompletionBar.setProgress(percent);
		m_tempCompletionBar.setText(percent+"% Collected!");

		StringBuilder setNameBuilder = new StringBuilder();
		setNameBuilder.append(m_tempSet.getSetName());
		// In show-all mode hidden sets stay listed with a suffix. The GONE branch is reached only
		// by a set that became hidden after the filtered list was built.
		if (m_tempSet.isHidden()) {
			if (mShowAll) {
				setNameBuilder.append(" (").append(m_context.getString(R.string.set_hidden)).append(")");
				m_tempSetView.setVisibility(View.VISIBLE);
			} else {
				m_tempSetView.setVisibility(View.GONE);
			}
		} 
		m_tempTSetNameView.setText(setNameBuilder.toString());
		// The tag holds the position in the current mode's list, not in the full array.
		m_tempSetView.setTag(Integer.valueOf(position));
		return m_tempSetView;
	}

    /**
     * Keys are set names and values are quantity changes. For example, an entry with a current
     * count of 10 and a change of -2 gets an expected count of 8 and is invalidated. Sets missing
     * from the map are left untouched.
     */
    public void updateDataWithChangeMap(HashMap<String, Integer> changedSets) {
        for (MTGCollectionSetEntry entry : m_setsInfo) {
            if (changedSets.containsKey(entry.getSetName())) {
                int currQuanty = entry.getCurrentQty();
                currQuanty += changedSets.get(entry.getSetName());
                entry.setExpectedCurrentQty(currQuanty);
                entry.invalidateSet();
            }
        }
    }
}
