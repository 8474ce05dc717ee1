/*
 * Clears a deck except for its lands. Only cards whose isCardLand is false are removed from the
 * MTGDeck and deleted from the database, and then the deck information and card rows are saved
 * again. Listener callbacks on the UI thread bracket the work.
 */
package gdg.mtg.mtgdoctor.decks.tasks;

import android.content.Context;
import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.decks.tasks.listeners.IRemoveCardsListener;

import java.lang.ref.WeakReference;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class TaskRemoveAllCardsNoLands extends AsyncTask<Void, Void, Void>
{
    private Context mContext;
    private MTGDeck mDeck;
    private WeakReference<IRemoveCardsListener> mListener;


    public TaskRemoveAllCardsNoLands(Context context, MTGDeck deck, IRemoveCardsListener listener)
    {
        // Application context only, so no Activity is retained by the background task.
        mContext = context.getApplicationContext();
        mDeck = deck;
        mListener = new WeakReference<>(listener);
    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        IRemoveCardsListener listener = mListener.get();
        if(null != listener)
        {
            listener.onRemoveStart();
        }
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        List<MTGCard> cards = mDeck.getDeckAsCardPile();

        MTGDatabaseHelper db = new MTGDatabaseHelper(mContext);
        for(MTGCard card : cards)
        {
            // Lands are skipped in both the in-memory deck and the database, so the two stay in
            // step.
            if(!card.isCardLand())
            {
                mDeck.removeCardFromDeck(card);
                db.deleteCardFromDeck(mDeck, card);
            }

        }

        // Saved after the loop so the stored deck matches the cards that remain.
        db.updateDeckInformation(mDeck);
        db.upsertDeckCards(mDeck);

        db.close();

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        IRemoveCardsListener listener = mListener.get();
        if(null != listener)
        {
            listener.onRemoveEnd();
        }
    }
}
