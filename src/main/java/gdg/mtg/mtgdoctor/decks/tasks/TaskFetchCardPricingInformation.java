/*
 * Runs a card price fetch through a PricingInfoFragment on the AsyncTask background thread and
 * reports start and end to a listener on the UI thread. The listener and the fragment are held
 * weakly so the task does not keep them alive. If the fragment is gone when the work runs, the
 * task cancels itself.
 */
package gdg.mtg.mtgdoctor.decks.tasks;

import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.decks.tasks.listeners.FetchCardInformationListener;

import java.lang.ref.WeakReference;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.fragments.PricingInfoFragment;

public class TaskFetchCardPricingInformation extends AsyncTask<IMTGCard, Void, IMTGCard>
{
    private WeakReference<FetchCardInformationListener> mListener;
    private IMTGBoardCardTracker mTracker;
    private IMTGCard mCard;
    private WeakReference<PricingInfoFragment> mPriceInfoFragmentHolder;


    public TaskFetchCardPricingInformation(FetchCardInformationListener listener, IMTGBoardCardTracker tracker, IMTGCard card, PricingInfoFragment priceFrag)
    {
        mCard = card;
        mTracker = tracker;
        mListener = new WeakReference<>(listener);
        mPriceInfoFragmentHolder = new WeakReference<>(priceFrag);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        FetchCardInformationListener listener = mListener.get();
        if(null != listener)
        {
            listener.onFetchInfoStart(mTracker, mCard);
        }
    }

    @Override
    protected IMTGCard doInBackground(IMTGCard... params)
    {
        // The card and tracker come from the constructor; any arguments given to execute are
        // ignored.
        IMTGCard card = null;

        if(!isCancelled())
        {
            PricingInfoFragment priceFrag = mPriceInfoFragmentHolder.get();

            if(null == priceFrag)
            {
                cancel(true);
            }
            else
            {
                // The cast requires the constructor's card to be an MTGCard, otherwise a
                // ClassCastException is thrown.
                priceFrag.fetchCardPrice((MTGCard) mCard);

                if(!isCancelled())
                {
                    card = mCard;
                }
            }

        }

        return card;
    }

    @Override
    protected void onPostExecute(IMTGCard card)
    {
        super.onPostExecute(card);

        FetchCardInformationListener listener = mListener.get();
        if(null != listener)
        {
            // A cancelled AsyncTask calls onCancelled instead of this method, so after a cancel
            // the listener gets the start callback but no end.
            listener.onFetchInfoEnd(mTracker, mCard);
        }
    }
}
