/*
 * Loads a card's image on whatever thread runs it and hands the result to a weakly held listener.
 * Nothing happens when the card is null, and the image is dropped when the listener is gone.
 */
package gdg.mtg.mtgdoctor.drawsim.runnables;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.IMTGCard;

public class CardImageFetcher implements Runnable {
    private IMTGCard mCard;
    private WeakReference<ImageFetcherListener> mListener;

    public CardImageFetcher(IMTGCard cardToGetImageFrom, ImageFetcherListener listener) {
        mCard = cardToGetImageFrom;
        mListener = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        if(mCard != null)
        {
            // The callback fires on this same thread, which is not necessarily the UI thread.
            Drawable img = mCard.getCardImage();
            ImageFetcherListener listener = mListener.get();
            if(listener != null) {
                listener.onImageFetched(img);
            }
        }
    }

    public interface ImageFetcherListener {
        void onImageFetched(Drawable image);
    }
}
