/*
 * Shows the summary for one collection: its name, owned/total card count, a completion bar with a
 * percentage label, and a total-copies line. onCreateView inflates the layout and keeps the root
 * and child views. Every other method works through those references, so the methods need
 * onCreateView to have run first. The root view receives click, long-click and context-menu
 * registration, and isClicked lets a shared listener tell whether a clicked view is this
 * fragment's root.
 */
package gdg.mtg.mtgdoctor.collections.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

public class CollectionMainFragment extends Fragment {
    private View m_fragmentView;
    private TextView m_tvCollectionName;
    private TextView m_tvCollectionCardAmount;
    private CompletionTextProgressBar m_ctpBar;
    private TextView m_tvCollectionCopies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.collection_fragment_overall, container, false);
        
        m_tvCollectionName = (TextView) fragmentView.findViewById(R.id.tv_collection_name);
        m_tvCollectionCardAmount = (TextView) fragmentView.findViewById(R.id.tv_collection_cards_count);
        m_ctpBar = (CompletionTextProgressBar) fragmentView.findViewById(R.id.pb_collection_completion);
        m_tvCollectionCopies = (TextView) fragmentView.findViewById(R.id.tv_collection_cards_copies);

        // Root kept so listeners, context-menu registration and isClicked can all refer to the
        // whole fragment view.
        m_fragmentView = fragmentView;
        return fragmentView;
    }
    
    public void setOnClickListener (View.OnClickListener listener) {
    	m_fragmentView.setOnClickListener(listener);
    }

    public void setOnLongClickListener (View.OnLongClickListener listener) {
    	m_fragmentView.setOnLongClickListener(listener);
    }

    public void registerForContextMenu(Activity caller) {
    	caller.registerForContextMenu(m_fragmentView);
    }

    public void unregisterForContextMenu(Activity caller) {
    	caller.unregisterForContextMenu(m_fragmentView);
    }

    /**
     * Determine if this fragment has been clicked.
     * @param v a view that has been clicked
     * @return true if the provided view is this fragment
     */
    public boolean isClicked(View v) {
    	// True only for the root view itself; a click that arrives on a child view does not count.
    	if (v.equals(m_fragmentView)) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public void setCollectionName (String name) {
        m_tvCollectionName.setText(name);
    }

    public void setCollectionCardAmount (int current, int max) {
        m_tvCollectionCardAmount.setText(current+"/"+max);
        // Integer percentage, truncated; a max of zero or less is treated as 1 to avoid division
        // by zero. For example 37/150 gives 3700/150 = 24.
        int percent = (current*100)/(max <= 0 ? 1 : max);

        // White label below 50% and black from 50% on, likely to keep the label readable against
        // the filled part of the bar.
        if (percent < 50) {
            m_ctpBar.setTextColor(Color.WHITE);
        } else {
            m_ctpBar.setTextColor(Color.BLACK);
        }
        m_ctpBar.setProgress(percent);
        m_ctpBar.setText(percent+"% Collected!");
    }

    public void setCollectionCopies(int copies) {
        // Any negative count hides the line entirely; zero or more shows it.
        if (copies < 0) {
            m_tvCollectionCopies.setVisibility(View.GONE);
        } else {
            m_tvCollectionCopies.setText("Total Copies: " + copies);
            m_tvCollectionCopies.setVisibility(View.VISIBLE);
        }
    }
}
