/*
 * Shows the cards of one simulation record as images in a horizontal strip, with pinch zoom.
 * openBoosterToShow stores the record, title and caller in static fields. onCreate copies the
 * record, hides the draw buttons and starts HandleBoosterDisplay. That method fetches each card
 * image in the start-to-end range on a background thread while posting progress, then calls
 * loadCardHelper. loadCardHelper posts a UI task that clears old card images and starts one thread
 * per card; each thread posts an ImageView, which is inserted in id order. Pinch gestures on the
 * strip update scaleFactor and push it to every DrawSimCardHolder.
 */
package gdg.mtg.mtgdoctor.gamesim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.drawsim.DrawSimCardHolder;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;

public class GameSimulationViewerActivity extends Activity implements
        View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener,
        View.OnTouchListener
{

    /**
     * Static handoff from openBoosterToShow to onCreate.
     */
    private static GameSimulationResultRecord m_simInstance;
    private GameSimulationResultRecord m_tempInstance;
    private static Activity m_lastCallerActitivity = null;
    private static String m_title;
    /**
     * Starts at 7 and is overwritten with the number of cards shown once the fetch loop ends.
     */
    private int m_nHandSize = 7;
    /**
     * Kept between 0.1 and 1.0 by onScale and pushed to each holder through notifyScaleFactor.
     */
    private double scaleFactor = 1.0;
    private View m_cardsView;
    private ArrayList<MTGCard> m_LastDeck;
    private List<DrawSimCardHolder> m_HolderList;
    private Handler uiHandler;
    private ScaleGestureDetector m_scaleListener;
    private View m_progressLayout;
    private ProgressBar m_progressBar;
    private TextView m_progressText;
    /**
     * Written by the fetch thread and read by posted runnables when they run, so the progress text
     * shows the count at that moment, not when the text update was posted.
     */
    int m_currImg = 0;
    int m_totalImg = 0;

    public static final String TYPE_MANA_CURVE = "MANA_CURVE";
    public static final String TYPE_TOUGHNESS_CURVE = "TOUGHNESS_CURVE";
    public static final String TYPE_POWER_CURVE = "POWER_CURVE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears the caller stored by openBoosterToShow as soon as this activity is created, so
        // the static no longer holds it.
        m_lastCallerActitivity = null;
        setContentView(R.layout.sample_draw);
        uiHandler = new Handler();
        // Without a record, no views are set up and the activity closes.
        if (m_simInstance == null)
        {
            finish();
        }
        else
        {
            // Copy the temp pointer, so no longer using static var..
            m_tempInstance = m_simInstance;

            m_LastDeck = new ArrayList<>();
            m_HolderList = new ArrayList<>();
            m_scaleListener = new ScaleGestureDetector(this,
                    new ScaleListener());

            View mReshuffleBtn = this.findViewById(R.id.reshuffle_bnt);
            mReshuffleBtn.setOnClickListener(this);
            // The reshuffle, mulligan and add-card buttons are hidden. Their clicks go to onClick,
            // which does nothing.
            mReshuffleBtn.setVisibility(View.GONE);

            View mulliganBtn = this.findViewById(R.id.mulligan_bnt);
            mulliganBtn.setOnClickListener(this);
            mulliganBtn.setVisibility(View.GONE);

            View addCardBtn = findViewById(R.id.addToHand_bnt);
            addCardBtn.setOnClickListener(this);
            addCardBtn.setVisibility(View.GONE);

            m_progressLayout = findViewById(R.id.detailed_deck_progress_layout);
            // Stays hidden until HandleBoosterDisplay posts it visible.
            m_progressLayout.setVisibility(View.GONE);
            m_progressText = (TextView) findViewById(R.id.progress_text);

            m_cardsView = findViewById(R.id.horizontalScrollView1);
            m_cardsView.setVisibility(View.VISIBLE);
            // Touches on the strip feed the pinch detector through onTouch.
            m_cardsView.setOnTouchListener(this);

            this.setTitle(m_title);
            // Must run after m_tempInstance and the views are set, because its thread reads both.
            this.HandleBoosterDisplay();
        }
    }

    public static void openBoosterToShow(GameSimulationResultRecord simToShow,
            String title, Activity callerActivity)
    {
        Intent i = new Intent(callerActivity,
                GameSimulationViewerActivity.class);
        m_lastCallerActitivity = callerActivity;
        // All three statics are set before startActivity so that onCreate finds them.
        m_simInstance = simToShow;
        m_title = title;
        callerActivity.startActivity(i);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void HandleBoosterDisplay()
    {
        // Image fetching runs on a new thread. Every view change is posted through uiHandler,
        // because Android views may only be touched on the UI thread.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_progressLayout.setVisibility(View.VISIBLE);
                        m_cardsView.setVisibility(View.GONE);
                    }
                });

                m_LastDeck = m_tempInstance.getCardsInSimulation();
                m_currImg = 1;
                // For example, start 0 and end 7 give 7 images, and progress runs from "1 of 7" to
                // "7 of 7".
                m_totalImg = m_tempInstance.getEnd() - m_tempInstance.getStart();
                for (int i = m_tempInstance.getStart(); i < m_tempInstance.getEnd(); i++)
                {
                    final MTGCard tempCard = m_LastDeck.get(i);
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_progressText.setText("Fetching Image: "
                                    + m_currImg + " of " + m_totalImg);
                        }
                    });
                    // The returned drawable is not kept here; addCardHelper calls getCardImage
                    // again for each card.
                    tempCard.getCardImage();
                    m_currImg++;
                }

                m_nHandSize = m_totalImg;

                m_HolderList = new ArrayList<>();
                // This only posts to the UI thread. Each card is then added by its own thread, so
                // cards can arrive after the progress view hides, in any order, but each is placed
                // by its index.
                loadCardHelper(m_tempInstance.getStart(), m_tempInstance.getEnd());

                // uiHandler runs posts in order, so this one runs after loadCardHelper's task,
                // which shows the progress view. The strip is therefore visible at the end.
                uiHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        m_progressLayout.setVisibility(View.GONE);
                        m_cardsView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.isFinishing())
        {
        }
    }

    /**
     * Runs entirely on the UI thread. It clears the strip, then starts one loader thread per index
     * from start up to, but not including, end.
     */
    private void loadCardHelper(int start, int end)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_cardsView.setVisibility(View.GONE);
                m_progressLayout.setVisibility(View.VISIBLE);

                LinearLayout lay = (LinearLayout) findViewById(R.id.drawSimHandLayout);
                for (int i = 0; i < lay.getChildCount(); i++)
                {
                    // The first child is kept but hidden; every other ImageView is removed.
                    if (i == 0)
                    {
                        lay.getChildAt(i).setVisibility(View.GONE);
                        continue;
                    }
                    if (lay.getChildAt(i) instanceof ImageView)
                    {
                        lay.removeViewAt(i);
                        // Steps back after a removal, so the child that shifted into this index is
                        // not skipped.
                        i--;
                    }
                }
                // With a null card list, no cards are added.
                for (int i = start; (m_LastDeck != null && i < end); i++)
                {
                    addCardHelper(i);
                }

                HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
                scroll.scrollTo(0, 0);
            }
        });
    }

    /**
     * Returns null when the list is null or the index is past its end.
     */
    private MTGCard getNextCard(int currIndex)
    {
        return (m_LastDeck != null && m_LastDeck.size() > currIndex ? m_LastDeck
                .get(currIndex) : null);
    }

    private ImageView createImageView(int index)
    {
        View image = findViewById(R.id.img_draw_1);

        ImageView newImage = new ImageView(this);
        // Ids rise with the index, so index 3 gets img_draw_1 + 3. addCardHelper relies on this to
        // keep cards in order.
        newImage.setId(R.id.img_draw_1 + index);
        // Layout parameters and clickability are copied from the view with id img_draw_1.
        newImage.setLayoutParams(image.getLayoutParams());
        newImage.setClickable(image.isClickable());
        newImage.setAdjustViewBounds(true);
        return newImage;
    }

    private void addCardHelper(final int index)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final MTGCard card = getNextCard(index);

                // A missing card adds nothing; only an empty task is posted.
                if (card == null)
                {
                    uiHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                        }
                    });
                    return;
                }
                else
                {
                    final Drawable cardImg = card.getCardImage();
                    // For a dual card, the image is also read with the card flipped, then the card
                    // is set back unflipped.
                    if (card instanceof MTGDualCard)
                    {
                        MTGDualCard dual = (MTGDualCard) card;
                        dual.setFlipped(true);
                        dual.getCardImage();
                        dual.setFlipped(false);
                    }
                    uiHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (cardImg == null)
                            {
                            }
                            ImageView cardImage = createImageView(index);
                            // A null image falls back to the image-not-found drawable, both for
                            // the view background and for the holder that scales it.
                            cardImage
                                    .setBackgroundDrawable(
                                            cardImg == null ?
                                            CardImageManager.getInstance()
                                                    .getImageNotFoundDrawable(
                                                            GameSimulationViewerActivity.this)
                                                    : cardImg);

                            DrawSimCardHolder holder = new DrawSimCardHolder(
                                    cardImg == null ? CardImageManager
                                            .getInstance()
                                            .getImageNotFoundDrawable(
                                                    GameSimulationViewerActivity.this)
                                            : cardImg, cardImage,
                                    (HorizontalScrollView) m_cardsView, card,
                                    GameSimulationViewerActivity.this);

                            m_HolderList.add(holder);
                            LinearLayout handLayout = (LinearLayout) findViewById(R.id.drawSimHandLayout);
                            // The new view goes before the first ImageView, from child 1 on, whose
                            // id is larger; otherwise it goes at the end. For example, if the
                            // views for indexes 0 and 2 are present, index 1 is placed before
                            // index 2.
                            int pos = handLayout.getChildCount();
                            for (int c = 1; c < handLayout.getChildCount(); c++)
                            {
                                View child = handLayout.getChildAt(c);
                                if (child instanceof ImageView && child.getId() > cardImage.getId())
                                {
                                    pos = c;
                                    break;
                                }
                            }
                            handLayout.addView(cardImage, pos);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    @Override
    public boolean onPreDraw()
    {
        return false;
    }

    private void notifyScaleFactor()
    {
        // The holders' zoom is shared, so each call sets the same value; the loop also rescales
        // each holder's own view.
        for (int i = 0; i < m_HolderList.size(); i++)
        {
            m_HolderList.get(i).setZoom(scaleFactor);
        }
        this.m_cardsView.invalidate();
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {

            // Scale factors multiply: 0.8 times 0.5 gives 0.4. Spreading past 1.0 stays at 1.0.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 1.0f));

            notifyScaleFactor();
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        m_scaleListener.onTouchEvent(event);
        // Returning false lets the scroll view still handle the touch, so scrolling keeps working
        // alongside pinch zoom.
        return false;
    }

}
