/*
 * Shows every card of a booster pack as a horizontal, pinch-zoomable row of card images. A caller
 * passes the pack through the static openBoosterToShow, which stores it in a static field before
 * starting the activity. onCreate reads that field and finishes at once if it is empty.
 * HandleBoosterDisplay loads card data and images on a background thread, posting all view changes
 * to the UI thread through uiHandler, and then calls loadCardHelper, which clears the hand layout
 * and starts one addCardHelper thread per card. Pinch gestures on the scroll view rescale every
 * card holder.
 */
package gdg.mtg.mtgdoctor.booster;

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

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * The <code> BoosterPackViewerActivity </code> class gives you the user the 
 * opportunity to look at a pack of booster cards. To open the viewer, statically 
 * call the <code> BoosterPackViewerActivity.openBoosterToShow </code> method with the booster 
 * you intend to look at and the <code> Activity </code> that called the viewer.
 *
 * Also note that the booster pack used in this class is kept as static data. 
 * If it is not set, the viewer finishes immediately.
 */
public class BoosterPackViewerActivity extends Activity implements View.OnClickListener,
																	View.OnLongClickListener,
																	ViewTreeObserver.OnPreDrawListener,
																	View.OnTouchListener {

	static public final String TYPE_MANA_CURVE 		= "MANA_CURVE";
	static public final String TYPE_POWER_CURVE 	= "POWER_CURVE";
	static public final String TYPE_TOUGHNESS_CURVE = "TOUGHNESS_CURVE";
	
	/**
	 * Static so openBoosterToShow can set it before the activity instance exists; nothing in this
	 * class clears it, so it keeps the last pack shown.
	 */
	private static MTGBoosterPack m_pack;
	private static Activity m_lastCallerActitivity;
	
	/**
	 * Caps how many cards loadCardHelper places; once loading finishes it is set to the pack size,
	 * so the whole pack is shown rather than seven cards.
	 */
	private int m_nHandSize = 7;
	/**
	 * Zoom level, multiplied by each pinch step in ScaleListener and kept between 0.1 and 1.0.
	 */
	private double scaleFactor = 1.0;
	
	private ArrayList<MTGCard> m_LastDeck;
	private ArrayList<View> m_CardImages;
	private List<DrawSimCardHolder> m_HolderList;
	private ScaleGestureDetector m_scaleListener;
	private Handler uiHandler;
	
	private View m_cardsView;
	private ProgressBar m_progressBar;
	private View m_progressLayout;
	private TextView m_progressText;
	
	private MTGBoosterPack m_tempPack;
	
	/**
	 * Progress counters written by the loader thread and read by posted runnables; m_currImg
	 * starts at 1 so the text counts from one, e.g. "Fetching Image: 1 of 15".
	 */
	int m_currImg 	= 0;
	int m_totalImg 	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_draw);
		
		uiHandler = new Handler();
		m_lastCallerActitivity = null;
		
		// The pack can only come from the static field, so launching this activity any other way
		// ends it here.
		if (m_pack == null) {
			finish();
			return;
		}
		
		m_tempPack = m_pack;

		m_LastDeck = new ArrayList<MTGCard>();
		m_HolderList = new ArrayList<DrawSimCardHolder>();
		m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
		
		// The layout is shared with the draw simulator, so its reshuffle, mulligan and add-to-hand
		// buttons are hidden because they have no use for a booster.
		View shuffleBtn = findViewById(R.id.reshuffle_bnt);
		shuffleBtn.setOnClickListener(this);
		shuffleBtn.setVisibility(View.GONE);
		
		View mulliganBtn = findViewById(R.id.mulligan_bnt);
		mulliganBtn.setOnClickListener(this);
		mulliganBtn.setVisibility(View.GONE);
		
		View addCardBtn = findViewById(R.id.addToHand_bnt);
		addCardBtn.setOnClickListener(this);
		addCardBtn.setVisibility(View.GONE);

		m_progressLayout = findViewById(R.id.detailed_deck_progress_layout);
		m_progressLayout.setVisibility(View.GONE);
		
		m_progressText = (TextView)findViewById(R.id.progress_text);
		
		m_cardsView = findViewById(R.id.horizontalScrollView1);
		m_cardsView.setVisibility(View.VISIBLE);

		// Touches on the scroll view go to onTouch, which feeds the scale detector.
		m_cardsView.setOnTouchListener(this);
		setTitle(m_tempPack.getSetName());
		HandleBoosterDisplay();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	 
	/**
	 * Database and image loading block, so they run on a new thread while every view change is
	 * posted through uiHandler.
	 */
	private void HandleBoosterDisplay () {
		new Thread(new Runnable(){			
		@Override
		public void run() {
			
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					m_progressLayout.setVisibility(View.VISIBLE);
					m_cardsView.setVisibility(View.GONE);
				}
			});
			// Fills the pack's cards from the database; this must run before getCards reads them.
			m_pack.loadCardFromSearchInfo(new MTGDatabaseHelper(BoosterPackViewerActivity.this));

			m_LastDeck = (ArrayList<MTGCard>) m_pack.getCards();
			m_currImg = 1;
			m_totalImg = m_LastDeck.size();
			for (final MTGCard tempCard : m_LastDeck) {
				uiHandler.post(new Runnable() {
					public void run() {
						m_progressText.setText("Fetching Image: " + m_currImg + " of " + m_totalImg);
					}
				});
				// The image is fetched here only while the progress text counts up, and the
				// returned value is discarded. Null entries are skipped without advancing
				// m_currImg, so the count can end below m_totalImg.
				if (tempCard != null) {
					tempCard.getCardImage();
					m_currImg++;
				}
			}
			
			m_nHandSize = m_LastDeck.size();
			m_HolderList = new ArrayList<DrawSimCardHolder>();
			// loadCardHelper queues its runnable before the one below, and the handler runs them
			// in order, so the progress layout it shows is hidden again right after.
			loadCardHelper();
			uiHandler.post(new Runnable(){
				public void run() {
					m_progressLayout.setVisibility(View.GONE);
					m_cardsView.setVisibility(View.VISIBLE);
				}
			});
			}
		}).start();
	}
	
	public static void openBoosterToShow(MTGBoosterPack packToShow, Activity callerActivity) {
		
		Intent i = new Intent(callerActivity, 
				BoosterPackViewerActivity.class);

		m_lastCallerActitivity = callerActivity;
		m_pack = packToShow;
		callerActivity.startActivity(i);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (isFinishing()) {
			
		}
	}
	
	/**
	 * Runs on the UI thread because it edits views. Child 0 is the placeholder and is only hidden.
	 * Every other ImageView is removed, and i is decremented so the child that shifts into slot i
	 * is not skipped. One addCardHelper call is then made for each index below both m_nHandSize
	 * and the deck size.
	 */
	private void loadCardHelper() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				
				m_cardsView.setVisibility(View.GONE);
				m_progressLayout.setVisibility(View.VISIBLE);
				
				LinearLayout lay = (LinearLayout)findViewById(R.id.drawSimHandLayout);
				
				for (int i = 0; i < lay.getChildCount(); i++) {
					
					if (i == 0) { //This is the placeholder image, hide it!
						lay.getChildAt(i).setVisibility(View.GONE);
					}
					else {
					
						if (lay.getChildAt(i) instanceof ImageView) {
							lay.removeViewAt(i);
							i--;
						}
					}
				}
				
				for (int i = 0; 
						i < m_nHandSize && 
						m_LastDeck != null && 
						i < m_LastDeck.size(); 
						i++) {
					addCardHelper(i);
				}
				
				HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
				
				scroll.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Returns null when no deck is loaded or the index is past its end; addCardHelper treats null
	 * as meaning there are no more cards.
	 */
	private MTGCard getNextCard(int currIndex) {
		
		if (m_LastDeck == null ||
			m_LastDeck.size() <= currIndex) {
			return null;
		}
		
		return m_LastDeck.get(currIndex);
	}
	
	/**
	 * Copies the layout params and clickability of the placeholder img_draw_1 so every card view
	 * matches it. The id is offset by index so each view gets its own id.
	 */
	private ImageView createImageView(int index) {
		
		View image = findViewById(R.id.img_draw_1);
		
		ImageView newImage = new ImageView(this);
		newImage.setId(2131558793 + index);
		newImage.setLayoutParams(image.getLayoutParams());
		newImage.setClickable(image.isClickable());
		newImage.setAdjustViewBounds(true);
		
		return newImage;
	}
	
	/**
	 * Each card is loaded on its own thread, so the images are appended as their threads finish,
	 * and the on-screen order can differ from the pack order.
	 */
	private void addCardHelper(final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				final MTGCard card = getNextCard(index);
				
				if (card == null) { //There are no more cards!
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							MTGToastManager.getInstance().displayTextToast(
									"There are no more cards to add.", BoosterPackViewerActivity.this);
						}
					});
				}
				else {
					//Make sure to get both sides...
					final Drawable cardImg = card.getCardImage();
					// For a dual card both faces are fetched by flipping, fetching and flipping
					// back, which leaves the card on its front face.
					if (card instanceof MTGDualCard) {
						MTGDualCard dual = ((MTGDualCard)card);
						dual.setFlipped(true);
						dual.getCardImage();
						dual.setFlipped(false);
					}
					
					uiHandler.post(new Runnable() {
		
						@Override
						public void run() {
							if (cardImg == null) {
							}
		
							ImageView image = createImageView(index);
							// A null image is replaced by the not-found drawable in both the view
							// and the holder.
							image.setBackgroundDrawable((cardImg == null) ? 
									CardImageManager.getInstance().getImageNotFoundDrawable(BoosterPackViewerActivity.this) : cardImg);
							
							DrawSimCardHolder holder = 
									new DrawSimCardHolder((cardImg == null) ? 
											CardImageManager.getInstance().getImageNotFoundDrawable(BoosterPackViewerActivity.this) : cardImg, 
											image, 
											(HorizontalScrollView)m_cardsView,
											card, 
											BoosterPackViewerActivity.this);
							
							m_HolderList.add(holder);
							
							LinearLayout handLayout = (LinearLayout)findViewById(R.id.drawSimHandLayout);
							
							handLayout.addView(image);
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public boolean onPreDraw() {
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		return false;
	}
	
	/**
	 * Pushes the same zoom to every holder, then invalidates the scroll view so it redraws.
	 */
	private void notifyScaleFactor() {
		
		for (int i = 0; i < m_HolderList.size(); i++) {
			m_HolderList.get(i).setZoom(scaleFactor);
		}
		
		m_cardsView.invalidate();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		m_scaleListener.onTouchEvent(event);
		
		// Returns false so the scroll view still receives the event and can scroll.
		return false;
	}
		
	private class ScaleListener extends 
	ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: from 1.0, a pinch with factor 0.8 gives 0.8; a spread of 1.5 then gives
			// 1.2, which is clamped to 1.0. The zoom can therefore shrink but never grow past the
			// starting size.
			scaleFactor *= detector.getScaleFactor();
		
			// Don't let the object get too small or too large.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 1.0f));
		
			notifyScaleFactor();
			return true;
		}
	}
	
}
