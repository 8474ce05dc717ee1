/*
 * Finds a card by name and shows its image with low, average and high prices. Each search runs on
 * a background thread. It tries the local database first, then the online card builder, and stores
 * any online result in the database. It then fetches prices and posts every view change with
 * View.post. There are two entry points. onCreate searches with the static cardName when no card
 * is already loaded in the static foundCard. The search button uses the edit box text. Clicking a
 * dual card's image switches its face. A long click opens the card's details page by multiverse
 * id.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * Searches for a card by name and displays the picture of the card and all price text centered on the screen.
 */
public class CardQuickSearch extends Activity implements View.OnClickListener, View.OnLongClickListener {


    // Members
    EditText cardNameEditBox;
    private Button mSearchBtn;
    /**
     * The application context, kept so the background thread can open the database helper.
     */
    private static Context context;
    /**
     * Public and static, so code outside this screen can set a card or name before it opens; the
     * values persist across instances.
     */
    public static MTGCard foundCard;
    public static String cardName;
    private MTGPriceData foundCardPrice;
    private ImageView mCardImageView;
    private View mProgress;
    private View m_priceLayout;
    private int mProgressStatus = 0;
    private MTGPriceData m_currentCardPrice;
    private boolean m_bFlipped = false;




    /**
     * Defaults shown as "$0.0" when price data is null.
     */
    double low = 0.00;
    double mid = 0.00;
    double high = 0.00;


    // Base Overrides (AppActivity)
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.search_card);
        mProgress = findViewById(R.id.search_quick_progress_layout);
        // The progress layout is hidden until a search starts.
        mProgress.setVisibility(View.GONE);

        context = getApplicationContext();
        cardNameEditBox = (EditText) findViewById(R.id.quick_search_card_edit);
        mSearchBtn = (Button) findViewById(R.id.quick_search_card_button);
        mSearchBtn.setOnClickListener(this);
        mCardImageView = (ImageView) findViewById(R.id.quick_card_image);
        mCardImageView.setOnLongClickListener(this);
        mCardImageView.setOnClickListener(this);
        mCardImageView.setClickable(true);
        m_priceLayout = findViewById(R.id.qsearch_price_layout);


        //If a card is loaded show its picture
        if (foundCard != null)
        {

            // On this path only the image is set; no database or price lookup runs.
            mCardImageView.setBackgroundDrawable(foundCard.getCardImage());


        }else{//If there is no card loaded search for the one stored in cardName
            searchForCard();
        }
    }

    private void searchForCard() {
        // A null or empty name starts no search.
        if((cardName != null ) && cardName.length() > 0) {
            mProgress.setVisibility(View.VISIBLE);
            mCardImageView.setVisibility(View.GONE);
            m_priceLayout.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MTGDatabaseHelper db = new MTGDatabaseHelper(context);
                    View btn = findViewById(R.id.quick_search_card_button);
                    // The background thread cannot touch views, so the button state is changed
                    // through a posted runnable.
                    mSearchBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            mSearchBtn.setEnabled(false);
                        }
                    });
                    // The static name is read once into a local for the whole lookup.
                    String cardName = CardQuickSearch.cardName;
                    foundCard = null;
                    // Database first; the online builder runs only on a miss, and its result is
                    // stored so a later search for the same name hits the database.
                    foundCard = db.loadCard((cardName));
                    if (foundCard == null) {
                        foundCard = OnlineMTGCardBuilder.getInstance().buildCard(cardName);
                        if (foundCard != null) {
                            db.storeCard(foundCard);
                        }
                    }
                    // On this path the button is enabled again before the price lookup; the button
                    // path does this at the end instead.
                    mSearchBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            mSearchBtn.setEnabled(true);
                        }
                    });
                    // Not found: a toast is shown and the progress layout is hidden, while the
                    // image and the price layout stay hidden.
                    if (foundCard == null) {
                        mSearchBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessageFloat("\"" + CardQuickSearch.cardName + "\" could not be found.");
                            }
                        });
                        mProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                            }
                        });

                    } else if (foundCard != null) {


                        // The price is looked up by card name only; no set name from the card is
                        // passed.
                        foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(foundCard.getCardName(), "");
                        setPriceInformationOnScreen(foundCardPrice);
                    }
                }
            }).start();
        }
    }

    /**
     * Search for the card typed in by the user in the search box, or flip a dual card when its image is clicked.
     * @param v
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.quick_search_card_button) {
            // Only emptiness is checked, so text made only of spaces still starts a search.
            if(cardNameEditBox.getText().toString().length() > 0) {
                mProgress.setVisibility(View.VISIBLE);
                mCardImageView.setVisibility(View.GONE);
                m_priceLayout.setVisibility(View.GONE);
                // Disabled at once on the UI thread so the button cannot start a second search
                // before the thread's own post runs.
                mSearchBtn.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MTGDatabaseHelper db = new MTGDatabaseHelper(context);
                        View btn = findViewById(R.id.quick_search_card_button);
                        mSearchBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchBtn.setEnabled(false);
                            }
                        });
                        String cardName = cardNameEditBox.getText().toString();
                        foundCard = null;
                        foundCard = db.loadCard(cardName);
                        if (foundCard == null) {
                            // Unlike searchForCard, this path sets the builder's temporary
                            // directory to the app's data directory before building.
                            OnlineMTGCardBuilder.getInstance().setTempSerchDir(getApplicationContext().getApplicationInfo().dataDir);
                            foundCard = OnlineMTGCardBuilder.getInstance().buildCard(cardName);
                            if (foundCard != null) {
                                db.storeCard(foundCard);
                            }
                        }
                        if (foundCard == null) {
                            mSearchBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The box is read again when the toast runs, so the message
                                    // shows the text present at that moment.
                                    showMessageFloat("\"" + cardNameEditBox.getText().toString() + "\" could not be found.");
                                }
                            });
                            mProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.setVisibility(View.GONE);
                                }
                            });

                        } else if (foundCard != null) {


                            foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(foundCard.getCardName(), "");
                            setPriceInformationOnScreen(foundCardPrice);
                        }
                        // Enabled again only after the price lookup has been handed off, or after
                        // a failed search.
                        mSearchBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchBtn.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }else{
                showMessageFloat("Enter Card Name");
            }
        }
        // A separate check rather than else-if; the image and the button have different ids, so at
        // most one branch runs.
        if(v.getId() == R.id.quick_card_image) {
            // Only dual cards react to a plain click on the image.
            if(foundCard instanceof MTGDualCard){
                // The current size is kept as the minimum so the view does not shrink when the
                // other face's drawable has a different size.
                int width = mCardImageView.getWidth();
                int height = mCardImageView.getHeight();
                MTGDualCard dual = (MTGDualCard) foundCard;
                // Switches the card's face state; getCardImage below then returns the image for
                // the new face.
                if(!dual.getFlipped()){
                    dual.setFlipped(true);
                } else{
                    dual.setFlipped(false);
                }
                mCardImageView.setBackgroundDrawable(null);
                mCardImageView.setBackgroundDrawable(dual.getCardImage());
                mCardImageView.setMinimumWidth(width);
                mCardImageView.setMinimumHeight(height);
            }
        }
    }

    /**
     * Helper method for other threads that can run logic but need to notify the user of results within the ui thread.
     * @param s Message to display.
     */
    public void showMessageFloat(final String s){
       // Toast must be shown on the UI thread, so background callers wrap this call in a post.
       Toast.makeText(CardQuickSearch.this, s,
                Toast.LENGTH_SHORT).show();
    }

    public void setPriceInformationOnScreen(final MTGPriceData cardPrice){
        // Null data leaves the fields at their last values: 0.00 on a new screen, or the previous
        // search's prices.
        if (cardPrice != null) {
            low = cardPrice.getLowPrice();
            mid = cardPrice.getAveragePrice();
            high = cardPrice.getHighPrice();

        }
        // The view changes are posted to the UI thread through the image view; the fields were set
        // on the calling thread.
        mCardImageView.post(new Runnable() {
            @Override
            public void run() {
                View temp = findViewById(R.id.qsearch_price_layout);
                temp.setVisibility(View.VISIBLE);
                TextView tempText = (TextView) findViewById(R.id.qsearch_priceHigh);
                tempText.setText("" + "$" +high);

                TextView tempText1 = (TextView) findViewById(R.id.qsearch_priceLow);
                tempText1.setText("" + "$" +low);
                TextView tempText2 = (TextView) findViewById(R.id.qsearch_priceMid);
                tempText2.setText("" + "$" +mid);
                mProgress.setVisibility(View.GONE);
                // Reads the static foundCard when the runnable runs, not when it was posted.
                mCardImageView.setBackgroundDrawable(foundCard.getCardImage());
                m_priceLayout.setVisibility(View.VISIBLE);
                mCardImageView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public boolean onLongClick(View v) { //Only implemented on the image
        boolean handled = false;
        if(v.getId() == R.id.quick_card_image) {
            // A long click does nothing until a price lookup has returned data and a card is
            // loaded.
            if(foundCardPrice !=null) {
                if(foundCard != null) {
                    // The details page address ends with the card's multiverse id.
                    String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + foundCard.getMultiverseID();
                    Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(gathererLink));
                    startActivity(gathererCard);
                    handled = true;
                }
            }
        }

        // False lets the system treat the long press as unhandled.
        return handled;
    }
}
