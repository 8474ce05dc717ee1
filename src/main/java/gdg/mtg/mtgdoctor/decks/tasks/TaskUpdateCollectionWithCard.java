/*
 * Adds the cards of one or more board trackers to collection "col1" in the database on a
 * background thread. Each card's entry is loaded or created by multiverse ID, and the tracker's
 * amount is added to the non-foil count. The entry is then saved and the total written back onto
 * the card, and a card's first copy also bumps its set's unique count. Progress is published once
 * per tracker.
 */
package gdg.mtg.mtgdoctor.decks.tasks;

import android.content.Context;
import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class TaskUpdateCollectionWithCard extends AsyncTask<IMTGBoardCardTracker, IMTGBoardCardTracker, Object>
{
    private Context mContext;
    private WeakReference<ICollectionUpdateListener> mListener;

    public TaskUpdateCollectionWithCard(Context context, ICollectionUpdateListener listener)
    {
        mContext = context.getApplicationContext();
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        ICollectionUpdateListener listener = mListener.get();
        if(null != listener)
        {
            listener.onCollectionUpdateStart();
        }
    }

    @Override
    protected Object doInBackground(IMTGBoardCardTracker... imtgBoardCardTrackers)
    {
        //Update the collection with the card in the deck
        MTGDatabaseHelper helper = new MTGDatabaseHelper(mContext);

        // One set entry is reused as a lookup key; only its set name changes per card.
        MTGCollectionSetEntry tempSetEntry = new MTGCollectionSetEntry("col1", "", 0, 0);
        for(IMTGBoardCardTracker tracker : imtgBoardCardTrackers)
        {
            for(IMTGCard card : tracker)
            {

                tempSetEntry.setSetName(card.getCardSetName());
                MTGCollectionSetEntry foundSetEntry = helper.hasSetEntry(tempSetEntry);
                MTGCollectionCardEntry tempCardEntry = helper.getCollectionCardEntry(card.getMultiverseID());
                if (null == tempCardEntry) {
                    tempCardEntry = new MTGCollectionCardEntry("col1", card.getMultiverseID(), card.getCardName(), card.getCardSetName(), card.getCardRarity(), 0, 0);
                    tempCardEntry.setCardCollectorNumber("" + card.getCardNumber());
                }
                // An existing entry with both counts at zero also counts as new.
                boolean isNewCard = (tempCardEntry.getCardQty() == 0 && tempCardEntry.getCardFoilQty() == 0);
                // For example, 2 owned copies plus 3 in the tracker give 5; foil counts are left
                // as they were.
                int qty = tempCardEntry.getCardQty() + tracker.getCardAmount(card);
                int qtyFoil = tempCardEntry.getCardFoilQty();

                tempCardEntry.setCardQty(qty);
                tempCardEntry.setCardFoilQty(qtyFoil);

                helper.upsertCollectionCardEntry(tempCardEntry);
                // The card shows regular plus foil copies, so 5 regular and 1 foil give 6.
                card.setAmmountInCollection(qty + qtyFoil);

                // Only the first copy adds a unique card to its set, and only when the set entry
                // exists.
                if (isNewCard && null != foundSetEntry) {
                    //If its a new card then we have a new unique in that set. Otherwise nothing changes
                    foundSetEntry.setExpectedCurrentQty(foundSetEntry.getCurrentQty() + 1);
                    helper.upsertCollectionSetEntry(foundSetEntry);
                }

                // Cancellation is checked after each card and after each tracker, and both breaks
                // still reach close below.
                if (isCancelled()) break;
            }

            publishProgress(tracker);

            if(isCancelled()) break;
        }


        helper.close();

        return null;
    }

    @Override
    protected void onProgressUpdate(IMTGBoardCardTracker... values)
    {
        super.onProgressUpdate(values);

        ICollectionUpdateListener listener = mListener.get();
        if(null != listener)
        {
            // Only the first value is passed on, since one tracker is published per call.
            listener.onCollectionUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object o)
    {
        super.onPostExecute(o);

        ICollectionUpdateListener listener = mListener.get();
        if(null != listener)
        {
            // Not reached when the task was cancelled, since AsyncTask then calls onCancelled
            // instead.
            listener.onCollectionUpdateCompleted();
        }
    }

    public interface ICollectionUpdateListener
    {
        void onCollectionUpdateStart();
        void onCollectionUpdateProgress(IMTGBoardCardTracker tracker);
        void onCollectionUpdateCompleted();
    }
}
