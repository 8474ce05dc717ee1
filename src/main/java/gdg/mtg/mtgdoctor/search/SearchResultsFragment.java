/*
 * Shows a list of card search summaries in a ListView and opens a card when a row is tapped.
 * setResultsToShow sorts the given list, shows a count toast and rebuilds the adapter. The list
 * change, the toast and the adapter update are all posted to a handler created in onCreateView, so
 * these methods can be called from worker threads once onCreateView has run. A tapped row opens
 * CardSearchAddViewActivity_v2 with the row's card object if it has one. Otherwise it stores the
 * row's multiverse ID in the deck manager and opens by that ID.
 */
package gdg.mtg.mtgdoctor.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;
import java.util.Collections;

import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.adapters.SearchAdvancedListAdapter;
import mtg.pwc.utils.comparators.MTGSearchInfoComparator;

public class SearchResultsFragment extends Fragment implements AdapterView.OnItemClickListener
{

    private static final String NO_CARD_FOUND = "No Card(s) Found";

    /**
     * Root view inflated in onCreateView; the list view is looked up inside it.
     */
    private View m_fragHolder;

    private ListView m_SearchResultsListView;

    /**
     * The list the adapter shows; setResultsToShow stores the caller's list itself, so sorting
     * reorders the caller's copy too.
     */
    private ArrayList<MTGCardSearchInfo> m_searchResults;

    private Handler m_uiHandler;

    /**
     * Built on the first toast and reused for every later message, together with the text view
     * inside it.
     */
    private Toast m_myToast = null;

    private TextView m_myToastTextView = null;

    public SearchResultsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        m_fragHolder = inflater.inflate(R.layout.fragment_phoenyx_search_results, container, false);

        m_uiHandler = new Handler();

        m_SearchResultsListView = (ListView) m_fragHolder.findViewById(R.id.sca_search_results);

        m_SearchResultsListView.setOnItemClickListener(this);

        m_SearchResultsListView.setVisibility(View.VISIBLE);

        return m_fragHolder;
    }

    /**
     * Sorts and shows the given search results
     * 
     * @param results
     *            An ArrayList that contains the search results
     */
    public void setResultsToShow(ArrayList<MTGCardSearchInfo> results)
    {
        m_searchResults = results;

        // results must be non-null; the sort runs in place with MTGSearchInfoComparator before any
        // message is chosen.
        Collections.sort(m_searchResults, new MTGSearchInfoComparator());

        // An empty list shows NO_CARD_FOUND; for example, three results show "Cards Found: (3)".
        if (results.size() <= 0)
        {
            showNoCardFoundMessage();
        }
        else
        {
            showAmountOfCardFoundMessage(results.size());
        }

        refreshResults();
    }

    public void clearResults()
    {
        // The list is replaced at once, but the adapter is only removed when the posted runnable
        // runs on the UI thread.
        m_searchResults = new ArrayList<MTGCardSearchInfo>();

        m_uiHandler.post(new Runnable()
        {
            public void run()
            {
                m_SearchResultsListView.setAdapter(null);
            }
        });
    }

    public void refreshResults()
    {
        m_uiHandler.post(new Runnable()
        {
            public void run()
            {
                // m_searchResults is read when the runnable runs, not when it is posted, so the
                // newest assigned list is the one shown.
                m_SearchResultsListView.setAdapter(new SearchAdvancedListAdapter(getActivity(), m_searchResults));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.sca_search_results)
        {
            MTGCardSearchInfo info = (MTGCardSearchInfo) parent.getItemAtPosition(position);

            // Rows from an ID lookup carry a card object; rows with none are opened by multiverse
            // ID instead.
            if (info.getCardObject() != null)
            {
                CardSearchAddViewActivity_v2.openSearchActivity(info.getCardObject(), getActivity());
            }
            else
            {
                setMultiverseIDForTransfer(info.getID());

                CardSearchAddViewActivity_v2.openSearchActivity(info.getID(), getActivity());
            }
        }
    }

    /**
     * Empties the active card and stores the ID, so the deck manager carries only the ID to the
     * screen being opened.
     */
    private void setMultiverseIDForTransfer(String multiverseID)
    {
        MTGDeckManager deckMan = MTGDeckManager.getInstance();

        if (deckMan != null)
        {
            deckMan.setActiveCard(null);

            deckMan.setActiveMultiverseID(multiverseID);
        }
    }

    private void showNoCardFoundMessage()
    {
        m_uiHandler.post(new Runnable()
        {
            public void run()
            {
                displayTextToast(NO_CARD_FOUND);
            }
        });
    }

    private void showAmountOfCardFoundMessage(final int cardAmount)
    {
        m_uiHandler.post(new Runnable()
        {
            public void run()
            {
                displayTextToast("Cards Found: (" + cardAmount + ")");
            }
        });
    }

    /**
     * Displays a toast with the given text
     * 
     * @param text
     *            The text to display in the toast
     */
    public void displayTextToast(CharSequence text)
    {
        // Example: the first message builds the toast and its view, and later messages only change
        // the text and call show() again.
        if (m_myToast == null)
        {
            m_myToast = new Toast(getActivity().getApplicationContext());

            // Spans the screen width at the bottom with no offset.
            m_myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);

            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The custom toast layout is inflated with the activity's toast_layout_root view as
            // its parent.
            View layoutView = inflater.inflate(R.layout.mtg_toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

            m_myToastTextView = (TextView) layoutView.findViewById(R.id.toast_text);

            m_myToast.setView(layoutView);
        }

        m_myToastTextView.setText(text);

        m_myToast.show();
    }

}
