/*
 * Empties a deck in the background by removing each card from the in-memory MTGDeck and deleting
 * its database row. Afterwards the deck's information and card rows are written again. The
 * listener is told on the UI thread before and after the work.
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

public class TaskRemoveAllCards extends AsyncTask<Void, Void, Void>
{
    private Context mContext;
    private MTGDeck mDeck;
    private WeakReference<IRemoveCardsListener> mListener;


    public TaskRemoveAllCards(Context context, MTGDeck deck, IRemoveCardsListener listener)
    {
        // Keeping only the application context avoids holding an Activity alive while the task
        // runs.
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
            mDeck.removeCardFromDeck(card);
            db.deleteCardFromDeck(mDeck, card);
        }

        // These run after the loop so the saved deck reflects the emptied card list.
        db.updateDeckInformation(mDeck);
        db.upsertDeckCards(mDeck);

        // One helper is opened per run and closed here once all writes are done.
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
