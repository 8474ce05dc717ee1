/*
 * Walks every card of one set in a local source database and stores each card into a second
 * database, marked so that its image is not fetched, while reporting per-card progress to a weakly
 * held listener. onPreExecute signals the start, doInBackground copies the cards and calls the
 * listener directly from the worker thread, and onPostExecute reports the set or null. Any
 * exception stops the run, and the listener then gets onClearFailed followed by onClearEnd(null).
 * Cancellation reports onClearFailed(null) instead.
 */
package gdg.mtg.mtgdoctor.tools.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGSet;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskClearSetImages extends AsyncTask<MTGSet, Void, MTGSet> {

    private WeakReference<ClearSetImageListener> mListener;
    private MTGLocalDatabaseHelper mDbHelper;
    private MTGDatabaseHelper mDbHelperOutCards;

    public TaskClearSetImages(MTGLocalDatabaseHelper dbInCards,
                              MTGDatabaseHelper dbOutCards,
                              ClearSetImageListener listener) {

        mListener = new WeakReference<>(listener);
        mDbHelper = dbInCards;
        mDbHelperOutCards = dbOutCards;
    }

    @Override
    protected void onPreExecute() {

        if (mListener != null) {

            ClearSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onClearStart();
            }
        }
    }

    /**
     * Called from doInBackground, so onClearStatus runs on the worker thread, not the UI thread.
     */
    private void notifyUpdate(MTGSet set, int curr, int total) {

        if (mListener != null) {

            ClearSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onClearStatus(set, curr, total);
            }

        }
    }

    @Override
    protected MTGSet doInBackground(MTGSet... mtgSets) {

        MTGSet set = mtgSets[0];

        try {

            mDbHelper.tryDBOpen();

            // Cards are looked up by the set's full name, not its short name.
            List<MTGCard> cardsInSet = mDbHelper.getCardsFromSets(new String[] {set.getName()});

            // Progress is 1-based and is reported before each card is stored, so a 40-card set
            // reports (1, 40) first and (40, 40) last; an empty set sends no updates and still
            // returns the set.
            int curr = 1;
            int total = cardsInSet.size();
            for(MTGCard card : cardsInSet) {

                notifyUpdate(set, curr, total);
                // The flag is set before storeCard so that the stored copy carries it.
                card.setDontFetch(true);
                mDbHelperOutCards.storeCard(card);
                curr++;
            }

        }
        catch(Exception e) {

            notifyFailure(e);
            return null;
        }

        return set;
    }

    private void notifyFailure(Exception e) {

        if (mListener != null) {

            ClearSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onClearFailed(e);
            }
        }
    }

    @Override
    protected void onPostExecute(MTGSet set) {

        if (mListener != null) {

            ClearSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onClearEnd(set);
            }
        }
    }

    @Override
    protected void onCancelled() {

        if (mListener != null) {

            ClearSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onClearFailed(null);
            }
        }
    }

    public interface ClearSetImageListener {

        void onClearStart();
        void onClearStatus(MTGSet set, int progress, int total);
        void onClearFailed(Exception e);
        void onClearEnd(MTGSet set);
    }
}
