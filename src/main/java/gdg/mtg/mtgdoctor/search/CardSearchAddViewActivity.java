package gdg.mtg.mtgdoctor.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.aprise.ApriseDeckViewActivity;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import android.view.ScaleGestureDetector;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.acra.ErrorReporter;

/***
 * This is the class display things on the card search window.
 * Android encourages asynchronous work, so this class uses a lot of thread based workers.
 * Calls to do asynch work are launched from FindAndDisplayCard() and 
 * are intended to be used from other threads as well.
 * 
 * 0) Activity is started through openSearchActivity()
 * 1) onCreate is called and creates view elements
 * 2) FindAndDisplayCard() gets called on a worker thread
 *
 */
@Deprecated
public class CardSearchAddViewActivity extends Activity implements 
	View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
	View.OnFocusChangeListener, ViewTreeObserver.OnPreDrawListener{
	
	private static final String BLOCK_EXTRA = "BLOCK";
	private static final String SET_EXTRA = "SET";
	private static final String ZERO = "0";
	
	private static final double ZOOM_RATIO_MAX = 2., ZOOM_RATIO_MIN = 1.;
	private double m_zoomRatio;
	private double tempRatio;
	private boolean m_bShouldScale;
	private int m_touchPointers;
	private ScaleGestureDetector m_scaleListener ;
	
	MTGDatabaseHelper helper;
	private boolean isDirty = false;
	private static Context context;

	View m_searchBtn;
	EditText cardNameEditBox;
	
	View m_progressLayout;
	View m_searchContenteLayout, m_addControlBar, m_priceBar;
	View m_searchBar;
	
	private View m_CardsHolder; //Whichever of the lookups in onCreate is last is the one used
	private LinearLayout m_vMainHolder;
	
	private MTGPriceData m_foundCardPrice;

	private Handler uiHandler;
	
	//Keep this card so we can get the price for it and buy through it
	private static MTGCard foundCard;
	private static MTGCard viewCard; //For when we are viewing a card and not adding it to a deck
	private String blockName, m_sSetName;
	
	private static Activity m_callerActivity;
	
	//Locks everything calling db unless it has it
	private static final Object m_lock = new Object();
	
	@Override
 	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.deck_add_card);
		
		m_zoomRatio = 1.0;
		tempRatio = 1.;
		m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());	
		
		uiHandler = new Handler();
		
		isDirty = false;
		
		/*Set up the UI Handles.*/
		m_CardsHolder = findViewById(R.id.deck_add_card_control_layout);
		m_CardsHolder = findViewById(R.id.card_holder);
		m_CardsHolder = findViewById(R.id.scrollView1);
		m_CardsHolder = findViewById(R.id.scrollView2);
		m_CardsHolder = findViewById(R.id.qsearch_price_layout);
		m_CardsHolder.setClickable(false);
        
		cardNameEditBox = (EditText)findViewById(R.id.deck_search_card_edit);
		m_vMainHolder = (LinearLayout)findViewById(R.id.main_holder);
		
		m_searchBar = findViewById(R.id.deck_search_bar);
		m_searchBar.setVisibility(View.GONE);
		m_addControlBar = findViewById(R.id.deck_amount_add_card_layout);
		m_addControlBar.setVisibility(View.GONE);
		
		m_priceBar = findViewById(R.id.qsearch_price_layout);
		m_priceBar.setVisibility(View.GONE);
		
		m_searchBtn = findViewById(R.id.deck_search_card_button);
		m_searchBtn.setOnClickListener(this);

		View addButton = findViewById(R.id.deck_add_card_button);
		addButton.setOnClickListener(this);
		
		View addSBButton = findViewById(R.id.deck_add_sb_button);
		addSBButton.setOnClickListener(this);

		//Progress bar layout item
		m_progressLayout = findViewById(R.id.deck_add_card_progress_layout);
		
		m_cardImageView = (ImageView)findViewById(R.id.deck_add_card_image);
		m_cardImageView.setOnLongClickListener(this);
		m_cardImageView.setOnClickListener(this);
		m_cardImageView.setClickable(true);
		m_cardImageView.setOnTouchListener(this);
		m_cardImageView.setFocusableInTouchMode(true);
		ViewTreeObserver cardObserver = m_cardImageView.getViewTreeObserver();
		cardObserver.addOnPreDrawListener(this);   
		m_bShouldScale = true;
        
        m_searchContenteLayout = findViewById(R.id.deck_add_card_control_layout);
        context = this;
        
        // m_callerActivity is static and set just before startActivity, so it always refers to the
        // latest caller. When launched from ApriseDeckViewActivity, the buy button is shown and
        // the card given to openSearchActivity is only viewed.
        if(m_callerActivity instanceof ApriseDeckViewActivity){
        	findViewById(R.id.aprise_card_button_layout).setVisibility(View.VISIBLE);
        	View btnBuy = findViewById(R.id.aprise_card_button);
        	btnBuy.setOnClickListener(this);
        	viewCard = foundCard;
        }
        
        Intent thisIntent = getIntent();
        if (thisIntent != null && thisIntent.getExtras() != null){
        	m_sSetName = thisIntent.getExtras().getString(SET_EXTRA);
        	blockName = thisIntent.getExtras().getString(BLOCK_EXTRA);
        	// A non-empty block name clears the set name. lookUpPrice then uses the card's own set
        	// name.
        	if(blockName != null && blockName.length() > 0){
        		m_sSetName = "";
        	}
        }

        // Card lookup can hit the database and the network, so it runs off the UI thread. Every
        // view change it makes goes through uiHandler.
        Thread findThread = new Thread(new Runnable(){
			public void run() {
				FindAndDisplayCard();
			}
        });
        findThread.start();
	}
	
	 /**
     * Opens the activity that looks up the black or set name
     * 
     * @param setName the set name for the cards
     * @param blockName the block name for the cards, will use setName if empty
     * @param callerActivity the deck view this is being launched from
     */
    public static void openSearchActivity(String setName, String blockName, Activity callerActivity){
    	Intent i = new Intent(callerActivity, CardSearchAddViewActivity.class);
    	i.putExtra(SET_EXTRA, setName);
    	i.putExtra(BLOCK_EXTRA, blockName);
    	
    	m_callerActivity = callerActivity;
    	callerActivity.startActivity(i);
    }
    
    
    /**
     * Function intended to be called when a user pressing Aprise "View Card" button. 
     * Sets the given card to be the "foundCard", and also the "viewCard" when no deck is active
     * 
     * @param card, The Card that we want to view
     * @param callerActivity, The Activity that initiated this call. Mainly AppriseActivity 
     */
    public static void openSearchActivity(MTGCard card, Activity callerActivity){
    	Intent i = new Intent(callerActivity, CardSearchAddViewActivity.class);
    	
    	// This is written under m_lock because lookUpPrice reads foundCard under the same lock on
    	// a price thread.
    	synchronized (m_lock){
        	foundCard = card;
    	}
    	
    	// With no active deck the card can only be viewed. displayCardSearchControls then hides
    	// the add bar and puts the card name in the title.
    	if(getActiveDeck() == null){
    		viewCard = card;
    	}
    	
		m_callerActivity = callerActivity;
    	callerActivity.startActivity(i);
    }
    
    /***
     * Switch the main window elements into loading mode for quick search.
     * Sets card image to be the "loading" icon and turns off controls.
     */
	public void prepareForSearch(){
		// This can be called from the worker thread, so view changes are posted to the UI thread.
		uiHandler.post(new Runnable(){
			public void run(){
				m_progressLayout.setVisibility(View.VISIBLE);
				m_searchContenteLayout.setVisibility(View.GONE);
				m_addControlBar.setVisibility(View.GONE);
				m_priceBar.setVisibility(View.GONE);
				displayLoadingCardInformation();
			}
		});
	}
	
	private void setWindowCardTitle(final String title){
		uiHandler.post(new Runnable(){
			public void run(){
				CardSearchAddViewActivity.this.setTitle(title);
			}
		});
	}
	
	/***
	 * This function is used in cleanup for the main thread.
	 * It should fix up the UI to reflect the new quick search card.
	 * Sets card image and turns controls back on.
	 */
	public void cleanupForSearch(){	
		//We set it here so we have a designated place to sync the two. Thread Work 
		MTGCard card = foundCard;
		if (card != null)
			m_drCardImageDrawable = card.getCardImage();
		else
			m_drCardImageDrawable = null;
		//We need to display the actual card information
		uiHandler.post(new Runnable(){
			public void run(){
				m_progressLayout.setVisibility(View.GONE);
				m_cardImageView.setVisibility(View.INVISIBLE);
				
				// A null image and the downloading placeholder both mean no real image is
				// available. Either way the not-found drawable is shown.
				if (m_drCardImageDrawable == null || m_drCardImageDrawable == CardImageManager.getInstance()
		       				.getImageDownloadingDrawable(CardSearchAddViewActivity.this)){
		       		// This drawable is kinda static...
		       		m_drCardImageDrawable = CardImageManager
		       			.getInstance().getImageNotFoundDrawable(CardSearchAddViewActivity.this);
				}
				displayImageInSearchWindow(m_drCardImageDrawable);
				m_cardImageView.setOnFocusChangeListener(CardSearchAddViewActivity.this);
				displayCardSearchControls();
			}
		});
	}
	
	/**
	 * This can be called from any thread. Each helper posts its own work to uiHandler, so the
	 * steps run on the UI thread in this order.
	 */
	private void displayLoadingCardInformation(){
		Drawable loadingCardInfoDrawable = null;
		showHideProgressLayout(View.GONE);
		loadingCardInfoDrawable = CardImageManager.getInstance().getImageDownloadingDrawable(CardSearchAddViewActivity.this);
		displayImageInSearchWindow(loadingCardInfoDrawable);
		displayCardSearchControls();
	}
	
	private void displayCardSearchControls(){
		uiHandler.post(new Runnable(){
			public void run(){
				m_searchContenteLayout.setVisibility(View.VISIBLE);
				m_addControlBar.setVisibility(View.VISIBLE);
				m_priceBar.setVisibility(View.VISIBLE);
				// The add bar is shown only when a deck is active. A non-null viewCard overrides
				// that and hides it even when a deck is active.
				if(getActiveDeck() == null){
					m_addControlBar.setVisibility(View.GONE);
				}
				else{
					m_addControlBar.setVisibility(View.VISIBLE);
				}
				
				if(viewCard != null){
					m_addControlBar.setVisibility(View.GONE);
					m_priceBar.setVisibility(View.VISIBLE);
					CardSearchAddViewActivity.this.setTitle(viewCard.getCardName());
				}
			}
		});
	}
	
	private void displayImageInSearchWindow(final Drawable imageToShow){
		uiHandler.post(new Runnable(){
			public void run() {
				Drawable drTemp = imageToShow;
				m_cardImageView.setVisibility(View.INVISIBLE);
				if (drTemp == null){
					m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(CardSearchAddViewActivity.this);
				}
				else {
					m_drCardImageDrawable = drTemp;
				}
 				m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
				m_cardImageView.setVisibility(View.VISIBLE);
				
				m_cardImageView.setOnFocusChangeListener(CardSearchAddViewActivity.this);
			}
			});
	}
	
	/**
	 * Show the progress drawable. Set to a visibility mode. 
	 * <p>
	 * <l>
	 * <li>{@link View#VISIBLE}
	 *     the view is visible.
	 * <li>{@link View#INVISIBLE}
	 *     the view is invisible, but it still takes up space for layout purposes.
	 * <li>{@link View#GONE}
	 *     the view is invisible, and takes up no space for layout purposes.
	 * </l>
	 * </p>
	 * 
	 * @param visibility the visibility.
	 */
	public void showHideProgressLayout(final int visibility){
		uiHandler.post(new Runnable(){
			public void run(){
				m_progressLayout.setVisibility(visibility);
			}
		});
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
    }
	
	//Main call to actually search for cards - runs on the worker thread started in onCreate
	/*Order of Operations
	 * 1) Call prepareForSearch
	 * 2) Search for Card Locally
	 * 3) Search online if card not found
	 * 4) Launch Price Look Up, which displays the price when done
	 * 5) Call cleanupForSearch
	 */
	private void FindAndDisplayCard(){
        // Resetting the flag makes the next pre-draw scale the new image.
        m_bShouldScale = true;
        prepareForSearch();
        
        // A card given to openSearchActivity is kept; otherwise the deck manager's active card is
        // used. If either is present, the lookup is skipped. Only the price fetch and cleanup run.
        if (foundCard == null)
        	foundCard = getActiveCard();
		helper = new MTGDatabaseHelper(this); // For DB reference
		
        if (foundCard == null){
        	/*Search Code Starts Here*/
	        String multiverseID = getActiveMultiverseID();
			// With neither a card nor an id there is nothing to show, so the activity closes.
			if (multiverseID == null){
				finish();
				return;
			}
			
			//Search locally for card
			MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(this);
			localHelper.tryDBOpen();
			List<MTGCard> cardsFound = new ArrayList<MTGCard>();
			localHelper.getCardsByMultiverseID(new String []{multiverseID}, cardsFound);
			localHelper.close();
			
			// An empty local result throws here. The id is reported only when it is non-empty, and
			// the online lookup below is tried instead.
			try{
				foundCard = cardsFound.get(0);
			}catch(Exception e){
				if(multiverseID != null && multiverseID.length() > 0){
					ErrorReporter.getInstance().putCustomData("CardID:", multiverseID);
					ErrorReporter.getInstance().handleSilentException(e);
				}
				foundCard = null;
			}
			if (foundCard == null){
				//Look for card online
				OnlineMTGCardBuilder.getInstance().setTempSerchDir(this.getApplicationContext().getApplicationInfo().dataDir);
				foundCard = OnlineMTGCardBuilder.getInstance().buildCardById(multiverseID);
				if (foundCard == null){
					finish();
					return;
				}
				
				MTGCard builtCard = foundCard;
				displayLoadingCardInformation();
				
				// Both faces are loaded by flipping the card, then it is set back to unflipped.
				// Image taps therefore start from the front face.
				if (builtCard instanceof MTGDualCard) {
					MTGDualCard dual = (MTGDualCard) builtCard;
					dual.SetDBReference(helper);
					dual.getCardImage();
					dual.setFlipped(true);
					dual.SetDBReference(helper);
					dual.getCardImage();
					dual.setFlipped(false);
				}

				// Card found remove and prep for cleanup
				if (builtCard != null) {
					builtCard.SetDBReference(helper);
					builtCard.getCardImage();
					
					//Store Card
					if(builtCard.isDirty()){
						helper.storeCard(builtCard);
					}
					helper.storeCard(builtCard);
				}
			}
			
			MTGCard shownCard = foundCard;
			if(shownCard != null){
				displayLoadingCardInformation();
				shownCard.SetDBReference(helper);
				shownCard.getCardImage();
				// foundCard is checked again under the lock because onPause on the UI thread can
				// clear it once the activity is finishing.
				synchronized (m_lock) {
					if(foundCard != null){
						if (foundCard.isDirty()){
							if (helper == null){
								helper = new MTGDatabaseHelper(this);
								foundCard.SetDBReference(helper);
							}
							helper.storeCard(foundCard);
							// The dirty flag is cleared so later passes do not store the card
							// again.
							foundCard.setDirty(false);
						}
					}
				}
			}
			
			if(shownCard != null){
				setWindowCardTitle(shownCard.getCardName());
			}
        }
        if (foundCard != null){
        	// The price runs on its own thread and posts to the screen when done. Cleanup does not
        	// wait for it.
        	threadedFetchPrice();
        	synchronized (m_lock) {
	        	if (foundCard != null)
	        		foundCard.SetDBReference(helper);
        	}
        }
        
        cleanupForSearch();
        //Any display that happens that needs the local card to exist goes in clean up
	}
	
	public void threadedFetchPrice(){
		new Thread(new Runnable(){
			public void run() {
				lookUpPrice();
			}
		}).start();
	}

	/**
	 * @return The current static card being tracked by the Deck Manager. This is pulled out for thread consistancy.
	 */
	private MTGCard getActiveCard(){
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
   		return (deckMan == null) ? null : deckMan.getActiveCard();
	}
	
	/***
	 * Sets the active card that is being tracked by the Deck Manager. This is pulled out for thread consistancy.
	 */
	private void setActiveCard(MTGCard card){
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
   		if(deckMan != null)
   			deckMan.setActiveCard(card);
	}
	
	/**
	 * @return The current static deck being tracked by the Deck Manager. This is pulled out for thread consistancy.
	 */
	private static MTGDeck getActiveDeck(){
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
   		return (deckMan == null) ? null : deckMan.getActiveDeck();
	}
	
	private String getActiveMultiverseID(){
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
   		return (deckMan == null) ? null : deckMan.getActiveMultiverseID();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.aprise_card_button){
			// The store link opens only when price data exists and the average is non-negative. A
			// negative price is shown as "-.--".
			if(m_foundCardPrice == null || m_foundCardPrice.getAveragePrice() < 0)
				return;
			Intent webBuyCard = new Intent(Intent.ACTION_VIEW, Uri.parse(m_foundCardPrice.getStoreLink()));
			startActivity(webBuyCard);
		}
		if(v.getId() == R.id.deck_add_card_button || v.getId() == R.id.deck_add_sb_button){
			if(foundCard == null) return;
			
			TextView amountToAdd = (TextView) findViewById(R.id.deck_amount_add_card_edit);
			// An empty amount box is parsed as "0". Amounts of zero or less add nothing.
			int amount;
			try{
				amount = Integer.parseInt((amountToAdd.getText().toString().length() <= 0) 
					? ZERO : amountToAdd.getText().toString());
			}catch(NumberFormatException e){
				return;
			}
			
			if (amount > 0 && getActiveDeck() != null){
				boolean cardAdded;
				if(v.getId() == R.id.deck_add_card_button){
					cardAdded = MTGDeckManager.getInstance().getActiveDeck()
						.addCopiesToDeck(foundCard, amount);
					
					if(cardAdded)
						displayTextToast("Card(s) Added To Main Deck");
					else
						displayTextToast("Not Added - Card Limit Reached");
				}
				else if (v.getId() == R.id.deck_add_sb_button){
					// A full sideboard is caught before trying to add, and gets its own message.
					if(MTGDeckManager.getInstance().getActiveDeck().getSideDeckSpaceLeft() <= 0){
						displayTextToast("Sideboard is Maxed. No More Cards Can Be Added.");
					}
					else{
						cardAdded = MTGDeckManager.getInstance().getActiveDeck()
							.addCopiesToSideboard(foundCard, amount);	
						if(cardAdded)
							displayTextToast("Card(s) Added To Sideboard");
						else
							displayTextToast("Not Added - Card Limit Reached");
					}
				}
				// The deck is marked dirty whenever an add is attempted, even when it was refused.
				// onPause then writes the deck.
				isDirty = true;
				EditText text = (EditText)findViewById(R.id.deck_amount_add_card_edit);
				text.requestFocus();
			}
		}
		if(v.getId() == R.id.deck_search_card_button){

		}
		if(v.getId() == R.id.deck_add_card_image){
			if (foundCard != null && foundCard instanceof MTGDualCard){
				// The size is captured before the background is cleared, so the flipped face keeps
				// the same footprint.
				final int width = m_cardImageView.getWidth();
				final int height = m_cardImageView.getHeight();
				final MTGDualCard dual = (MTGDualCard)foundCard;
				//flip the dual card
				dual.setFlipped(!dual.getFlipped());
				m_cardImageView.setBackgroundDrawable(null);
				Thread newCardThread = new Thread(new Runnable(){
					public void run() {						
						//now call it, not spawn a new thread to do it
					   m_drCardImageDrawable = dual.getCardImage();
					   if (m_drCardImageDrawable == null) {
						   m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(getApplicationContext());
						   scaleCardImage();
					   }
					   
					   uiHandler.post(new Runnable(){
						   		public void run(){
								   m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
								   m_cardImageView.setMinimumWidth(width);
								   m_cardImageView.setMinimumHeight(height);
						   		}
					    });
					}
				});
				newCardThread.start();
			}
		}
	}
	
	public void setZoom(double zoom){
		if (zoom != m_zoomRatio){
			m_zoomRatio = zoom;
			// m_zoomRatio is set first and then clamped to [ZOOM_RATIO_MIN, ZOOM_RATIO_MAX].
			if (zoom <= ZOOM_RATIO_MIN) { m_zoomRatio = ZOOM_RATIO_MIN; }
			if (zoom >= ZOOM_RATIO_MAX) { m_zoomRatio = ZOOM_RATIO_MAX; }
			m_bShouldScale = true;
			scaleCardImage();
		}
	}
	
	private void scaleCardImage(){
		if (m_bShouldScale && m_drCardImageDrawable != null && 
				m_cardImageView != null){
				
			double newWidth = 0, newHeight = 0;
			double oldHeight = 0, oldWidth = 0;
			int width = m_drCardImageDrawable.getIntrinsicWidth();
			int height = m_drCardImageDrawable.getIntrinsicHeight();
				
			// layoutStartWidth is taken once, from the first positive width of m_CardsHolder. Zoom
			// is then always measured against that fixed width and never against a layout that has
			// already been scaled.
			if (layoutStartWidth <= 0){
				layoutStartWidth = m_CardsHolder.getWidth();
			}
			
			// This ratio fits the image to the starting width and is then multiplied by the zoom.
			// For example, a start width of 480 and an image 240 wide give 2.0. At a zoom of 1.5
			// that becomes 3.0, so the image is drawn 720 wide.
			double ratio = (1 * (int)layoutStartWidth/(double)width);
			ratio *= m_zoomRatio;
				
			oldHeight = m_cardImageView.getHeight();
			oldWidth = m_cardImageView.getWidth();
			newWidth = (double) width * ratio;
			newHeight = (double) height * ratio;
				
			// A zero width means the holder has not been laid out yet. m_bShouldScale stays true,
			// so onPreDraw tries again on the next frame.
			if (newWidth == 0){
				m_bShouldScale = true;
			}
			else if ((int)newWidth == oldWidth && newWidth != 0){
				m_bShouldScale = false;
			}
			else if (newWidth != 0){
				oldHeight = m_cardImageView.getHeight();
				oldWidth = m_cardImageView.getWidth();
				
				//Refresh the horizontal scroll view to the new width
				m_vMainHolder.setMinimumWidth((int)(newWidth));
					
				//this is to make sure the layout properly updates the image
				m_cardImageView.setVisibility(View.GONE);
				m_cardImageView.setMinimumWidth((int) (width * ratio));
				m_cardImageView.setMaxWidth((int) (width * ratio));
				m_cardImageView.setMinimumHeight((int) (height * ratio));
				m_cardImageView.setMaxHeight((int) (height * ratio));
				m_cardImageView.invalidate();
				m_cardImageView.setVisibility(View.VISIBLE);
				m_cardImageView.invalidate();
				m_bShouldScale = false;
			}
		}
	}
		
	public void showMessageFloat(String s){
		displayTextToast(s);
	}

	
	@Override
	protected void onPause() {
		super.onPause();

        if(m_myToast != null){
        	m_myToast.cancel();
        }
		//Clear foundCard
		if (isFinishing()){
			m_callerActivity = null;
			synchronized (m_lock) { 
				foundCard = null;
			}
	        // The deck is written only if an add was attempted and a deck is still active.
	        if(isDirty && getActiveDeck() != null){	
				MTGDatabaseHelper db = new MTGDatabaseHelper(this);
	        	db.updateDeck(MTGDeckManager.getInstance().getActiveDeck());
	        	db.close();
	        	setActiveCard(null);
			}   
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// viewCard is cleared on stop, so a later open with an active deck returns to add mode.
		viewCard = null;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (context == this){
			context = null;
		}
		if (helper != null){
			helper.close();
		}
	}
	
	@Override
    protected void onResume(){
		super.onResume();
		context = this; //Don't worry about fully initialized we just need the handle
	}
	
    @Override
   	public void onFocusChange(View v, boolean hasFocus) {
   		if(v.getId() == R.id.deck_search_card_edit && hasFocus){
   			m_searchContenteLayout.setVisibility(View.GONE);
   			
   			EditText text = (EditText)(findViewById(R.id.deck_amount_add_card_edit));
   			// Focusing the search box resets the amount to add to 1.
   			text.setText("1");
   		}
   		else if(v.getId() == R.id.deck_add_card_image){
   		}
   	}
       
    
	@Override
	public boolean onLongClick(View v) {
		if(v.getId() == R.id.deck_add_card_image)
		{
			boolean result = false;
			// m_touchPointers comes from the last onTouch call. A long press during a pinch
			// therefore does not open the card page.
			if(foundCard != null && m_touchPointers <=1){ //Only a single finger long press opens the card page
				String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + foundCard.getMultiverseID();
				Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(gathererLink));
				startActivity(gathererCard);
				result = true;
			}
			return result;
		}
		else
			return false;
	}
	
	public void lookUpPrice(){
		String setName;
		String cardName;
			
		MTGCard card;
		// Card data is copied under the lock. The network price fetch runs outside it, so other
		// holders of m_lock are not blocked.
		synchronized (m_lock) {
			//Check card here
			card = foundCard;
			if(card == null) return;
				
			if (m_sSetName != null && m_sSetName.length() > 0){
				setName = m_sSetName;
			}
			else{
				setName = card.getCardSetName();
			}
			cardName = card.getCardName();
			if(card.isBasicLand()){
				// Basic lands get their card number added to the name, for example "Forest (250)".
				cardName += (" (" + foundCard.getCardNumber() + ")");
			}
		}
		
		m_foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(cardName, setName);
		setPriceInformationOnScreen(m_foundCardPrice);
	}

	public void setPriceInformationOnScreen(final MTGPriceData cardPrice) {	
		if(cardPrice != null){
			uiHandler.post(new Runnable(){
				public void run(){
					TextView tempText = (TextView)findViewById(R.id.qsearch_priceHigh);
					double priceHigh = cardPrice.getHighPrice();
					// A negative price means no value and is shown as "$-.--".
					tempText.setText("$" + ((priceHigh < 0) ? "-.--" : priceHigh));
					tempText = (TextView)findViewById(R.id.qsearch_priceLow);
					double priceLow = cardPrice.getLowPrice();
					tempText.setText("$" + ((priceLow < 0) ? "-.--" : priceLow));
					tempText = (TextView)findViewById(R.id.qsearch_priceMid);
					double priceAverage = cardPrice.getAveragePrice();
					tempText.setText("$" + ((priceAverage < 0) ? "-.--" : priceAverage));

					tempText = (TextView)findViewById(R.id.qsearch_priceFoilAvg);
					double priceFoil = cardPrice.getAverageFoilPrice();
					tempText.setText("F:$" + ((priceFoil < 0) ? "-.--" : priceFoil));
				}
			});
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// A touch reported as outside, or with coordinates outside the window bounds, closes this
		// popup.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
			finish();
		}
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		//If the event (touch) is not in the popup bounds
		if(!dialogBounds.contains((int) event.getX(), (int) event.getY())){
			finish();
		}
		return super.onTouchEvent(event);
	}
    private Toast m_myToast = null;
    private TextView m_myToastTextView = null;
    
	public void displayTextToast(final CharSequence text){
		// The toast is built once and reused. A new message replaces the text instead of queueing
		// another toast.
		if(m_myToast == null){
			m_myToast = new Toast(getApplicationContext());
		    m_myToast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
		    LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layoutView = inflater.inflate(R.layout.mtg_toast,
		                                   (ViewGroup) findViewById(R.id.toast_layout_root));
		    m_myToastTextView = (TextView) layoutView.findViewById(R.id.toast_text);
		    m_myToast.setView(layoutView);
		}
		m_myToastTextView.setText(text);
	    m_myToast.show();
	}
	
	
	Drawable m_drCardImageDrawable = null;
	@Override
	public boolean onPreDraw() {
		// This always returns true so drawing goes ahead. Scaling only happens while the flag is
		// set.
		if(m_bShouldScale){
			scaleCardImage();
		}
		return true;
	}
	
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	// tempRatio builds up across pinch gestures and is clamped to [1, 2]. For example, 1.8
        	// * 1.5 = 2.7 becomes 2.0. Because of the clamp, a pinch in the other direction takes
        	// effect at once.
        	tempRatio *= detector.getScaleFactor();
        	tempRatio = Math.max(ZOOM_RATIO_MIN, Math.min(tempRatio, ZOOM_RATIO_MAX));
        	setZoom(tempRatio);
        	return true;
        }
	}
	private double layoutStartWidth = -1;
	ImageView m_cardImageView;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bTouchHandled = false;
		m_touchPointers = event.getPointerCount();
		// Single-finger touches return false, so the click and long-press handlers on the image
		// still fire. Only multi-finger touches are consumed and passed on as scale gestures.
		if(event.getPointerCount() > 1){
			bTouchHandled = true;
			//this is important. It fixes the flicker from ScrollView attempting to 
			//intercept touch control for scrolling
			m_cardImageView.getParent().requestDisallowInterceptTouchEvent(true); 
			m_scaleListener.onTouchEvent(event);
		}
		return bTouchHandled;
	}
}
