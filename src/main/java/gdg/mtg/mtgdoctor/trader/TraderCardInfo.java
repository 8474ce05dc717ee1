/*
 * Keeps one card of a trade (name, id, set, quantity, owner, price) and runs its price lookup on a
 * background thread. searchPrice queries OnlineTCGPlayerPriceFetcher and posts the result to
 * uiHandler, where it updates the search-state bits, the price and the start price. It then
 * refreshes the last view built by getView and tells the registered TraderCardInfoObserver. A
 * search id makes sure that only the newest search's result is applied.
 */
package gdg.mtg.mtgdoctor.trader;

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

/* Holds a card entry of a trade together with its set information,
 * quantity and the result of its price search.
 */
public class TraderCardInfo {
    /**
     * Map of set names handed in by the caller; the class only stores it and returns it from
     * getSetMap.
     */
    private TreeMap<String, String> m_setNamesMap;
    private double m_price;
    private int m_tradeQuantity = 1;
    private String m_cardName;
    private String m_multiverseID;
    private String m_setName;
    
    private int m_ownerID;
    
    private TraderCardInfoObserver m_priceListener;
    
    private Handler uiHandler;
    private Context m_context;
    private View outView;
    
    /**
     * Price taken from the latest applied search result, kept apart from m_price so callers can
     * compare it with a price set later through setPrice.
     */
    private double m_startPrice;
    
    /**
     * Bit flags combined into m_nSearchState; STATE_CLEAR is zero, so ANDing with it clears every
     * bit.
     */
    private static int STATE_CLEAR = 0x0;
    public static int STATE_SEARCHING = 0x01;
    public static int STATE_SEARCH_SUCCESS = 0x02;
    public static int STATE_SEARCH_FAILED = 0x04;
    
    private int m_nSearchState;
    
    /**
     * Counts searches; volatile because the background thread's posted callback reads it to tell
     * whether a newer search has started since.
     */
    private volatile int m_nSearchID;
    
    
    
    public TraderCardInfo(String multiverseID, String cardName, String set, int quantity, Handler uiHandler, TreeMap<String, String> setMaps) {
        this.m_setName = set;
        this.m_cardName = cardName;
        this.m_multiverseID = multiverseID;
        this.m_tradeQuantity = quantity;
        this.uiHandler = uiHandler;
        this.m_price = 0;
        this.m_startPrice = 0;
        this.m_setNamesMap = setMaps;
    }
    
    public String getCardName() {
        return this.m_cardName;
    }
    
    public void setCurrentSet(String setName) {
        this.m_setName = setName;
    }
    
    public String getCurrentSet() {
        return this.m_setName;
    }
    
    public TreeMap<String, String> getSetMap() {
        return this.m_setNamesMap;
    }
    
    public void setOwnerID(int id) {
        this.m_ownerID = id;
    }
    
    public String getCardID() {
        return this.m_multiverseID;
    }
    
    public int getOwnerID(){
        return this.m_ownerID;
    }
    
    public void setQuantity(int newQuantity) {
        this.m_tradeQuantity = newQuantity;
    }
    
    public int getQuantity() {
        return this.m_tradeQuantity;
    }
    
    public void setPriceChangeListener(TraderCardInfoObserver obs) {
        this.m_priceListener = obs;
    }
    
    public double getStartPrice() {
        return this.m_startPrice;
    }
    
    public void setPrice(double price) {
        this.m_price = price;
    }
    
    public double getPrice() {
        return this.m_price;
    }
    
    /**
     * Inflates a new row each call and keeps it in outView, so later search results update only
     * the view returned most recently.
     */
    public View getView(ViewGroup parent, Context context) {
        outView = (((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.trader_card_block_view, parent, false));
        TextView setName = (TextView) outView.findViewById(R.id.trader_card_set_name);
        setName.setText(this.m_setName);
        
        // Fills the price text from the current search state, so a row built after a search has
        // finished shows its result at once.
        displayPriceSearchResult();
        
        TextView cardName = (TextView) outView.findViewById(R.id.trader_card_name);
        cardName.setText(this.m_cardName);
        
        return (outView);
    }
    
    /**
     * Checks success first, then searching, then failed, so the first bit set in that order picks
     * the text; with no bit set the price text keeps its layout default. Example: quantity 2 and
     * price 3.5 show "2 x 3.5" in white.
     */
    private synchronized void displayPriceSearchResult() {
        if(this.outView != null) {
            TextView price = (TextView) outView.findViewById(R.id.trader_card_price);
            if((this.m_nSearchState & STATE_SEARCH_SUCCESS) == STATE_SEARCH_SUCCESS) {
                price.setText(this.m_tradeQuantity + " x " + this.m_price);
                price.setTextColor(Color.WHITE);
            } else if((this.m_nSearchState & STATE_SEARCHING) == STATE_SEARCHING) {
                price.setText("Searching...");
                price.setTextColor(Color.GREEN);
                System.out.println("Search Working...");
            } else if((this.m_nSearchState & STATE_SEARCH_FAILED) == STATE_SEARCH_FAILED) {
                price.setText("Failed");
                price.setTextColor(Color.RED);
                System.out.println("Search Failed...");
            }
        }
    }
    
    /**
     * Starts an asynchronous lookup and returns at once; the result is applied later on
     * uiHandler's thread.
     */
    public void searchPrice() {
        this.m_nSearchState |= STATE_SEARCHING;
        // Each call takes a new id, e.g. 1 then 2; if search 1 finishes after search 2 started,
        // its callback sees 1 != 2 and drops the result.
        final int searchID = ++this.m_nSearchID;
        // Captures the set now, so a setCurrentSet call during the lookup does not change this
        // query; the card name is read on the worker thread when it runs.
        final String setName = this.m_setName;
        new Thread(new Runnable(){
            public void run() {
                final MTGPriceData foundCardPrice;
                
                foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(m_cardName, setName);
                
                // The search counts as failed if any of the average, high or low prices is
                // negative.
                final boolean searchFailed = foundCardPrice.getAveragePrice() < 0 ||
                        foundCardPrice.getHighPrice() < 0 || foundCardPrice.getLowPrice() < 0;
                
                // State, price and view changes are made on the handler's thread, not on the
                // worker thread.
                uiHandler.post(new Runnable() {
                    
                    public void run() {
                            if(searchID != m_nSearchID)
                                return;
                            // Clears every flag, including SEARCHING, before the outcome bit is
                            // set.
                            m_nSearchState &= STATE_CLEAR;
                            m_nSearchState |= searchFailed ? STATE_SEARCH_FAILED : STATE_SEARCH_SUCCESS;
                        
                            m_price = foundCardPrice.getAveragePrice();
                            // A negative average (a failed search) is stored as 0, so both price
                            // and start price become 0.
                            if(m_price < 0)
                                m_price = 0;
                            m_startPrice = m_price;
                            displayPriceSearchResult();
                            if(m_priceListener != null) {
                                m_priceListener.priceChange(TraderCardInfo.this);
                            }
                    }
                });
            }
        }).start();
    }
}
