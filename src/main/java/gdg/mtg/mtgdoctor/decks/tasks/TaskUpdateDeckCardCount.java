/*
 * Adds mAmountToAdd copies of the tracker's primary card to a deck off the UI thread, writes the
 * card to the deck database and returns the deck's new total. A weakly held listener is told when
 * the work starts and when it ends, and gets the same tracker both times. If the listener has been
 * collected, it simply gets no callbacks.
 */
package gdg.mtg.mtgdoctor.decks.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.boards.helper.MtgDeckHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class TaskUpdateDeckCardCount extends AsyncTask<Void, Void, Integer> {
    private IMTGBoardCardTracker mTracker;
    private MTGDeck mDeck;
    private int mAmountToAdd;

    private Context mContext;

    private int mGroup;

    private WeakReference<TaskUpdateDeckCardListener> mListener;

    public TaskUpdateDeckCardCount(Context context, int x, IMTGBoardCardTracker tracker, MTGDeck deck, int group, TaskUpdateDeckCardListener listener) {
        // Keeps the application context rather than the caller's, so the task does not hold an
        // activity that it may outlive.
        mContext = context.getApplicationContext();
        mAmountToAdd = x;
        mDeck = deck;
        mTracker = tracker;
        mGroup = group;
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mListener.get() != null) {
            TaskUpdateDeckCardListener listener = mListener.get();
            listener.onDeckUpdateStart(mTracker);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        IMTGCard card = mTracker.getPrimaryCard();
        int prevCardCount = mTracker.getCardAmount(card);
        // The target count is absolute, not a delta: with 3 copies tracked and x = -1,
        // setCardCopies receives 2.
        int totalToSet = prevCardCount + mAmountToAdd;

        // See if this is a commander card for the UI
        boolean isCommander = card.getMultiverseID().equals(mDeck.getCommanderId());

        // The in-memory deck changes before the database write, so the total returned below
        // includes the change even if the write throws and is only logged.
        MtgDeckHelper.getInstance().setCardCopies(mDeck, card, mGroup, totalToSet);

        try {
            MTGDatabaseHelper db = new MTGDatabaseHelper(mContext);
            // Update entry in DB.
            db.upsertCardInDeck(mDeck, (MTGCard) card, mGroup == 10);

            db.close();

            // Small hack to update the UI elements if we changed the commander
            if(isCommander) {
                // Runs only when the card's multiverse id equals the deck's commander id.
                db.updateDeckInformation(mDeck);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Computed on the background thread; this value becomes the deckSize argument of
        // onPostExecute.
        return mDeck.getTotalAmountOfCardsInDeck();
    }

    @Override
    protected void onPostExecute(Integer deckSize) {
        super.onPostExecute(deckSize);
        // The weak reference is checked on the UI thread after the work, so a listener collected
        // meanwhile is skipped.
        if(mListener.get() != null) {
            TaskUpdateDeckCardListener listener = mListener.get();
            listener.onDeckUpdateComplete(mTracker, deckSize);
        }
    }

    public interface TaskUpdateDeckCardListener {
        void onDeckUpdateStart(IMTGBoardCardTracker tracker);

        void onDeckUpdateComplete(IMTGBoardCardTracker tracker, int newDeckSize);
    }
}
