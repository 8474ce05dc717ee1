/*
 * Shows the deck manager's active card and lets the user set how many copies sit in the deck or
 * sideboard, or move copies between the two. onCreate reads the TYPE extra set by
 * openEditCardActivity, then starts a loader thread that reads the active card into foundCard and
 * posts its copy count and image through uiHandler, plus a second thread that fetches prices.
 * onClick changes the in-memory deck first, mirrors the change into the database with
 * MTGDatabaseHelper, then finishes. Pinch gestures go from onTouch to ScaleListener and setZoom;
 * scaleCardImage resizes the image while m_bShouldScale is set, driven by the pre-draw listener
 * and delayed posts.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.search.CardImageManager;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import android.view.ScaleGestureDetector;
import mtg.pwc.utils.database.MTGDatabaseHelper;

@Deprecated
public class DeckEditCardCopiesActivity extends android.app.Activity implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, 
		ViewTreeObserver.OnPreDrawListener {
	/**
	 * Deck captured at creation; when it is null the activity finishes before any view setup, so
	 * the other view fields stay null.
	 */
	private MTGDeck m_ActiveDeck;
	/**
	 * The loader threads set it from the manager's active card.
	 */
	private volatile MTGCard foundCard;
	/**
	 * Drawable currently shown on the card image; scaleCardImage sizes the view from its intrinsic
	 * width and height, and both UI runnables and the flip thread assign it.
	 */
	private Drawable m_drCardImageDrawable;
	private View m_CardsHolder;
	private View m_MainHolder;
	private View m_ProgressLayout;
	private View m_ScrollCardView;
	/**
	 * Pointer count of the last touch seen by onTouch; onLongClick acts only when it is 1 or less,
	 * so a pinch does not also open the card page.
	 */
	private int m_touchPointers = 0;
	private Handler uiHandler;
	/**
	 * Multiplier applied on top of the base fit; setZoom keeps it between 1 and 2.
	 */
	private double m_zoomRatio = 1D;
	/**
	 * Running product of pinch scale factors, clamped by ScaleListener to the same range before it
	 * reaches setZoom.
	 */
	private double tempRatio = 1D;
	/**
	 * Set while a resize is pending; scaleCardImage clears it once it has applied new sizes or
	 * found the width already matching.
	 */
	private boolean m_bShouldScale = false;
	/**
	 * Holder width captured on the first scale and reused afterwards, so each zoom level is
	 * measured from the same base instead of compounding; -1 means not captured yet.
	 */
	private double layoutStartWidth = -1;
	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;
	private double m_expectedWidth = -1;
        /**
         * Bounds that ScaleListener clamps tempRatio to before calling setZoom.
         */
        private static final double ZOOM_RATIO_MAX = 2.0D;
    private static final double ZOOM_RATIO_MIN = 1.0D;
	   /**
	    * Selects which stack the screen edits; its ordinal doubles as the request code in
	    * openEditCardActivity.
	    */
	   public static enum EDIT_CARD_TYPE {
	        CARD_DECK,CARD_SIDEBOARD
	    }
	private ScaleGestureDetector m_scaleListener;
	private EditText amounCard;
	private ImageView m_CardImageView;
	/**
	 * Read from the intent extra in onCreate; isDeckUpdate and isSideBoardUpdate dereference it,
	 * so it must be set before they run.
	 */
	EDIT_CARD_TYPE type;
	EditText cardNameEditBox;
	View m_priceBar;
	@Override
	public void onCreate(Bundle savedInstances)
	{
		// Zoom always starts at the unscaled fit on each creation.
		tempRatio = 1;
		m_zoomRatio = 1;
		super.onCreate(savedInstances);
		
		setContentView(R.layout.deck_edit_card);
		m_ActiveDeck = MTGDeckManager.getInstance().getActiveDeck();

		if(m_ActiveDeck == null)
		{
			finish();
		}
		else
		{
			uiHandler = new Handler();
			// The detector only receives events with more than one pointer, forwarded from
			// onTouch.
			m_scaleListener= new ScaleGestureDetector(this, new ScaleListener());
			this.m_CardsHolder = findViewById(R.id.scrollView1);
			m_CardsHolder = findViewById(R.id.scrollView2);
			// The last assignment wins, so the width scaleCardImage takes as its base is that of
			// the price layout.
			m_CardsHolder = findViewById(R.id.qsearch_price_layout);
			this.m_MainHolder = findViewById(R.id.main_content_holder);
			// Pending from the start, so the first pre-draw after an image arrives sizes it.
			m_bShouldScale = true;
			Button toDeckButton = (Button)findViewById(R.id.deck_edit_card_button);
			toDeckButton.setOnClickListener(this);
			toDeckButton.setText("Set");
			amounCard  = (EditText) 
					findViewById(R.id.deck_amount_edit_card_edit);
			
			m_CardImageView = (ImageView)findViewById(R.id.deck_edit_card_image);
			
			m_CardImageView.setOnLongClickListener(this);
			m_CardImageView.setOnClickListener(this);
			m_CardImageView.setClickable(true);
			m_CardImageView.setOnTouchListener(this);
		    
			// Each pre-draw calls scaleCardImage while a resize is pending.
			ViewTreeObserver treeObserver = 
					m_CardImageView.getViewTreeObserver();
		    treeObserver.addOnPreDrawListener(this);
			
			m_ProgressLayout = findViewById(R.id.edit_card_progress_layout);
			// Progress stays visible and the card area hidden until a loader posts the image.
			m_ProgressLayout.setVisibility(View.VISIBLE);
			m_ScrollCardView = findViewById(R.id.scrollView1);
			m_ScrollCardView.setOnTouchListener(this);
			m_ScrollCardView.setVisibility(View.GONE);
			m_priceBar = findViewById(R.id.qsearch_price_layout);
			m_priceBar.setVisibility(View.VISIBLE);
			Intent i = getIntent();
			// The extra must be present, as openEditCardActivity puts it; the enum value arrives
			// through the intent's extras.
			type = (EDIT_CARD_TYPE)i.getExtras().get("TYPE");
			final Button moveButton = (Button)findViewById(R.id.deck_edit_move_button);
			moveButton.setOnClickListener(this);
			if(isDeckUpdate()){
				loadCardFromDeck();
				moveButton.setText("To SB");
			}
			else if(isSideBoardUpdate()){
				loadCardFromSideBoard();
				moveButton.setText("To Deck");
			}
			
				// The price is fetched off the UI thread. lookUpPrice does nothing when there is no
				// active card.
				new Thread(new Runnable(){

					@Override
					public void run() {
						
						foundCard = MTGDeckManager.getInstance().getActiveCard();
						lookUpPrice();							
					}
				
			}).start();
		}

	}
	/**
	 * Runs scaleCardImage only when the requested zoom differs from the stored one; the stored
	 * value is clamped, e.g. 2.5 becomes 2 and 0.8 becomes 1.
	 */
	public synchronized void setZoom(double zoom)
    {
        if(zoom != m_zoomRatio)
        {
            m_zoomRatio = zoom;
            if(zoom <= 1)
                m_zoomRatio = 1;
            if(zoom >= 2)
                m_zoomRatio = 2;
            m_bShouldScale = true;
            scaleCardImage();
        }
    }
	/**
	 * Scales the image so its width fills the captured holder width times the zoom; with a 480
	 * wide holder, a 240 by 340 drawable and zoom 1.5 the ratio is 480/240*1.5 = 3, giving 720 by
	 * 1020.
	 */
	private void scaleCardImage()
    {
		if(m_bShouldScale &&
		   m_drCardImageDrawable != null &&
		   m_CardImageView != null){
	        int width = m_drCardImageDrawable.getIntrinsicWidth();
	        int height = m_drCardImageDrawable.getIntrinsicHeight();
	        // Width is captured only once, on the first call that has a drawable and view to work
	        // with.
	        if(layoutStartWidth < 0)
	        {
	            layoutStartWidth = m_CardsHolder.getWidth();
	        }
	        double ratio = (1.0d * (int) layoutStartWidth / width);
	        ratio = ratio * m_zoomRatio;
	        double oldHeight = m_CardImageView.getHeight();
	        double oldWidth = m_CardImageView.getWidth();
	        double newWidth = (width * ratio);
	        double newHeight = (height * ratio);
	        // When the rounded target width already equals the view width there is nothing to
	        // resize, and clearing the flag stops the pre-draw listener from calling again.
	        if((int)newWidth == oldWidth)
	            m_bShouldScale = false;
	            else{
	        	       	
	            double currentHeight = m_CardImageView.getHeight();
	            double currentWidth = m_CardImageView.getWidth();
	            // Min and max are set to the same value so the view is held at exactly the target
	            // size; it is hidden while the bounds change and shown again afterwards.
	            m_CardImageView.setVisibility(View.GONE);
	            m_CardImageView.setMinimumWidth((int)(width * ratio));
	            m_CardImageView.setMaxWidth((int)(width * ratio));
	            m_CardImageView.setMinimumHeight((int)(height * ratio));
	            m_CardImageView.setMaxHeight((int)(height * ratio));
	            m_CardImageView.invalidate();
	            m_CardImageView.setVisibility(View.VISIBLE);
	            m_CardImageView.invalidate();
	            
	            m_bShouldScale = false;
	            
	        }
		}

    }
	private boolean isSideBoardUpdate(){
		return (type.equals(EDIT_CARD_TYPE.CARD_SIDEBOARD));
	}
	private boolean isDeckUpdate(){
		return (type.equals(EDIT_CARD_TYPE.CARD_DECK));
	}
	 /**
	  * The caller must set the active deck and card on MTGDeckManager first; the request code is
	  * the enum ordinal, 0 for the deck and 1 for the sideboard.
	  */
	 public static void openEditCardActivity(EDIT_CARD_TYPE dgType, Activity callerActivity)
	    {
	        Intent i = new Intent(callerActivity, DeckEditCardCopiesActivity.class);
	        i.putExtra("TYPE", dgType);
	        callerActivity.startActivityForResult(i,dgType.ordinal());
	    }
	/**
	 * Called from loader threads; each step posts to uiHandler, so progress hides, the downloading
	 * placeholder appears and controls show in that order, before the loader's later post replaces
	 * the placeholder with the real image.
	 */
	private void displayLoadingCardInformation() {
		showHideProgressLayout(View.GONE);
		displayImageInSearchWindow(CardImageManager.getInstance().getImageDownloadingDrawable(this));
		displayCardSearchControls();
	}

	private void displayCardSearchControls() {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
					m_ScrollCardView.setVisibility(View.VISIBLE);
					m_priceBar.setVisibility(View.VISIBLE);
					m_ScrollCardView.setVisibility(View.VISIBLE);
				// foundCard is read when the runnable runs on the UI thread, not when it was
				// posted.
				setTitle(foundCard.getCardName());
			}

		});
	}

	private void displayImageInSearchWindow(final Drawable imageToShow) {
		System.out.println("Displaying Image in Search Window");
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				Drawable drTemp = imageToShow;
				m_CardImageView.setVisibility(View.INVISIBLE);
				// A null image falls back to the not-found drawable so the view is never left
				// empty.
				if (drTemp == null)
					m_drCardImageDrawable = CardImageManager.getInstance()
							.getImageNotFoundDrawable(DeckEditCardCopiesActivity.this);
				else
					m_drCardImageDrawable = drTemp;
				m_CardImageView.setBackgroundDrawable(m_drCardImageDrawable);
				m_CardImageView.setVisibility(View.VISIBLE);
			}

		});
	}
	public void showHideProgressLayout(final int visibility){
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				m_ProgressLayout.setVisibility(visibility);
			}

		});	
	}
	/**
	 * Runs on its own thread so image loading and database writes stay off the UI thread; all view
	 * changes are posted to uiHandler. With no active card nothing is posted and the progress
	 * layout stays up.
	 */
	private void loadCardFromDeck() {

		new Thread(new Runnable(){

			@Override
			public void run() {
				
				foundCard = MTGDeckManager.getInstance().getActiveCard();
				if (foundCard != null) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							// Prefills the amount field with the card's current deck count.
							amounCard.setText("" + MTGDeckManager.getInstance().getActiveDeck().getCopiesForCardInDeck(foundCard));
						} });
					displayLoadingCardInformation();
					final Drawable tempDrawbale = foundCard.getCardImage();

					// This card was updated while you didn't look. Store it for next time!
					if (foundCard.isDirty()) {
						MTGDatabaseHelper db = new MTGDatabaseHelper(DeckEditCardCopiesActivity.this);
						// The flag is cleared before storing, so the card is written once and not
						// again on the next load.
						foundCard.setDirty(false);
						db.storeCard(foundCard);
						db.close();
					}

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							m_drCardImageDrawable = tempDrawbale;
							if (m_drCardImageDrawable == null)
								m_drCardImageDrawable = CardImageManager
										.getInstance()
										.getImageNotFoundDrawable(DeckEditCardCopiesActivity.this);
							setTitle("Edit Card Copies - " + foundCard.getCardName());
							m_CardImageView
									.setBackgroundDrawable(m_drCardImageDrawable);
							m_ProgressLayout.setVisibility(View.GONE);
							m_ScrollCardView
									.setVisibility(View.VISIBLE);
						}

					});
					
					// Runs after the image post has been handled, giving the view time to lay out
					// with the new drawable before its size is compared.
					uiHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							scaleCardImage();		
						}
						
			
		}, 500);

				}
			}
			

		}).start();
	}

	/**
	 * Same flow as loadCardFromDeck, but prefills the sideboard count and leaves the title to
	 * displayCardSearchControls.
	 */
	private void loadCardFromSideBoard() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				foundCard = MTGDeckManager.getInstance().getActiveCard();
				if (foundCard != null) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							amounCard.setText("" + MTGDeckManager.getInstance().getActiveDeck().getCopiesForCardInSideboard(foundCard));
						} });
					displayLoadingCardInformation();
					final Drawable cardImgDraw = foundCard.getCardImage();
					
					// This card was updated while you didn't look. Store it for
					// next time!
					if (foundCard.isDirty()) {
						MTGDatabaseHelper db = new MTGDatabaseHelper(DeckEditCardCopiesActivity.this);
						foundCard.setDirty(false);
						db.storeCard(foundCard);
						db.close();
					}

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							m_drCardImageDrawable = cardImgDraw;
							if (m_drCardImageDrawable == null)
								m_drCardImageDrawable = CardImageManager
										.getInstance()
										.getImageNotFoundDrawable(DeckEditCardCopiesActivity.this);
							m_CardImageView
									.setBackgroundDrawable(m_drCardImageDrawable);
							m_ProgressLayout.setVisibility(View.GONE);
							m_ScrollCardView
									.setVisibility(View.VISIBLE);
						}

					});
					uiHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							scaleCardImage();		
						}
						
			
		}, 500);
				}
			}
			

		}).start();

	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}		


	/**
	 * Each branch updates the in-memory deck first and then the database row for the same stack,
	 * keeping the two matching.
	 */
	@Override
	public void onClick(View v) {
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (v.getId() == R.id.deck_edit_card_button) {
			if(foundCard == null){
				return;
			}
			TextView amountToAdd = (TextView) 
				findViewById(R.id.deck_amount_edit_card_edit);
			// An empty field counts as 0; an amount of 0 or less removes the card from the stack
			// being edited.
			int amount = Integer.parseInt(amountToAdd
					.getText().toString().length()<= 0 ? "0" 
							: amountToAdd.getText().toString()) ;
			if(amount <= 0){
				if(isDeckUpdate()){
					MTGDeckManager.getInstance().getActiveDeck().removeCardFromDeck(foundCard);
					MTGDatabaseHelper db = new MTGDatabaseHelper(this);
					db.deleteCardFromDeck(MTGDeckManager.getInstance().getActiveDeck(), foundCard);
					db.close();
				}
				else if(isSideBoardUpdate()){
					// Remove from Sideboard.
					MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			        activeDeck.removeCardFromSideBoard(foundCard);
					db.deleteCardFromSideBoard(activeDeck,foundCard);
					db.close();
				}
				displayTextToast(foundCard.getCardName() + " Removed ");
				finish();
			}
			else{
				// Deck amounts are set as entered, with no capacity check.
				if(isDeckUpdate()){
					MTGDeckManager.getInstance().getActiveDeck().setDeckCardAmount(foundCard, amount);	
					MTGDatabaseHelper db = new MTGDatabaseHelper(this);
					db.upsertCardInDeck(activeDeck,foundCard,false);
					if (db != null)
						db.close();
				}
				else if(isSideBoardUpdate()){
					// Lowering the sideboard count is always allowed; raising it is capped by free
					// sideboard space, e.g. current 2, requested 6 and 3 spaces left gives 5.
					int currAmount = activeDeck.getCopiesForCardInSideboard(foundCard);
					if(amount < currAmount){
						activeDeck.setSideBoardCardAmount(foundCard, amount);
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						db.upsertCardInDeck(activeDeck,foundCard,true);
						db.close();
					    
					}
				    else if(activeDeck.getSideDeckSpaceLeft() <= 0){
				    	displayTextToast(" Sideboard is Maxed! No Cards Can Be Transfered. ");

				    }
					else{
						if(activeDeck.getSideDeckSpaceLeft() < amount - currAmount)
							amount = activeDeck.getSideDeckSpaceLeft() + currAmount;
						activeDeck.setSideBoardCardAmount(foundCard, amount);
					    MTGDatabaseHelper db = new MTGDatabaseHelper(this);
					    db.upsertCardInDeck(activeDeck,foundCard,true);
					    if (db != null)
							db.close();
					    displayTextToast("Card Updated");
				}
				}
			
			// The screen closes after any Set, including when the sideboard was full and nothing
			// changed.
			finish();
		}
		}
		// Tapping a dual card flips it and loads the other face on a thread; the old view size is
		// captured first so the new face keeps at least that size.
		if(v.getId() == R.id.deck_edit_card_image){
            if(foundCard != null && foundCard instanceof MTGDualCard)
            {
                final int width = this.m_CardImageView.getWidth();
                final int height = this.m_CardImageView.getHeight();
                final MTGDualCard dual = (MTGDualCard)this.foundCard;
                dual.setFlipped(!dual.getFlipped());
                m_CardImageView.setBackgroundDrawable(null);
                new Thread(new Runnable(){

                    @Override
                    public void run() {
                        m_drCardImageDrawable = dual.getCardImage();
                        if(m_drCardImageDrawable == null)
                            m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(getApplicationContext());
                        uiHandler.post(new Runnable(){

                            @Override
                            public void run() {
                                m_CardImageView.setBackgroundDrawable(m_drCardImageDrawable);
                                m_CardImageView.setMinimumWidth(width);
                                m_CardImageView.setMinimumHeight(height);
                            }
                            
                        });
                        
                        
                    }
                    
                }).start();
               
              
                
            }
        } 
		else if(v.getId() == R.id.deck_edit_move_button && foundCard != null) {
			TextView amountToAdd = (TextView) findViewById(R.id.deck_amount_edit_card_edit);
			int amount = Integer.parseInt(amountToAdd.getText().toString().length() <= 0 ? "0" : amountToAdd
					.getText().toString());
			// A zero amount only shows a toast, and the screen stays open.
			if (amount <= 0) {
				displayTextToast(" Amount Transfered Cannot Be 0. ");
			} else {
				if (isDeckUpdate()) {
					if (activeDeck.getSideDeckSpaceLeft() <= 0) {
						displayTextToast(" Sideboard is Maxed! No Cards Can Be Transfered. ");
					} else {
						int amountLeft = 0;
						// Deck to sideboard moves are capped by free sideboard space, e.g. a
						// request of 4 with 2 spaces left moves 2.
						if (activeDeck.getSideDeckSpaceLeft() < amount) {
							amount = activeDeck.getSideDeckSpaceLeft();
						}
						activeDeck.transferCardsFromStacks(foundCard, amount, activeDeck.getDeck(),
								activeDeck.getSideBoard());
						amountLeft = activeDeck.getAmountInCardStack(foundCard, activeDeck.getDeck());
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						if (amountLeft <= 0) {
							db.deleteCardFromDeck(activeDeck, foundCard);
						} else {
							db.upsertCardInDeck(activeDeck, foundCard, false);
						}
						db.upsertCardInDeck(activeDeck, foundCard, true);
						if (db != null)
							db.close();
						displayTextToast(amount + " x " + foundCard.getCardName() + " Moved to Sideboard ");
					}
				} else if (isSideBoardUpdate()) {
					// Sideboard to deck moves have no capacity check here.
					int amountLeft = 0;
					// move Card Over to Deck
					activeDeck.transferCardsFromStacks(foundCard, amount, activeDeck.getSideBoard(),
							activeDeck.getDeck());
					amountLeft = activeDeck.getAmountInCardStack(foundCard, activeDeck.getSideBoard());
					MTGDatabaseHelper db = new MTGDatabaseHelper(this);
					if (amountLeft <= 0) {
						db.deleteCardFromSideBoard(activeDeck, foundCard);
					} else {
						db.upsertCardInDeck(activeDeck, foundCard, true);
					}
					db.upsertCardInDeck(activeDeck, foundCard, false);
					if (db != null)
						db.close();
					displayTextToast(amount + " x " + foundCard.getCardName() + " Moved to Deck ");
				}
				finish();
			}
		}
	}
		
	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		if(v.getId() == R.id.deck_edit_card_image && foundCard != null)
		{
			// Opens the card's details page in a browser by its multiverse id, but only for
			// single-pointer touches.
			if(m_touchPointers <= 1)
			{
				String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + foundCard.getMultiverseID();
				Intent gathererCard = new Intent(Intent.ACTION_VIEW,
						Uri.parse(gathererLink));
				startActivity(gathererCard);
				handled = true;
			}
			
		}
		return handled;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches outside the window, or outside the decor view's hit rect, close the screen like
		// a dialog.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			finish();
		}
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			// Tapped outside so we finish() the activity
			finish();
		}


		return super.onTouchEvent(event);
	}
	@Override
	public boolean onPreDraw() {
		if (m_bShouldScale){
			scaleCardImage();
		}
		// Returning true lets every draw proceed whether or not a resize ran.
		return (true);
	}	
	/**
	 * Called from a background thread in onCreate; the price lookup is by card name with an empty
	 * second argument, and nothing is shown when no card is active.
	 */
	public void lookUpPrice()
	{
		if(foundCard!= null){
			MTGPriceData foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(foundCard.getCardName(), "");
		    setPriceInformationOnScreen(foundCardPrice);
		
		}
	}
	public void setPriceInformationOnScreen(final MTGPriceData cardPrice)
	{
			// A null result leaves the price fields unchanged.
			if(cardPrice != null){ 	
				uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					TextView tempText = (TextView)findViewById(R.id.qsearch_priceHigh);
					tempText.setText("$"+cardPrice.getHighPriceText());
					TextView tempText1 = (TextView)findViewById(R.id.qsearch_priceLow);
					tempText1.setText("$"+cardPrice.getLowPriceText());
					TextView tempText2 = (TextView)findViewById(R.id.qsearch_priceMid);
					tempText2.setText("$"+cardPrice.getAveragePriceText());
					TextView tempText3 = (TextView)findViewById(R.id.qsearch_priceFoilAvg);
					// Foil average is prefixed with F: to tell it apart from the regular prices.
					tempText3.setText("F:$"+ cardPrice.getAverageFoilPriceText());
		}
	});
			}
	}
/**
 * Must be called on the UI thread because it changes views before starting its thread. A fresh
 * image is fetched only for a clean card that already has one; the result falls back to the
 * earlier image, or to the not-found drawable when there was none.
 */
private void refreshCardImageToLatest()
{
		m_ProgressLayout.setVisibility(View.VISIBLE);
		m_ScrollCardView.setVisibility(View.GONE);
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				foundCard = MTGDeckManager.getInstance().getActiveCard();
				if(foundCard != null)
				{
					final Drawable initialImage = foundCard.getCardImage();
					Drawable tempDrawbale = null;
					if(!foundCard.isDirty() && initialImage != null)
						tempDrawbale = foundCard.fetchCardImage();
					if(foundCard.isDirty())
					{
					}
					final Drawable drawable = tempDrawbale;
					uiHandler.post(new Runnable(){

						@Override
						public void run() {
							m_drCardImageDrawable = drawable; 
							if(m_drCardImageDrawable == null)
							{
								if(initialImage == null)
									m_drCardImageDrawable =  CardImageManager.getInstance().getImageNotFoundDrawable(DeckEditCardCopiesActivity.this);
								else if(drawable != null)
									m_drCardImageDrawable = drawable;
								else
									m_drCardImageDrawable = initialImage;
							}
							setTitle("Edit Card Copies - " + foundCard.getCardName());
							m_CardImageView.setBackgroundDrawable(m_drCardImageDrawable);
							m_ProgressLayout.setVisibility(View.GONE);
							m_ScrollCardView.setVisibility(View.VISIBLE);
						}
						
					});
					uiHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							scaleCardImage();		
						}
						
			
		}, 500);

					
				}
			}
			
			
		}).start();
}
	/**
	 * Records the pointer count for onLongClick; multi-pointer events go to the scale detector,
	 * and the parent is told not to intercept so the scroll view does not take the pinch.
	 * Returning false lets click and long-click handling continue.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		m_touchPointers = event.getPointerCount();
		if(event.getPointerCount() > 1){
			m_CardImageView.getParent().requestDisallowInterceptTouchEvent(true);
			m_scaleListener.onTouchEvent(event);
			
		}
		return false;
	}
	/**
	 * Builds one toast with a custom layout on first use and reuses it, so new text replaces the
	 * old message.
	 */
	public void displayTextToast(CharSequence text){
		if(m_myToast == null){
			m_myToast= new Toast(getApplicationContext());
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.mtg_toast,
					(ViewGroup) findViewById(R.id.toast_layout_root));
			m_myToastTextView = (TextView) layoutView
					.findViewById(R.id.toast_text);
			m_myToast.setView(layoutView);
		}
		m_myToastTextView.setText(text);
		
		m_myToast.show();
	}
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	 {
	  @Override
	  public boolean onScale(ScaleGestureDetector detector)
	  {
	      // Factors multiply, e.g. 1.2 with a factor of 1.5 gives 1.8, while a factor of 1.25 from
	      // 1.8 gives 2.25, clamped to 2.
	      tempRatio *= detector.getScaleFactor();
	   // Don't let the object get too small or too large.
	          
	      tempRatio = Math.max(ZOOM_RATIO_MIN, Math.min(tempRatio, ZOOM_RATIO_MAX));
	      setZoom(tempRatio);
	          
	      return true;
	  }
	 }
}
