/*
 * Builds and saves a deck from card-id-to-count maps in a background AsyncTask. The constructor
 * takes a deck shell and the main-board and sideboard maps. doInBackground renames the deck if its
 * name is taken, looks up each map's ids in the local card database, and adds the found cards with
 * their counts. It then writes the deck through the deck database helper. The listener hears of
 * the start and the end on the UI thread, and of progress from the worker thread.
 */
package gdg.mtg.mtgdoctor.nfc.tasks;

import android.content.Context;
import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskNfcDeckLoader extends AsyncTask<Void, Void, Void> {

    private MTGDeck mDeckToLoad;
    private Context mContext;
    /**
     * Held weakly so a pending task does not keep the listener alive; once the listener is
     * collected, every callback is quietly skipped.
     */
    private WeakReference<NfcDeckLoadListener> mListener;

    private Map<String, Integer> mMainBoardCards;
    private Map<String, Integer> mSideboardCards;

    public interface NfcDeckLoadListener {
        void onLoadStart();
        void onProgressUpdate(String message, int prog, int progTotal);
        void onLoadCompleted(boolean isSuccess);
    }

    public TaskNfcDeckLoader(Context ctx, MTGDeck deckInfo, Map<String, Integer> mainBoardCards,
            Map<String, Integer> sideboardCards, NfcDeckLoadListener listener) {
        // The application context outlives any activity, so the task can run to the end without
        // holding on to the caller's screen.
        mContext = ctx.getApplicationContext();
        mDeckToLoad = deckInfo;
        mMainBoardCards = mainBoardCards;
        mSideboardCards = sideboardCards;
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null) {
            NfcDeckLoadListener listener = mListener.get();
            if(listener != null) {
                listener.onLoadStart();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(mContext);
        localHelper.tryDBOpen();

        MTGDatabaseHelper dbHelper = new MTGDatabaseHelper(mContext);

        String deckName = mDeckToLoad.getName();
        // A taken name gets a space and the current locale date-time appended, so "Elves" is saved
        // as "Elves " plus the timestamp instead of clashing with the stored deck.
        if(dbHelper.isDeckByThisNameInDBAlready(deckName)) {
            String timeStamp = SimpleDateFormat.getDateTimeInstance().format(new Date());
            deckName += " " + timeStamp;
            mDeckToLoad.setName(deckName);
        }

        String message = mContext.getString(R.string.nfc_deck_loading_progress);
        List<MTGCard> cardsOut = new ArrayList<MTGCard>();
        String [] cardIds = getCardIdArr(mMainBoardCards);
        // Fills cardsOut with the cards the local database finds; ids it does not find are absent,
        // so the progress total counts found cards, not map entries.
        localHelper.getCardsByMultiverseID(cardIds, cardsOut);

        for(int i=0; i<cardsOut.size(); i++) {
            MTGCard tempCard = cardsOut.get(i);
            // The count is looked up by the card's multiverse id, which has to match a key of the
            // map that was passed in for the lookup to hit.
            mDeckToLoad.addCopiesToDeck(tempCard, mMainBoardCards.get(tempCard.getMultiverseID()));
            // Runs on the worker thread, so listener implementations have to post to the UI thread
            // themselves before touching views.
            notifyProgress(message, i+1, cardsOut.size());
        }

        message = mContext.getString(R.string.nfc_sideboard_loading_progress);
        cardsOut = new ArrayList<MTGCard>();
        cardIds = getCardIdArr(mSideboardCards);
        localHelper.getCardsByMultiverseID(cardIds, cardsOut);

        for(int i=0; i<cardsOut.size(); i++) {
            MTGCard tempCard = cardsOut.get(i);
            mDeckToLoad.addCopiesToSideboard(tempCard, mSideboardCards.get(tempCard.getMultiverseID()));
            notifyProgress(message, i+1, cardsOut.size());
        }

        // Closed only after both boards are read, because both lookups go through this helper.
        localHelper.close();

        // The deck is written only after both boards are filled, so the stored record holds every
        // card that was found.
        dbHelper.insertDeck(mDeckToLoad);
        dbHelper.updateDeck(mDeckToLoad);
        return null;
    }

    private void notifyProgress(String message, int curr, int total) {
        if(mListener != null) {
            NfcDeckLoadListener listener = mListener.get();
            if(listener != null) {
                listener.onProgressUpdate(message, curr, total);
            }
        }
    }

    private String[] getCardIdArr(Map<String, Integer> cardIdMap) {
        // Copies the keys in the map's iteration order; an empty map gives an empty array and so
        // no lookups.
        String [] cardIds = new String[cardIdMap.keySet().size()];
        int index = 0;
        for(String cardId : cardIdMap.keySet()) {
            cardIds[index] = cardId;
            index++;
        }
        return cardIds;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(mListener != null) {
            NfcDeckLoadListener listener = mListener.get();
            if(listener != null) {
                // Always passes true, since doInBackground returns no result that could signal
                // failure.
                listener.onLoadCompleted(true);
            }
        }
    }
}
