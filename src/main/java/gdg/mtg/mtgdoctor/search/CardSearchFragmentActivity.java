/*
 * Hosts a card-scanning camera fragment and a results list, and routes both kinds of search. A
 * text search clears the list and opens SearchLongResultsActivity with the string. A scanned
 * multiverse ID goes to searchCardId, which queries the local database on a worker thread. That
 * thread locks orientation and shows a progress dialog through the UI handler while the query
 * runs. When exactly one card matches, it shows that card in the list, makes it the deck manager's
 * active card and opens the add/view screen. onCreate must run first, because it sets the handler,
 * the dialog and both fragment references that every later call uses.
 */
package gdg.mtg.mtgdoctor.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cardscan.CardCameraFragment;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.fragments.MTGCardScannedListener;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class CardSearchFragmentActivity extends FragmentActivity implements ISearchActivity, MTGCardScannedListener
{

    /**
     * Created in onCreate on the main thread, so runnables the worker thread in searchCardId posts
     * here run on the UI thread.
     */
    private Handler m_uiHandler;

    private SearchResultsFragment m_searchResultsFragment;

    /**
     * One dialog instance, started and stopped around each ID lookup.
     */
    private ProgressDialogFragment m_progFrag;

    private CardCameraFragment mScanFragment;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        setContentView(R.layout.search_card_advanced_v2);

        m_uiHandler = new Handler();

        m_progFrag = ProgressDialogFragment.newInstance(R.string.searching_cards);

        // The scan fragment comes from the layout; registering this activity sends each scan
        // result to onCardScanned.
        mScanFragment = (CardCameraFragment) getSupportFragmentManager().findFragmentById(R.id.scan_frag);
        mScanFragment.setOnCardScannedListener(this);

        m_searchResultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.search_results_fragment);
    }

    @Override
    public void startSearch(String searchString)
    {
        // Null or empty strings do nothing; otherwise the list here is emptied and results appear
        // in the separate activity instead.
        if (searchString != null && searchString.length() > 0)
        {
            m_searchResultsFragment.clearResults();

            SearchLongResultsActivity.openActivity(this, searchString);
        }

    }

    @Override
    public void searchCleared()
    {
        m_searchResultsFragment.clearResults();
    }

    @Override
    @SuppressWarnings("boxing")
    public void searchCardId(final String id)
    {
        if (id != null && id.length() > 0)
        {
            // The database work runs off the UI thread; dialog changes are pushed back through
            // m_uiHandler.
            new Thread(new Runnable()
            {

                public void run()
                {

                    // The same orientation value is passed to releaseOrientation once the query
                    // ends, so the lock covers only the lookup.
                    int currOrientation = getRequestedOrientation();
                    MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, CardSearchFragmentActivity.this);

                    m_uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            ProgressDialogFragment.startProgress(m_progFrag, getSupportFragmentManager());
                        }
                    });

                    // clearResults posts its adapter reset to the fragment's handler, so calling
                    // it from this worker thread is allowed.
                    m_searchResultsFragment.clearResults();

                    MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(getApplicationContext());

                    helper.tryDBOpen();

                    ArrayList<MTGCard> cardsOutList = new ArrayList<MTGCard>();

                    // The array holds the single ID; matches are appended to cardsOutList.
                    helper.getCardsByMultiverseID(new String[] { id }, cardsOutList);

                    // Closed before the results are used; the card objects are already in the
                    // list.
                    helper.close();

                    m_uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            ProgressDialogFragment.stopProgress(m_progFrag);
                        }
                    });

                    MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, CardSearchFragmentActivity.this);

                    // Only a single exact match is acted on; zero or several matches end the
                    // thread with nothing shown and no message.
                    if (cardsOutList.size() == 1)
                    {
                        MTGCard foundCard = cardsOutList.get(0);

                        if (foundCard != null)
                        {
                            // setCardObject attaches the full card, so a tap on this row in
                            // SearchResultsFragment opens the card object directly instead of
                            // going by ID.
                            MTGCardSearchInfo searchInfo = createSearchInfo(foundCard);

                            searchInfo.setCardObject(foundCard);

                            ArrayList<MTGCardSearchInfo> cardInfo = new ArrayList<MTGCardSearchInfo>();

                            cardInfo.add(searchInfo);

                            m_searchResultsFragment.setResultsToShow(cardInfo);

                            // need to set the card in the deck manager for preview/save
                            // on existing decks if it ends up going that route.

                            MTGDeckManager deckMan = MTGDeckManager.getInstance();

                            if (deckMan != null)
                            {
                                deckMan.setActiveCard(foundCard);
                            }

                            CardSearchAddViewActivity_v2.openSearchActivity(foundCard, CardSearchFragmentActivity.this);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the list-row summary for a card; for a dual card that is flipped, every field is read
     * from the flipped side. Power and toughness are turned into strings by concatenating with "",
     * and the fourth argument is always an empty string.
     */
    private MTGCardSearchInfo createSearchInfo(MTGCard card)
    {
        MTGCard foundCard = card;

        if (card instanceof MTGDualCard)
        {
            MTGDualCard dualCard = (MTGDualCard) card;

            if (dualCard.getFlipped())
            {
                foundCard = dualCard.getFlippedSide();
            }
        }

        MTGCardSearchInfo searchInfo = new MTGCardSearchInfo(foundCard.getCardName(), foundCard.getMultiverseID(), foundCard.getCardRarity(), "",
                foundCard.getCardSetName(), foundCard.getCardText(), foundCard.getManaString(), foundCard.getCardType(), foundCard.getPower() + "",
                foundCard.getToughness() + "");

        return searchInfo;
    }

    @Override
    public void onCardScanned(String multiverseId)
    {
        // A null ID means the scanner found no match; only a toast is shown and no lookup runs.
        if (multiverseId == null)
        {
            MTGToastManager.getInstance().displayTextToast("TutorCards returned no matches.", this);
        }
        else
        {
            Log.d("DevLog", "Card Found:" + multiverseId);

            searchCardId(multiverseId);
        }
    }
}
