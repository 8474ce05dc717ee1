/*
 * Shows the results of a text search, launched through openActivity with the search string in an
 * intent extra. onCreate finishes at once if the intent, its extras or the string is missing or
 * empty. The last filter and its result list are kept in static fields shared by every instance in
 * the process. A launch with the same filter as last time shows that cached list without querying.
 * Any other filter is queried on a worker thread in loadSearchResults, which fills the list
 * fragment and updates the cache.
 */
package gdg.mtg.mtgdoctor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class SearchLongResultsActivity extends FragmentActivity implements View.OnClickListener
{

    /** Extra holding the search filter to load results for */

    public static final String EXTRA_SEARCH_FILTER = "SEARCH_FILTER";

    /**
     * Static, so it outlives each activity instance; compared with the incoming filter in
     * onCreate.
     */
    private static String m_lastSearchFilter = null;

    /**
     * The same list object that was handed to the results fragment, which sorts it in place.
     */
    private static ArrayList<MTGCardSearchInfo> m_lastSearchResults = null;

    private Handler m_uiHandler;

    private SearchResultsFragment m_searchResultsFragment;

    private ProgressDialogFragment m_progFrag;

    private String m_searchFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_card_advanced_results);

        m_uiHandler = new Handler();

        m_progFrag = ProgressDialogFragment.newInstance(R.string.searching_cards);

        m_searchResultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.search_results_fragment);

        Intent thisIntent = getIntent();

        if (thisIntent == null)
        {
            // finish() does not stop onCreate, but the else branches hold all the remaining setup,
            // so nothing else runs.
            finish();
        }
        else
        {
            if (thisIntent.getExtras() == null)
            {
                finish();
            }
            else
            {
                m_searchFilter = thisIntent.getExtras().getString(EXTRA_SEARCH_FILTER);

                if (m_searchFilter != null && m_searchFilter.length() > 0)
                {
                    View backBtn = findViewById(R.id.search_card_back_button);

                    backBtn.setOnClickListener(this);

                    // Example: searching "bolt" twice in a row shows the cached list the second
                    // time without a database query. The first launch always loads, because
                    // equals(null) is false.
                    if (m_searchFilter.equals(m_lastSearchFilter))
                    {
                        m_searchResultsFragment.setResultsToShow(m_lastSearchResults);
                    }
                    else
                    {
                        loadSearchResults(m_searchFilter);
                    }
                }
                else
                {
                    finish();
                }
            }
        }
    }

    /**
     * Runs the query on a new thread; the progress dialog is started and stopped through
     * m_uiHandler.
     */
    private void loadSearchResults(final String searchFiler)
    {
        if (searchFiler != null)
        {
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {

                    m_uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            ProgressDialogFragment.startProgress(m_progFrag, getSupportFragmentManager());
                        }
                    });

                    ArrayList<MTGCardSearchInfo> searchInfo = new ArrayList<MTGCardSearchInfo>();

                    // search the database for names matching the string
                    MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(getApplicationContext());

                    helper.tryDBOpen();

                    // Appends every matching row for the filter into searchInfo.
                    helper.getCardsInfoFromDB(searchFiler, searchInfo);

                    // set the results in the UI

                    m_searchResultsFragment.setResultsToShow(searchInfo);

                    // The cache is written only after the query, so a new search replaces both
                    // fields with the filter and its already-sorted list.
                    m_lastSearchFilter = searchFiler;

                    m_lastSearchResults = searchInfo;

                    m_uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            ProgressDialogFragment.stopProgress(m_progFrag);
                        }
                    });
                }

            }).start();
        }
    }

    /**
     * Opens the SearchLongResultsActivity activity
     * 
     * @param caller
     *            The activity opening the SearchLongResultsActivity
     * @param searchFilter
     *            The search string for the cards to load
     */
    public static void openActivity(Activity caller, String searchFilter)
    {
        // The filter travels as the EXTRA_SEARCH_FILTER string that onCreate reads back.
        Intent i = new Intent(caller, SearchLongResultsActivity.class);

        i.putExtra(EXTRA_SEARCH_FILTER, searchFilter);

        caller.startActivity(i);
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button registers this listener; any other view id does nothing.
        if (v.getId() == R.id.search_card_back_button)
        {
            finish();
        }
    }

}
