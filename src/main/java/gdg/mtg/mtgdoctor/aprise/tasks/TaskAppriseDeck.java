/*
 * Prices a deck in the background by adding up a price quote for each card, times its copy count,
 * into four running totals: high, mid, low and foil. The listener's start callback runs before the
 * work. A progress line is posted for each card priced, and the totals go to the completion
 * callback at the end. Main deck cards are looked up with their set name and sideboard cards with
 * an empty set name; basic lands are skipped in both. If the weakly held listener has been cleared
 * during the run, the totals gathered so far are returned early.
 */
package gdg.mtg.mtgdoctor.aprise.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

public class TaskAppriseDeck extends AsyncTask<MTGDeck , Void , TaskAppriseDeck.DeckValueModel> {

    /**
     * Totals are in the units of the price quotes and each starts at zero, so an empty deck, or
     * one made only of basic lands, reports all zeros.
     */
    public static class DeckValueModel{
        public  double hi = 0.0;
        public double mid = 0.0;
        public double low = 0.0;
        public double foil = 0.0;
    }

    // Held weakly so the task does not keep the listener alive.
    public interface AppraiseDeckListener
    {
        void onAppriseStart();
        void onAppriseUpdate(String info);
        void onAppriseCompleted(DeckValueModel deckPrices);
    }

    private WeakReference<AppraiseDeckListener> mListener;

    public TaskAppriseDeck(AppraiseDeckListener listener)
    {
        super();
        mListener = new WeakReference<AppraiseDeckListener>(listener);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread, so the start callback may touch views.
        AppraiseDeckListener listener = mListener.get();
        if (listener != null)
        {
            listener.onAppriseStart();
        }
    }

    @Override
    protected DeckValueModel doInBackground(MTGDeck... params) {
        // Only the first deck passed to execute is priced. With no argument the result stays null,
        // and onPostExecute hands null to the listener.
        DeckValueModel result = null;
        if (params.length > 0)
        {
            result = appriseDeck(params[0]);
        }
        return result;
    }

    private DeckValueModel appriseDeck(MTGDeck mtgDeck)
    {
        DeckValueModel deckPrice = new DeckValueModel();

        int currCards = 0;
        // This counts distinct card entries, not copies: a 60-card deck stored as 40 entries
        // reports progress out of 40.
        int totalCards = mtgDeck.getDeck().keySet().size();
        int cardAmount = 0;

        for (MTGCard card: mtgDeck.getDeck().keySet())
        {
            // The counter moves before the basic-land skip, so a skipped land still uses a
            // position and the progress numbers can jump.
            currCards++;
            if (card.isBasicLand()) {
                continue;
            }
            // One lookup through the shared fetcher singleton per distinct non-land card, made on
            // this background thread.
            MTGPriceData tempPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(card.getCardName(),card.getCardSetName());
            AppraiseDeckListener listener = mListener.get();
            // A cleared listener stops pricing at once. The partial totals still reach
            // onPostExecute, which reports nothing because the listener is gone.
            if (listener == null) return deckPrice;
            listener.onAppriseUpdate("Appraising Deck Card " + currCards + " of " + totalCards);

            cardAmount = mtgDeck.getDeck().get(card);
            if (tempPrice == null) continue;;

            // Each price is scaled by copy count; for example, a low quote of 0.50 with 4 copies
            // adds 2.00 to low.
            deckPrice.low += (tempPrice.getLowPrice() * cardAmount);
            deckPrice.hi += (tempPrice.getHighPrice()* cardAmount);
            deckPrice.mid += (tempPrice.getAveragePrice()* cardAmount);
            deckPrice.foil += (tempPrice.getAverageFoilPrice()* cardAmount);
        }

        currCards = 0;
        totalCards = mtgDeck.getSideBoard().keySet().size();
        for (MTGCard card: mtgDeck.getSideBoard().keySet())
        {
            currCards++;
            if (card.isBasicLand()) {
                continue;
            }
            // Sideboard lookups pass the card name with an empty set name instead of the card's
            // set.
            MTGPriceData tempPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(card.getCardName(),"");
            cardAmount = mtgDeck.getSideBoard().get(card);
            // Here the null-price skip comes before the listener check, so a sideboard card with
            // no price posts no progress line.
            if (tempPrice == null) continue;;
            AppraiseDeckListener listener = mListener.get();
            if (listener == null) return deckPrice;

            listener.onAppriseUpdate("Appraising Sideboard Card " + currCards + " of " + totalCards);
            deckPrice.low += (tempPrice.getLowPrice() * cardAmount);
            deckPrice.hi += (tempPrice.getHighPrice()* cardAmount);
            deckPrice.mid += (tempPrice.getAveragePrice()* cardAmount);
            deckPrice.foil += (tempPrice.getAverageFoilPrice()* cardAmount);

        }

        return deckPrice;

    }

    @Override
    protected void onPostExecute(DeckValueModel result) {
        super.onPostExecute(result);

        // onPostExecute runs on the UI thread. The result is null only when execute was called
        // with no deck.
        AppraiseDeckListener listener = mListener.get();
        if (listener != null)
        {
            listener.onAppriseCompleted(result);
        }
    }
}
