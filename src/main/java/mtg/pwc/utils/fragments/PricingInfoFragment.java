package mtg.pwc.utils.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

/**
 * Gives a display and spot to gather information on the pricing for the given card.
 * Pricing can be done on an independent thread from the UI thread to allow smooth
 * operation of the software. Be sure to utilize threaded methods where appropriate.
 */
public class PricingInfoFragment extends Fragment {

    // Main Contexts and information holders
    private View m_pricingLayout;
    private MTGPriceData m_priceData;
    private Handler m_uiHandler;

    // holders for price information
    private TextView m_priceHighText;
    private TextView m_priceLowText;
    private TextView m_priceAverageText;
    private TextView m_priceFoilText;


    // create the view and initialize pattern
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_pricingLayout = inflater.inflate(R.layout.fragment_mtg_pricing_info, container, false);

        //Initialize variables
        m_uiHandler = new Handler();

        // initialize views
        m_priceHighText = (TextView) m_pricingLayout.findViewById(R.id.qsearch_priceHigh);
        // This placeholder stays until a price arrives. The same text is used for negative prices.
        m_priceHighText.setText("-.--");
        m_priceLowText = (TextView) m_pricingLayout.findViewById(R.id.qsearch_priceLow);
        m_priceLowText.setText("-.--");
        m_priceAverageText = (TextView) m_pricingLayout.findViewById(R.id.qsearch_priceMid);
        m_priceAverageText.setText("-.--");
        m_priceFoilText = (TextView) m_pricingLayout.findViewById(R.id.qsearch_priceFoilAvg);
        m_priceFoilText.setText("-.--");

        return m_pricingLayout;
    }

    /**
     * attempts to fetch the price-set for this card using the TCGPlayer price fetcher.
     * Basic lands get their card number appended to the name as a filter (Island (291)).
     *
     * @param cardToLookUp
     */
    public void fetchCardPrice(MTGCard cardToLookUp){
        if(cardToLookUp!=null){
            String filter = cardToLookUp.getCardName();

            if(cardToLookUp.isBasicLand()){
                // Example: "Island" with number 291 becomes "Island (291)", which tells printings
                // apart within one set.
                filter += " ("+cardToLookUp.getCardNumber()+")";

            }
            fetchCardPrice(filter, cardToLookUp.getCardSetName());
        }
    }

    /**
     * attempts to fetch the price-set for this card using the TCGPlayer price fetcher.
     * If This card requires a filter string (such as Basic Land) the card name passed to this method should include the needed filter information (Island (291))
     * Otherwise, the setname of the card is only needed to search for the card.
     *
     * @param cardToLookUp
     * @param cardSet
     */
    public void fetchCardPrice(String cardToLookUp, String cardSet){
        // The fetcher runs on the calling thread, and only the display is posted to the UI
        // handler, so this may be called off the UI thread.
        MTGPriceData priceData = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(cardToLookUp, cardSet);
        final MTGPriceData finalDisplay = priceData;
        m_uiHandler.post(new Runnable() {
            @Override
            public void run() {
                displayInformation(finalDisplay);
            }
        });
    }

    /**
     * Returns at once. The result appears only in the text views, never as a return value.
     */
    public void threadedFratchCardPrice(final String cardToLookUp, final String cardSet){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                fetchCardPrice(cardToLookUp, cardSet);
            }
        })).start();

    }

    public void threadedFratchCardPrice(final MTGCard cardToLookup){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                fetchCardPrice(cardToLookup);
            }
        })).start();
    }

    private void displayInformation(MTGPriceData cardPrice){
        // A null result is shown as all prices unknown, using -1 for each. After the first display
        // m_priceData is never null.
        if(cardPrice ==null){
            cardPrice = new MTGPriceData("",-1,-1,-1,"");
        }
        m_priceData =cardPrice;
        double currPrice = cardPrice.getHighPrice();

        // A negative price means unknown. For example, -1 shows "$-.--" and 1.5 shows "$1.5",
        // because the double is concatenated as is, with no rounding to two places.
        m_priceHighText.setText("$" + (currPrice < 0 ? "-.--" : currPrice));

        currPrice = cardPrice.getLowPrice();
        m_priceLowText.setText("$" + (currPrice < 0 ? "-.--" : currPrice));

        currPrice = cardPrice.getAveragePrice();
        m_priceAverageText.setText("$" + (currPrice < 0 ? "-.--" : currPrice));

        currPrice = cardPrice.getAverageFoilPrice();
        m_priceFoilText.setText("$" + (currPrice < 0 ? "-.--" : currPrice));
    }

    public void setVisibility(int state){

        m_pricingLayout.setVisibility(state);
    }

    /**
     * @return The data structure controlling the visual display
     */
    public MTGPriceData getPriceData(){
        // Null until the first price result has been displayed.
        return m_priceData;
    }


}
