/*
 * The listener calls run in a fixed order: onGenerationStart on the UI thread before drawing, then
 * either onSuccess or onFailure after drawing, or onCanceled in their place when the task is
 * cancelled. The drawing step and the reporting step share mFailure, which carries a caught error
 * from the worker thread to the UI thread.
 */
package gdg.mtg.mtgdoctor.share.facebook;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.printers.BitmapDeckPrinter;

/**
 * Draws a deck into a picture on a worker thread (BitmapDeckPrinter) and hands it to a weakly held
 * listener, which shares it.
 */
public class TaskDeckToBitmap extends AsyncTask<Void, Void, Bitmap> {

    private final MTGDeck mDeck;
    private final WeakReference<DeckToImageListener> mListener;
    /**
     * Set only in doInBackground and read only in onPostExecute; AsyncTask runs these in that
     * order, so the read sees the write.
     */
    private Throwable mFailure;

    public interface DeckToImageListener {
        void onGenerationStart(MTGDeck deck);

        void onSuccess(MTGDeck deck, Bitmap generatedBitmap);

        void onCanceled(MTGDeck deck);

        void onFailure(MTGDeck deck, Throwable reason);
    }

    public TaskDeckToBitmap(MTGDeck deck, DeckToImageListener listener) {
        mDeck = deck;
        mListener = new WeakReference<DeckToImageListener>(listener);
    }

    @Override
    protected void onPreExecute() {
        DeckToImageListener listener = mListener.get();
        if (listener != null) {
            listener.onGenerationStart(mDeck);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            return new BitmapDeckPrinter().printDeck(mDeck);
        } catch (RuntimeException e) {
            mFailure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap deckImage) {
        DeckToImageListener listener = mListener.get();
        // Once the listener has been collected, the result is dropped and nothing is reported.
        if (listener == null) {
            return;
        }
        if (deckImage != null) {
            listener.onSuccess(mDeck, deckImage);
        } else {
            // A null picture with no recorded exception (the printer returned null) is still
            // reported as a failure, with an IllegalArgumentException made on the spot.
            listener.onFailure(mDeck, mFailure != null ? mFailure : new IllegalArgumentException("No deck to draw"));
        }
    }

    @Override
    protected void onCancelled() {
        DeckToImageListener listener = mListener.get();
        if (listener != null) {
            listener.onCanceled(mDeck);
        }
    }
}
