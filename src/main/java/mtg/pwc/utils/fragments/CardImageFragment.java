package mtg.pwc.utils.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;
import android.view.ScaleGestureDetector;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Displays the image of a card, fetched either by multiverse ID or from an MTGCard, and supports zooming and flipping it.
 */
public class CardImageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnFocusChangeListener,
        ViewTreeObserver.OnPreDrawListener {


    // Main Contexts and information holders
    private Drawable m_drCardImageDrawable = null;
    /**
     * Static, so every instance of this fragment shares the card last fetched; the fetch methods
     * set it and both click handlers read it.
     */
    private static MTGCard foundCard;
    private static MTGCard viewCard;
    private static Activity m_callerActivity;
    private Context m_context;
    private View m_CardLayout;
    private boolean isDirty;
    private MTGDatabaseHelper helper;

    // areas for the card image if fetched and the flip button.
    private View m_MainLayoutView;
    private LinearLayout m_vMainHolder;
    private ImageView m_cardImageView;
    private View m_CardsHolder;

    // Scaling/Zooming Variables
    private static final double ZOOM_RATIO_MIN = 1.0;
    private static final double ZOOM_RATIO_MAX = 2.0;
    private int m_touchPointers = 0;// flag for keeping track of touches, so i can disable buttons
    private ScaleGestureDetector m_scaleListener;
    private double m_zoomRatio = 1;// tracks zoom level
    private double tempRatio = 1;
    private boolean m_bShouldScale = false;
    /**
     * -1 means the holder width is not known yet. scaleCardImage reads it while it is 0 or less,
     * then keeps it, so zoom is always relative to that first width.
     */
    private double layoutStartWidth = -1;
    private Handler uiHandler;


    // create the view and initialize pattern
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_context = getActivity();

        m_MainLayoutView = inflater.inflate(R.layout.fragment_mtg_card_image, container, false);
        m_vMainHolder = (LinearLayout) m_MainLayoutView;
        m_CardLayout = m_vMainHolder.findViewById(R.id.card_holder);
        m_CardLayout.setVisibility(View.VISIBLE);

        // initialize scaling stuff
        m_zoomRatio = 1.0;
        tempRatio =1.0;
        m_scaleListener = new ScaleGestureDetector(getActivity(), new ScaleListener());

        // Created on the UI thread in onCreateView, so fetch threads post their view updates
        // through it.
        uiHandler = new Handler();
        isDirty = false;

        // initialize the imageView to accept touches
        m_CardsHolder = m_MainLayoutView.findViewById(R.id.scrollView1);
        m_cardImageView = (ImageView) m_MainLayoutView.findViewById(R.id.deck_add_card_image);
        m_cardImageView.setOnLongClickListener(this);
        m_cardImageView.setOnClickListener(this);
        m_cardImageView.setClickable(true);
        m_cardImageView.setOnTouchListener(this);
        m_cardImageView.setFocusableInTouchMode(true);

        // The pre-draw listener keeps calling scaleCardImage until a scaling pass succeeds.
        ViewTreeObserver cardObserver = m_cardImageView.getViewTreeObserver();
        cardObserver.addOnPreDrawListener(this);
        // Set so the first pre-draw sizes the image.
        m_bShouldScale = true;

        helper = new MTGDatabaseHelper(m_context);

        return m_MainLayoutView;
    }

    @Override
    public void onDestroyView() {
        ViewTreeObserver observer = m_cardImageView.getViewTreeObserver();
        if (observer.isAlive())
            observer.removeOnPreDrawListener(this);
        super.onDestroyView();
    }

    /**
     * Allows the visibility of the fragment to be changed.
     * @param state
     */
    public void setVisibility(int state){

        m_MainLayoutView.setVisibility(state);
    }

    /**
     * This method will fetch a card to be displayed in the view with the specified multiverseID from the local database
     * @param multiverseID
     * @return true if a local card was found, false if none was found.
     */
    public boolean fetchImage(String multiverseID){
        // The local database is opened and closed on every call. A missing card shows the
        // not-found image and returns false.
        MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(m_context);
        localHelper.tryDBOpen();
        List<MTGCard> cardsFound = new ArrayList<>();
        String[] multiverseID_Array = new String[]{multiverseID};
        localHelper.getCardsByMultiverseID(multiverseID_Array,cardsFound);
        localHelper.close();
        if(cardsFound.size() <= 0){
            //No Cards found at all.
            displayImageInSearchWindow(null);
            return false;
        }else{
            // When several cards share the ID, only the first one returned is shown.
            foundCard = cardsFound.get(0);
            fetchImage(cardsFound.get(0));
            return true;
        }
    }

    /**
     * Fetches the image for the card and displays it in the view
     * To be called on an independent thread
     *
     * @param card
     */
    public boolean fetchImage(MTGCard card) {
        // display the "Downloading" image until we get something back
        foundCard = card;
        // Both posts go through the same handler queue, so the downloading image is always
        // replaced by the later result and never the other way round.
        displayImageInSearchWindow(CardImageManager.getInstance().getImageDownloadingDrawable(m_context));

        // a dual card has two faces, so both images are fetched
        if (card instanceof MTGDualCard) {

            MTGDualCard dual = (MTGDualCard) card;

            // Both faces are fetched, so the flip state is saved here and restored afterwards.
            boolean wasFlipped = dual.getFlipped();

            // fetch the image of the current face.
            dual.SetDBReference(helper);
            dual.getCardImage();

            // fetch both images for proper storage.
            dual.setFlipped(!wasFlipped);
            dual.SetDBReference(helper);
            dual.getCardImage();
            // Restore the original face so the caller sees the same side as before.
            dual.setFlipped(wasFlipped);
        }

        // logic for the primary card.
        if (card != null) {
            card.SetDBReference(helper);
            card.getCardImage();

            // Skips the database write when the card does not report itself dirty.
            if (card.isDirty())
                helper.storeCard(card);

            // display the found card
            displayImageInSearchWindow(card.getCardImage());
        } else {
            // display the "IMAGE NOT FOUND" image
            displayImageInSearchWindow(null);
            return false;
        }
        return true;
    }

    /**
     * Launches thread to fetch the image on a separate thread. If you are using threaded fetch, it is impossible to immediately check for success.
     * @param card
     */
    public void threadedFetchImage(final MTGCard card){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The boolean result is dropped, so the image shown is the only outcome.
                fetchImage(card);
            }
        })).start();
    }

    // send image to the search window
    private void displayImageInSearchWindow(final Drawable imageToShow) {
        // post the display work to the UI thread.
        uiHandler.post(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                Drawable drTemp = imageToShow;
                m_cardImageView.setVisibility(View.INVISIBLE);
                // Null shows the not-found image. Otherwise a new Drawable is made from the
                // image's constant state, so this view does not hold the instance passed in.
                if (drTemp == null) {
                    // Card not found, show the not-found image
                    drTemp = CardImageManager.getInstance().getImageNotFoundDrawable(m_context);
                    m_drCardImageDrawable = drTemp;
                } else {
                    // cache the image
                    m_drCardImageDrawable = drTemp.getConstantState().newDrawable();
                }
                m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
                m_cardImageView.setVisibility(View.VISIBLE);
                m_cardImageView.setOnFocusChangeListener(CardImageFragment.this);
            }
        });
    }

    // flag for touch events
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inputChecked;
        // Recorded so onLongClick can ignore multi-finger presses.
        m_touchPointers = event.getPointerCount();
        // Only multi-touch goes to the scale detector. Single touches return false so click and
        // long click still fire.
        if (event.getPointerCount() > 1) {
            // prevent parent from intercepting so i can still process touches
            m_cardImageView.getParent().requestDisallowInterceptTouchEvent(true);
            m_scaleListener.onTouchEvent(event);
            inputChecked = true;
        } else {
            inputChecked = false;
        }

        return inputChecked;
    }

    // added a linker to the card image, which can be clicked to open the
    // gatherer card.
    @Override
    public boolean onLongClick(View v) {
        boolean bRetVal = false;
        if (v.getId() == R.id.deck_add_card_image) {
            // Blocked while more than one finger is down, so a pinch never opens the card page.
            if (foundCard != null && m_touchPointers <= 1) {
                String linkerGatherer = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="
                        + foundCard.getMultiverseID();
                Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(linkerGatherer));
                startActivity(gathererCard);
                bRetVal = true;
            }
        }
        return bRetVal;
    }

    // add a function to flip a card on the click of the image.
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.deck_add_card_image) {
            if (foundCard != null && foundCard instanceof MTGDualCard) {
                // The size is captured before the background is cleared and reapplied as a
                // minimum, so the view keeps its size while the other face loads.
                final int width = m_cardImageView.getWidth();
                final int height = m_cardImageView.getHeight();
                final MTGDualCard dual = (MTGDualCard) foundCard;
                // Toggled before the fetch so getCardImage returns the other face.
                dual.setFlipped(!dual.getFlipped());
                m_cardImageView.setBackgroundDrawable(null);
                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        m_drCardImageDrawable = dual.getCardImage();
                        if (m_drCardImageDrawable == null) {
                            m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(m_context);

                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    scaleCardImage();
                                }
                            });
                        }
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
                                m_cardImageView.setMinimumWidth(width);
                                m_cardImageView.setMinimumHeight(height);
                            }
                        });
                    }
                })).start();

            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
    }

    /**
     * Runs before every draw of the view. It scales only while a pass is pending and always
     * returns true, so drawing is never cancelled.
     */
    @Override
    public boolean onPreDraw() {
        if (m_bShouldScale) {
            scaleCardImage();
        }
        return true;
    }

    /**
     * Used to change the zoom status of the image. 1 is all the way zoomed out,
     * 2 is all the way zoomed in.
     *
     * @param _zoom
     */
    public void setZoom(double _zoom) {
        // A repeated value is ignored. Values out of range are clamped to [1.0, 2.0], for example
        // 2.5 becomes 2.0 and 0.4 becomes 1.0.
        if (_zoom != m_zoomRatio) {
            m_zoomRatio = _zoom;
            if (_zoom <= ZOOM_RATIO_MIN)
                m_zoomRatio = ZOOM_RATIO_MIN;
            if (_zoom >= ZOOM_RATIO_MAX)
                m_zoomRatio = ZOOM_RATIO_MAX;
            m_bShouldScale = true;
            scaleCardImage();
        }
    }

    /**
     * Scales the card image to the current idea of what it should be based on
     * the screen.
     */
    private void scaleCardImage() {
        if (!m_bShouldScale)
            return;
        if (m_drCardImageDrawable != null && m_cardImageView != null) {
            double newWidth;
            double newHeight;
            double ratio = 1.0;
            double oldHeight;
            double oldWidth;

            final int width = m_drCardImageDrawable.getIntrinsicWidth();
            final int height = m_drCardImageDrawable.getIntrinsicHeight();

            // remember the holder's width the first time it is known
            if (layoutStartWidth <= 0) {
                layoutStartWidth = m_CardsHolder.getWidth();
            }

            // Example: a holder 720 px wide and an image 360 px wide give 2.0; at zoom 1.5 that
            // becomes 3.0, so the image is 1080 px wide. Height uses the same ratio, which keeps
            // the aspect ratio.
            ratio = (1.0 * ((int)layoutStartWidth) / width);

            ratio *= m_zoomRatio;
            oldHeight = m_cardImageView.getHeight();
            oldWidth = m_cardImageView.getWidth();

            // scale the image to the width of the screen, retaining the
            // aspect-ratio
            newWidth = width * ratio;
            newHeight = height * ratio;
            // A zero width means the holder has not been laid out yet. The flag stays set and
            // layoutStartWidth stays 0, so the next pre-draw retries.
            if (newWidth == 0) {
                m_bShouldScale = true;
            } else {
                // The view is already at the target width, so the flag is cleared and pre-draw
                // stops rescaling.
                if ((int) newWidth == oldWidth && newWidth != 0)
                    m_bShouldScale = false;
                else {
                    oldHeight = m_cardImageView.getHeight();
                    oldWidth = m_cardImageView.getWidth();

                    // scale the imageholder
                    m_vMainHolder.setMinimumWidth((int) newWidth);

                    // do some funny stuff to refresh the image layout
                    m_cardImageView.setVisibility(View.GONE);
                    m_cardImageView.setMinimumWidth((int) (width * ratio));
                    m_cardImageView.setMaxWidth((int) (width * ratio));
                    m_cardImageView.setMinimumHeight((int) (height * ratio));
                    m_cardImageView.setMaxHeight((int) (height * ratio));
                    m_cardImageView.invalidate();
                    m_cardImageView.setVisibility(View.VISIBLE);
                    m_cardImageView.invalidate();

                    // Later pre-draws do nothing until setZoom asks for a new pass.
                    m_bShouldScale = false;
                }
            }
        }
    }

    // defines a gesture-detector.
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The product carries over between gestures, so a new pinch continues from the last
            // zoom. Clamping tempRatio itself means pinching back after hitting a limit responds
            // at once.
            tempRatio *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            tempRatio = Math.max(ZOOM_RATIO_MIN, Math.min(tempRatio, ZOOM_RATIO_MAX));

            setZoom(tempRatio);

            return true;
        }
    }
}
