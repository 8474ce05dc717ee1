/*
 * Shows the deck manager's active card with its prices. onCreate shows the progress layout, hides
 * the image and buy button, and starts a background thread. That thread reads the card, its image
 * and its prices, then hands the prices to setPriceInformationOnScreen. That method stores them in
 * fields and posts the view changes through a Handler bound to the UI thread. A pre-draw listener
 * sizes the image view to the drawable. A long click on the image, or a click on the buy button,
 * opens the store link.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.search.CardImageManager;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

/**
 * Displays the picture of the card and all price text centered on the screen.
 * 
 */
@Deprecated
public class ApriseCardActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        ViewTreeObserver.OnPreDrawListener {

    // Members
    private View buyCardBtn;
    /**
     * Static, so the last loaded card is shared by every instance of this screen and outlives it;
     * each load overwrites it.
     */
    private static MTGCard foundCard;
    private ImageView m_CardImageView;
    private View m_ProgressLayout;
    private View m_buyBtnLayout;
    private Handler uiHandler;
    private Drawable m_CardImageDrawable;
    private MTGPriceData foundCardPrice;

    /**
     * These start at 0.00 and keep that value when no price data comes back, so the screen then
     * shows "$0.0".
     */
    double low = 0.00;
    double mid = 0.00;
    double high = 0.00;
    double foil = 0.00;
    /**
     * -1 means no width has been read yet; scaleCardImage fills it once, on the first pass where
     * it is not positive.
     */
    int layoutStartWidth = -1;
    View m_CardsHolder;




    // Base Overrides (AppActivity)
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aprise_view_card);
        // A Handler made with no arguments in onCreate uses the main looper, so runnables posted
        // from the loader thread run on the UI thread.
        uiHandler = new Handler();
        m_ProgressLayout = findViewById(R.id.aprise_card_progress_layout);
        m_ProgressLayout.setVisibility(View.VISIBLE);

        m_CardImageView = (ImageView) findViewById(R.id.aprise_card_image);
        m_CardImageView.setVisibility(View.GONE);
        m_CardImageView.setOnLongClickListener(this);
        ViewTreeObserver observer = m_CardImageView.getViewTreeObserver();
        // Registered before any card is loaded; scaleCardImage does nothing until the drawable
        // field is set.
        observer.addOnPreDrawListener(this);
        m_buyBtnLayout = findViewById(R.id.aprise_card_button_layout);
        m_buyBtnLayout.setVisibility(View.GONE);
        buyCardBtn = findViewById(R.id.aprise_card_button);
        buyCardBtn.setOnClickListener(this);
        // m_CardsHolder is assigned after the thread starts, but it is only read in
        // scaleCardImage, which runs during drawing after onCreate returns.
        loadCardInfo();
        m_CardsHolder = findViewById(R.id.aprise_card_price_layout);
        m_CardsHolder.setClickable(false);
    }

    /**
     * Called to load the active card and its price from the web.
     */
    private void loadCardInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If there is no active card, nothing is posted, so the progress layout stays
                // visible and the buy button stays hidden.
                foundCard = MTGDeckManager.getInstance().getActiveCard();
                if (foundCard != null) {
                    m_CardImageDrawable = foundCard.getCardImage();
                    // The price lookup uses both the card name and its set name and runs on this
                    // thread, not the UI thread.
                    foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(foundCard.getCardName(), foundCard.getCardSetName());
                    setPriceInformationOnScreen(foundCardPrice);
                }
            }
        }).start();
    }

    /**
     * Called when the user holds their finger down on the card image.  Opens the store link if a price is available.
     * If not the user can click Buy Card with a normal click.
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning false lets the system treat the long press as unhandled.
        boolean handled = false;
        if (v.getId() == R.id.aprise_card_image) {
            if (foundCardPrice != null) {
                // A negative average marks a missing price, so no link is opened; zero passes this
                // test.
                if (!(foundCardPrice.getAveragePrice() < 0)) {

                    Intent webBuyCard = new Intent(Intent.ACTION_VIEW, Uri.parse(foundCardPrice.getStoreLink()));
                    startActivity(webBuyCard);
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Does much of the same as onLongClick.
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Applies the same price test as onLongClick before opening the store link.
        if (v.getId() == R.id.aprise_card_button) {
            if (foundCardPrice != null) {
                if (!(foundCardPrice.getAveragePrice() < 0)) {
                Intent webBuyCard = new Intent(Intent.ACTION_VIEW, Uri.parse(foundCardPrice.getStoreLink()));
                startActivity(webBuyCard);
                }
            }

        }
    }

    /**
     * When price information is determined it gets sent here to get set on the ui screen.
     * @param cardPrice
     */
    public void setPriceInformationOnScreen(final MTGPriceData cardPrice){
        // With null data the fields keep their earlier values, which are 0.00 on a fresh screen.
        if (cardPrice != null) {
            low = cardPrice.getLowPrice();
            mid = cardPrice.getAveragePrice();
            high = cardPrice.getHighPrice();
            foil = cardPrice.getAverageFoilPrice();

        }
        // Only the numbers are set on the calling thread; every view change is posted to the UI
        // thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                View temp = findViewById(R.id.aprise_card_price_layout);
                temp.setVisibility(View.VISIBLE);
                TextView tempText = (TextView) findViewById(R.id.aprise_card_priceHigh);
                // The double is appended as is, so 1.5 shows as "$1.5", not "$1.50".
                tempText.setText("" + "$" +high);

                TextView tempText1 = (TextView) findViewById(R.id.aprise_card_priceLow);
                tempText1.setText("" + "$" +low);
                TextView tempText2 = (TextView) findViewById(R.id.aprise_card_priceMid);
                tempText2.setText("" + "$" +mid);

                TextView tempText3 = (TextView) findViewById(R.id.aprise_card_priceFoilAvg);
                tempText3.setText("F:" + "$" +foil);

                // Falls back to the shared image-not-found drawable when the card had no image.
                m_CardImageView.setBackgroundDrawable((m_CardImageDrawable == null ? CardImageManager.getInstance().getImageNotFoundDrawable(getApplicationContext()) : m_CardImageDrawable));

                m_ProgressLayout.setVisibility(View.GONE);
                m_CardImageView.setVisibility(View.VISIBLE);
                m_buyBtnLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * If the user clicks off the image the screen will be dismissed.
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
    // Activity.onTouchEvent only receives touches that no view consumed, so a touch outside the
    // image and button closes the screen.
    finish();
    return super.onTouchEvent(event);
    }

    private void scaleCardImage() {
        if (m_CardImageDrawable != null && m_CardImageView != null) {
            // Sizes come from the drawable's intrinsic pixel size.
            int width = m_CardImageDrawable.getIntrinsicWidth();
            int height = m_CardImageDrawable.getIntrinsicHeight();

            // Generate desired image size based on percentage
            if(layoutStartWidth <= 0) {
                layoutStartWidth = m_CardsHolder.getWidth();
            }
            double scale = 1.0 * layoutStartWidth / width;
            // The holder-based ratio above is overwritten here, so a 223x310 drawable gives a view
            // with minimum and maximum width 223 and height 310.
            scale = 1.0;
            double viewHeight = m_CardImageView.getHeight();
            double viewWidth = m_CardImageView.getWidth();
            double scaledWidth = width * scale;
            double scaledHeight = height * scale;
            double currentHeight = m_CardImageView.getHeight();
            double currentWidth = m_CardImageView.getWidth();
            // Hiding, resizing and showing again with invalidate makes the view lay out and redraw
            // at the new bounds.
            m_CardImageView.setVisibility(View.GONE);
            m_CardImageView.setMinimumWidth((int) (width * scale));
            m_CardImageView.setMaxWidth((int) (width * scale));
            m_CardImageView.setMinimumHeight((int) (height * scale));
            m_CardImageView.setMaxHeight((int) (height * scale));
            m_CardImageView.invalidate();
            m_CardImageView.setVisibility(View.VISIBLE);
            m_CardImageView.invalidate();


        }
    }

    @Override
    public boolean onPreDraw() {
        scaleCardImage();
        // Returning true lets the current drawing pass go on.
        return true;
    }
}
