/*
 * Shows the active deck's most likely next draws as a horizontal row of card views, and lets a
 * pinch resize them. onCreate wires the touch and button listeners and closes the screen when no
 * deck is active. Each onResume clears the row and recomputes the odds on a worker thread. It then
 * builds up to MAX_ORACLE_SIZE MTGOracleComponent views on the UI thread through uiHandler.
 * Pinches go through ScaleListener into the static scaleFactor, which is pushed to every component
 * in m_OracleComp, and the two buttons open the battle helper and the in-play list.
 */
package gdg.mtg.mtgdoctor.oracle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.BattleHelperNeoActivity;

import java.util.ArrayList;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

public class MTGOracleActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    private ScaleGestureDetector m_scaleListener;
    /**
     * Static, so the pinch zoom carries over to later instances of this activity while the process
     * lives.
     */
    private static double scaleFactor = 1.0;
    private LinearLayout m_contentHolder;
    private MTGDeck m_activeDeck;
    private static int MAX_ORACLE_SIZE = 5;
    private ArrayList<MTGOracleComponent> m_OracleComp = new ArrayList<MTGOracleComponent>();
    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oracle_main);
        m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
        // Created in onCreate on the main thread, so everything posted to it runs on the UI
        // thread.
        uiHandler = new Handler();

        m_contentHolder = (LinearLayout) findViewById(R.id.oracle_content_holder);
        View mainHolder = findViewById(R.id.horizontalScrollView1);
        mainHolder.setOnTouchListener(this);

        View battleHelperBtn = findViewById(R.id.oracle_battle_helper_btn);
        battleHelperBtn.setOnClickListener(this);
        View inPlayBtn = findViewById(R.id.oracle_in_play_btn);
        inPlayBtn.setOnClickListener(this);

        m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
        if(m_activeDeck == null) {
            // finish() in onCreate ends the activity without reaching onResume, so
            // loadCardsLikelihood never runs with a null deck.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so old card views do not pile up and the odds are recomputed
        // each time the screen comes back.
        m_contentHolder.removeAllViews();
        loadCardsLikelihood();
    }

    private void loadCardsLikelihood() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The odds computation runs off the UI thread; only the view building below is
                // posted back.
                final Map<MTGCard, Double> cardChances = m_activeDeck.getNextMostlikelyCards();

                final ArrayList<MTGOracleComponent> oracleComp = new ArrayList<MTGOracleComponent>();
                // The shared list is swapped in before it is filled, so a pinch during loading
                // scales whichever components already exist.
                m_OracleComp = oracleComp;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;

                        // Takes the first entries the map yields, so which cards are shown depends
                        // on the map's iteration order.
                        for(MTGCard card : cardChances.keySet()) {
                            // The check runs before adding, so counts 0 to MAX_ORACLE_SIZE - 1 pass,
                            // which is up to MAX_ORACLE_SIZE components.
                            if( count >= MAX_ORACLE_SIZE ) {
                                break;
                            }
                            // Has to run on the UI thread because the component constructor
                            // inflates views, adds them to m_contentHolder and creates a Handler.
                            oracleComp.add(new MTGOracleComponent(card, cardChances.get(card), m_contentHolder, MTGOracleActivity.this));
                            count++;
                        }

                        for(MTGOracleComponent com : oracleComp) {
                            // Images start loading only after all components exist, each on its
                            // own thread.
                            com.loadImage();
                        }
                    }
                });
            }
        }).start();
    }

    private void notifyScaleFactor() {
        for(int i=0; i<m_OracleComp.size(); i++) {
            m_OracleComp.get(i).setZoom(scaleFactor);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        m_scaleListener.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the scroll view still scrolls while the
        // detector watches for pinches.
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 1.0f));
            notifyScaleFactor();

            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.oracle_battle_helper_btn) {
            Intent i = new Intent(this, BattleHelperNeoActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.oracle_in_play_btn) {
            Intent i = new Intent(this, MTGOracleInPlayActivity.class);
            startActivity(i);
        }
    }
}
