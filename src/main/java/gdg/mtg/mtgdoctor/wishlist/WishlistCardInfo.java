/*
 * Holds one wishlist card's id, name, chosen set, quantity, price and set-name map, and builds its
 * list row. searchPrice fetches a price on a new thread, then posts the result to the Handler
 * given at construction. There it sets the price, start price and search state, redraws the last
 * row built, and notifies the price listener. A search counter lets only the newest search's
 * result apply. setPrice skips the fetch and marks the state as successful.
 */
package gdg.mtg.mtgdoctor.wishlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.TreeMap;

import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

public class WishlistCardInfo {
    private String m_multiverseID;
    private String m_cardName;
    private String m_setName;
    private int m_tradeQuantity = 1;
    private Handler uiHandler;
    private double m_price;
    private double m_startPrice;
    private TreeMap<String, String> m_setNamesMap;
    private WishlistCardInfoObserver m_priceListener;


    private int m_ownerID;
    private Context m_context;

    /**
     * Bit flags (1 searching, 2 success, 4 failed); displayPriceSearchResult tests success first,
     * so state 3 still shows the price.
     */
    private int m_nSearchState;
    /**
     * Because this is 0, OR-ing it adds nothing; a finished search replaces the whole state with
     * the success or failed bit.
     */
    private static int STATE_CLEAR = 0;
    public static int STATE_SEARCHING = 1;
    public static int STATE_SEARCH_SUCCESS = 2;
    public static int STATE_SEARCH_FAILED = 4;
    /**
     * Raised by each search; a posted result applies only if its id still matches. Example:
     * searches 1 and 2 start, result 1 arrives after that, and it is dropped.
     */
    private volatile int m_nSearchID;

    /**
     * Price, start price and search state all begin at 0, so the row's price text keeps its layout
     * default until searchPrice or setPrice runs.
     */
    public WishlistCardInfo(String multiverseID, String cardName, String set, int quantity, Handler handler, TreeMap<String, String> setMaps){
        m_setName = set;
        m_cardName = cardName;
        m_multiverseID = multiverseID;
        m_tradeQuantity = quantity;
        uiHandler = handler;
        m_price = 0;
        m_startPrice = 0;

        m_setNamesMap = setMaps;
    }

    public void setCurrentSet(String setName){
        m_setName = setName;
    }

    public String getCardName(){
        return m_cardName;
    }

    public String getCurrentSet(){
        return m_setName;
    }

    public TreeMap<String, String> getSetMap(){
        return m_setNamesMap;
    }

    public void setOwnerID(int id){
        m_ownerID = id;
    }

    public String getCardID(){
        return m_multiverseID;
    }

    public int getOwnerID(){
        return m_ownerID;
    }

    public void setQuantity(int newQuantity){
        m_tradeQuantity = newQuantity;
    }

    public int getQuantity(){
        return m_tradeQuantity;
    }

    public void setPriceChangeListener(WishlistCardInfoObserver obs){
        m_priceListener = obs;
    }

    public double getStartPrice(){
        return m_startPrice;
    }

    /**
     * Leaves the start price unchanged, so the dialog's reset returns to the last fetched price.
     */
    public void setPrice(double price){
        m_price = price;
        m_nSearchState = STATE_SEARCH_SUCCESS;
    }

    public double getPrice(){
        return m_price;
    }

    /**
     * Only the most recently inflated row is kept, and posted search results redraw that one.
     */
    private View outView;

    public View getView(ViewGroup parent, Context context){
        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        outView = vi.inflate(R.layout.trader_card_block_view, parent, false);

        TextView setName = (TextView) outView.findViewById(R.id.trader_card_set_name);
        setName.setText(m_setName);

        displayPriceSearchResult();

        TextView cardName = (TextView) outView.findViewById(R.id.trader_card_name);
        cardName.setText(m_cardName);

        return outView;
    }

    private synchronized void displayPriceSearchResult(){
        if( outView != null ){
            TextView price = (TextView) outView.findViewById(R.id.trader_card_price);
            if( (m_nSearchState & STATE_SEARCH_SUCCESS) == STATE_SEARCH_SUCCESS ) {
                price.setText(m_tradeQuantity + " x " + m_price);
                price.setTextColor(Color.WHITE);
            } else if( (m_nSearchState & STATE_SEARCHING) == STATE_SEARCHING ){
                price.setText("Searching...");
                price.setTextColor(Color.GREEN);
                System.out.println("Search Working...");
            } else if( (m_nSearchState & STATE_SEARCH_FAILED) == STATE_SEARCH_FAILED){
                price.setText("Failed");
                price.setTextColor(Color.RED);
            }
        }
    }

    public void searchPrice(){
        // OR keeps the existing bits: state 2 becomes 3, so the row still shows the old price
        // while searching.
        m_nSearchState |= STATE_SEARCHING;
        final int searchID = ++m_nSearchID;
        // The set name is captured now, so a later setCurrentSet does not change what this search
        // asks for.
        final String setName = m_setName;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final MTGPriceData foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(m_cardName, setName);

                // Any negative price from the fetcher marks the search failed. Example: state 1
                // becomes 4.
                final int foundState;
                if( foundCardPrice.getAveragePrice() < 0 || foundCardPrice.getHighPrice() < 0 || foundCardPrice.getLowPrice() < 0 ){
                    foundState = STATE_CLEAR | STATE_SEARCH_FAILED;
                } else {
                    foundState = STATE_CLEAR | STATE_SEARCH_SUCCESS;
                }

                // The row must be touched on the handler's thread, so the state, price, start
                // price and refresh are posted there.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( searchID != m_nSearchID )
                            return;
                        m_nSearchState = foundState;
                        // A negative average is clamped to 0 and copied to the start price, which
                        // the edit dialog's reset treats as a reason to reload.
                        m_price = foundCardPrice.getAveragePrice();
                        if( m_price < 0 ) {
                            m_price = 0.0;
                        }
                        m_startPrice = m_price;
                        displayPriceSearchResult();

                        if( m_priceListener != null ){
                            m_priceListener.priceChange(WishlistCardInfo.this);
                        }
                    }
                });
            }
        });
        t.start();
    }
}
