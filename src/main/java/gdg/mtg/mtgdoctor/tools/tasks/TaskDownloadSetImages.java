/*
 * Makes sure every card of one set has its image by loading each image in turn on a background
 * thread, storing each card into a second database and releasing its image before moving on.
 * Start, progress, failure and end go to a weakly held listener, and the progress and failure
 * calls come from the worker thread. The run stops at the first card whose image comes back null
 * or at any exception, and reports onDownloadFailed and then onDownloadEnd(null); cards stored
 * before that point remain stored. Cancellation reports onDownloadFailed(null).
 */
package gdg.mtg.mtgdoctor.tools.tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGSet;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskDownloadSetImages extends AsyncTask<MTGSet, Void, MTGSet> {

    private WeakReference<DownloadSetImageListener> mListener;
    private MTGLocalDatabaseHelper mDbHelper;
    private MTGDatabaseHelper mDbHelperOutCards;

    public TaskDownloadSetImages(MTGLocalDatabaseHelper dbInCards,
                              MTGDatabaseHelper dbOutCards,
                              DownloadSetImageListener listener) {

        mListener = new WeakReference<>(listener);
        mDbHelper = dbInCards;
        mDbHelperOutCards = dbOutCards;
    }

    @Override
    protected void onPreExecute() {

        if (mListener != null) {

            DownloadSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onDownloadStart();
            }
        }
    }

    private void notifyUpdate(MTGSet set, int curr, int total) {

        if (mListener != null) {

            DownloadSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onDownloadStatus(set, curr, total);
            }

        }
    }

    @Override
    protected MTGSet doInBackground(MTGSet... mtgSets) {

        MTGSet set = mtgSets[0];

        try {

            mDbHelper.tryDBOpen();

            List<MTGCard> cardsInSet = mDbHelper.getCardsFromSets(new String[] {set.getName()});

            // Progress is 1-based and is sent after the image load but before the null check, so a
            // failing card is still counted: if card 5 of 20 has no image, the last update is (5,
            // 20).
            int curr = 1;
            int total = cardsInSet.size();
            for(MTGCard card : cardsInSet) {

                // Loading the image fetches it if it is not stored yet.
                Drawable tempImage = card.getCardImage();
                notifyUpdate(set, curr, total);

                if(tempImage == null) {

                    // A missing image is reported with a null exception, the same argument that
                    // cancellation passes.
                    notifyFailure(null);
                    return null;
                }

                // A card is stored only after its image has loaded.
                mDbHelperOutCards.storeCard(card);
                // Frees the loaded image once the card is stored, before the next card's image is
                // loaded.
                card.releaseImageResources();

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

            DownloadSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onDownloadFailed(e);
            }
        }
    }

    @Override
    protected void onPostExecute(MTGSet set) {

        if (mListener != null) {

            DownloadSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onDownloadEnd(set);
            }
        }
    }

    @Override
    protected void onCancelled() {

        if (mListener != null) {

            DownloadSetImageListener listener = mListener.get();

            if (listener != null) {

                listener.onDownloadFailed(null);
            }
        }
    }

    public interface DownloadSetImageListener {

        void onDownloadStart();
        void onDownloadStatus(MTGSet set, int progress, int total);
        void onDownloadFailed(Exception e);
        void onDownloadEnd(MTGSet set);
    }
}
