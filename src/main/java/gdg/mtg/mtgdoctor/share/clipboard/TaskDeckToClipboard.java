package gdg.mtg.mtgdoctor.share.clipboard;

import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.clipboard.ClipboardFactory;
import mtg.pwc.utils.printers.StringDeckPrinter;

/**
 * Prints a deck as text (the same text as the e-mail) on a worker thread and puts it on the
 * clipboard, reporting to a weakly held listener. The sideboard header goes without the "//"
 * comment mark, so loading the deck from the clipboard finds the sideboard.
 */
public class TaskDeckToClipboard extends AsyncTask<Void, Void, String> {

    private final MTGDeck mDeck;
    private final WeakReference<DeckToClipboardListener> mListener;

    public interface DeckToClipboardListener {
        void onClipboardStart(MTGDeck deck);

        void onClipboardSuccess(MTGDeck deck);

        void onClipboardCanceled(MTGDeck deck);
    }

    public TaskDeckToClipboard(MTGDeck deck, DeckToClipboardListener listener) {
        mDeck = deck;
        mListener = new WeakReference<DeckToClipboardListener>(listener);
    }

    @Override
    protected void onPreExecute() {
        DeckToClipboardListener listener = mListener.get();
        if (listener != null) {
            listener.onClipboardStart(mDeck);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return new StringDeckPrinter("//").printDeck(mDeck).toString().replace("\n//Sideboard:", "\nSideboard:");
    }

    @Override
    protected void onPostExecute(String deckText) {
        ClipboardFactory.getInstance().getClipboard(MTGDoctorApplication.getInstance()).setText(deckText);
        DeckToClipboardListener listener = mListener.get();
        if (listener != null) {
            listener.onClipboardSuccess(mDeck);
        }
    }

    @Override
    protected void onCancelled() {
        DeckToClipboardListener listener = mListener.get();
        if (listener != null) {
            listener.onClipboardCanceled(mDeck);
        }
    }
}
