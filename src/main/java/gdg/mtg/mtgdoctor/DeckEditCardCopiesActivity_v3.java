/*
 * Edits how many copies of the active card sit in a deck's main board or sideboard, or moves
 * copies between the two boards. onCreate reads the active deck, tracker and card from the
 * MTGDeckManager singleton, finishing at once if the deck or tracker is missing, and then starts
 * image and pricing fetch tasks. Their listener callback sets the title and the amount field.
 * Control presses step through the tracker's cards using a static index that outlives each
 * activity instance. The Set and move buttons change the boards, save the affected trackers
 * through MTGDatabaseHelper and close the activity.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.decks.tasks.TaskFetchCardImageInformation;
import gdg.mtg.mtgdoctor.decks.tasks.TaskFetchCardPricingInformation;
import gdg.mtg.mtgdoctor.decks.tasks.listeners.FetchCardInformationListener;

import java.util.List;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.boards.helper.MtgDeckHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.CardImageFragment;
import mtg.pwc.utils.fragments.PricingInfoFragment;
import mtg.pwc.utils.fragments.listeners.ICardControlListener;
import mtg.pwc.utils.fragments.listeners.ISwipeListener;

public class DeckEditCardCopiesActivity_v3 extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, FetchCardInformationListener, ISwipeListener, ICardControlListener
{
	
	//=====GLOBAL VARIABLES============
	private MTGDeck 					m_ActiveDeck;
	private CardImageFragment 			m_cardImageFrag;
	private PricingInfoFragment			m_pricingFrag;
	private String						m_sWindowTitle;
	
	private Handler					uiHandler;
	
	private IMTGCard					mActiveCard;	
	private IMTGBoardCardTracker		mActiveTracker;
	private TaskFetchCardImageInformation				mCurrImageFetchTask;
	private TaskFetchCardPricingInformation				mCurrPriceFetchTask;
	private EditText amountCard;
	
	
	//========CONSTANT VALUES==========
	public enum EDIT_CARD_TYPE
	{
		CARD_DECK,
		CARD_SIDEBOARD,
	};
	
	EDIT_CARD_TYPE type;
	
	/**
	 * Listener callback for the start of a fetch. It records the card as mActiveCard, so that Set
	 * and move act on the card now shown, and fills the amount field with the tracker's count for
	 * that card.
	 */
	public void onFetchInfoStart(IMTGBoardCardTracker tracker, IMTGCard cardBeingFetched)
	{
		this.mActiveCard = cardBeingFetched;
		
		setTitle( cardBeingFetched.getCardName() );
		amountCard.setText(""+ tracker.getCardAmount(cardBeingFetched) );
		ViewFuncHelper.getInstance().moveCursorToEnd(amountCard);
	}
	
	public void onFetchInfoEnd(IMTGBoardCardTracker tracker, IMTGCard cardBeingFetched)
	{
		
	}
	
	//=================================================
	
	public void onSwipeDetected(int swipeDir, float fSpeed)
	{
		
	}

	//=================================================
	
	private static int mCardIndex = 0;
	/**
	 * Steps the static mCardIndex through the tracker's cards with wraparound, then fetches the
	 * chosen card. Control id 2 moves forward and any other id moves back. With 3 cards, forward
	 * from 2 gives (2+1)%3 = 0, and back from 0 gives -1, which resets to 2.
	 */
	public void onControlPressed(@ICardControlListener.ControlId int nControlId)
	{
		List<IMTGCard> aCards = mActiveTracker.getCards();

		// Control 2 moves forward, any other control moves backward
		if( nControlId == 2 )
		{
			final int nNextCard = aCards.size();
			mCardIndex = (mCardIndex+1) % nNextCard;
		}
		else
		{
			final int nLastCard = aCards.size();
			--mCardIndex;
			if( mCardIndex < 0 )
				mCardIndex = nLastCard-1;
			// Keeps an index carried over from a tracker with more cards inside this list. For
			// example, index 5 with 3 cards becomes 4 after the decrement and then 4 % 3 = 1.
			mCardIndex %= nLastCard;
		}

		IMTGCard cardToShow = aCards.get(mCardIndex);
		this.fetchCardInformation(mActiveTracker, cardToShow);
	}
	
	/**
	 * The card-stepping control only matters when the tracker holds more than one version of the
	 * card.
	 */
	public boolean shouldShowControl()
	{
		if( mActiveTracker != null )
			return mActiveTracker.getCardVersionCount() > 1;
		
		return false;
	}


    @Override
    public void onCreate(Bundle savedInstances)
    {
    	super.onCreate(savedInstances);
    	
    	this.m_ActiveDeck=MTGDeckManager.getInstance().getActiveDeck();
    	
    	// Without an active deck or tracker there is nothing to edit, so the activity closes
    	// before any layout is set.
    	if(m_ActiveDeck == null)
    	{
    		finish();
    		return;
    	}
    	
    	mActiveTracker = MTGDeckManager.getInstance().getActiveTracker();
    	if( mActiveTracker == null )
    	{
    		finish();
    		return;
    	}
    	
    	mActiveCard = MTGDeckManager.getInstance().getActiveCard();
    	
        setContentView(R.layout.deck_edit_card_2);
        FragmentManager fragMan = this.getSupportFragmentManager();
        
        this.m_cardImageFrag = (CardImageFragment)fragMan.findFragmentById(R.id.card_image);
        this.m_pricingFrag = (PricingInfoFragment)fragMan.findFragmentById(R.id.pricing_info);
        
        uiHandler = new Handler();
        
    	m_sWindowTitle = getTitle().toString();
    	
    	Button editButton = (Button)findViewById(R.id.deck_edit_card_button);
    	editButton.setOnClickListener(this);
    	editButton.setText("Set");
    	
    	amountCard = (EditText)findViewById(R.id.deck_amount_edit_card_edit);

    	
    	// Move Button Setup - Deck Edit & CardsList Editting
    	Intent i = getIntent();
    	// The TYPE extra is put there by openEditCardActivity. It decides which board Set writes
    	// to, which way move transfers, and the move button's label.
    	type = (EDIT_CARD_TYPE) i.getExtras().get("TYPE");
    	
    	Button moveBtn = (Button)findViewById(R.id.deck_edit_move_button);
    	moveBtn.setOnClickListener(this);
    	if (isDeckUpdate())
    		moveBtn.setText(R.string.card_edit_to_sideboard);
    	else if(isSideBoardUpdate())
    		moveBtn.setText(R.string.card_edit_to_deck);    	
    	
    	IMTGCard cardToShow;
    	// If the manager has no active card, the code falls back to the card at the static index.
    	// The index is reduced modulo the list size, so a value left from an earlier tracker stays
    	// in range.
    	if( mActiveCard != null )
    		cardToShow = mActiveCard;
    	else
    	{
    		List<IMTGCard> aCards = mActiveTracker.getCards();
    		mCardIndex %= aCards.size();
    		cardToShow = aCards.get(mCardIndex);
    	}
    	
    	this.fetchCardInformation(mActiveTracker, cardToShow);
    }
    
    private boolean isSideBoardUpdate()
    {
    	return type.equals(EDIT_CARD_TYPE.CARD_SIDEBOARD);
    }
    
    private boolean isDeckUpdate()
    {
    	return type.equals(EDIT_CARD_TYPE.CARD_DECK);
    }
    
    public static void openEditCardActivity(EDIT_CARD_TYPE dgType, Activity callerActivity)
    {
    	Intent i = new Intent(callerActivity, DeckEditCardCopiesActivity_v3.class);
        i.putExtra("TYPE", dgType);        
        // The request code is the enum ordinal: 0 for CARD_DECK and 1 for CARD_SIDEBOARD.
        callerActivity.startActivityForResult(i, dgType.ordinal());
    }

    /**
     * Cancels any image or pricing task still running before starting new ones. After quick
     * control presses, only the latest card's fetches are left to fill the fragments.
     */
    private void fetchCardInformation(IMTGBoardCardTracker tracker, IMTGCard cardToFetch)
    {
    	if( mCurrImageFetchTask != null && !mCurrImageFetchTask.isCancelled() )
    		mCurrImageFetchTask.cancel(true);
    	
    	mCurrImageFetchTask = new TaskFetchCardImageInformation(this, tracker, cardToFetch, m_cardImageFrag);
    	mCurrImageFetchTask.execute();
    	
    	if( mCurrPriceFetchTask != null && !mCurrPriceFetchTask.isCancelled() )
    		mCurrPriceFetchTask.cancel(true);

    	mCurrPriceFetchTask = new TaskFetchCardPricingInformation(this, tracker, cardToFetch, m_pricingFrag);
    	mCurrPriceFetchTask.execute();
    }
    
	public void onClick(View theView) 
	{
		final MTGDeck pActiveDeck = MTGDeckManager.getInstance().getActiveDeck();
		
		if( theView.getId () == R.id.deck_edit_card_button )
		{
			if(mActiveCard != null){
				TextView amountToAdd = (TextView) this.findViewById(R.id.deck_amount_edit_card_edit);
				// An empty field counts as 0. Zero sets the count to nothing and shows the
				// 'removed' toast instead of 'Card Updated'.
				int amount = Integer.parseInt((amountToAdd.getText().toString().length() <= 0)?"0":amountToAdd.getText().toString());
				
				if(isDeckUpdate())
					pActiveDeck.setDeckCardAmount(mActiveCard, amount);
				else
					pActiveDeck.setSideBoardCardAmount(mActiveCard, amount);				
				
				// The tracker is saved after the amount changes, so the new count is kept in the
				// database.
				MTGDatabaseHelper db = new MTGDatabaseHelper(this);
				db.updateTracker(mActiveTracker);
				db.close();

				
				// Updating User of Update to the Card
				if (amount == 0){
					if (isDeckUpdate())
						displayTextToast(getString(R.string.card_edit_card_removed_deck, mActiveCard.getCardName()));
					else
						displayTextToast(getString(R.string.card_edit_card_removed_sideboard, mActiveCard.getCardName()));
				}
				else
					displayTextToast("Card Updated");
				
				
				finish();
			}
		}
		else if(theView.getId () == R.id.deck_edit_move_button)
		{
			
			TextView amountToAdd = (TextView) this.findViewById(R.id.deck_amount_edit_card_edit);
			int amount = Integer.parseInt((amountToAdd.getText().toString().length() <= 0)?"0":amountToAdd.getText().toString());
			final IMTGBoard fromBoard;
			final IMTGBoard toBoard;
			if (isDeckUpdate()){
				fromBoard = this.m_ActiveDeck.getBoardMain();
				toBoard = this.m_ActiveDeck.getBoardSide();
			}
			else{
				fromBoard = this.m_ActiveDeck.getBoardSide();
				toBoard = this.m_ActiveDeck.getBoardMain();				
			}
			
			// A zero amount transfers nothing. The user is told, and the activity closes.
			if (amount == 0){
				displayTextToast(getString(R.string.card_transfer_below_limit));
				finish();
			}
			else 
			{				
				// The commander flag is read before and after the transfer because the transfer
				// can change it. Moving out of the deck refreshes deck information if the card was
				// a commander. Moving into the deck does so if it is a commander afterwards.
				boolean wasCommander = mActiveCard.isCommander();
				int amountAdded = MtgDeckHelper.getInstance().transferCardsFromBoard(mActiveCard, amount, fromBoard, toBoard);
				boolean isCommanderNow = mActiveCard.isCommander();
				boolean updateDeckInfo;
				
				// Updating User of Update to the Card
				if (isDeckUpdate()) {
					updateDeckInfo = wasCommander;
					// When moving from deck to sideboard, a result of 0 added cards is reported as
					// a full sideboard.
					if (amountAdded == 0)
						displayTextToast( " Sideboard is Maxed! No Cards Can Be Transferred. ");
					else
						displayTextToast(getString(R.string.card_edit_amount_transferred_to_sideboard, amountAdded, mActiveCard.getCardName()));
				}
				else
				{
					updateDeckInfo = isCommanderNow;
					displayTextToast(getString(R.string.card_edit_amount_transferred_to_deck, amountAdded, mActiveCard.getCardName()));
				}
				
				
				MTGDatabaseHelper db = new MTGDatabaseHelper(this);
				db.updateTracker(mActiveTracker);
				
				// A transfer changes both boards, so the destination board's tracker for this card
				// name is saved as well as the source tracker.
				IMTGBoardCardTracker trackerAdded = toBoard.getTracker(mActiveCard.getCardName());
				db.updateTracker(trackerAdded);
				db.close();
				
				// The destination board is re-sorted so that the moved cards appear in their group
				// order.
				toBoard.getGrouper().sortAllGroupElements();
				
				if( updateDeckInfo )
				{
					db.updateDeckInformation(this.m_ActiveDeck);
				}
				
				this.finish();
			}
		}
	}

	// Long click on the card image opens its Gatherer page
	@Override
	public boolean onLongClick(View theView) {
		boolean bHandled = false;

		if( (theView.getId() == R.id.deck_edit_card_image) && (this.mActiveCard != null) )
		{
			
			String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="
					+ this.mActiveCard.getMultiverseID();
			
			Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(gathererLink));
			startActivity(gathererCard);
			
			// Returning true tells Android the long press was consumed.
			bHandled = true;
		}
		
		return(bHandled);
	}

	/**
	 * Closes the activity when Android reports a touch outside the window, or when the touch falls
	 * outside the decor view's hit rectangle. This gives a dialog-like dismissal. The event is
	 * still passed on to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent thisEvent) {
		final int action = thisEvent.getAction();
		
		if( action == MotionEvent.ACTION_OUTSIDE )
			this.finish();
		
		Rect frame = new Rect();
        getWindow().getDecorView().getHitRect(frame);
        boolean insideWindow = frame.contains((int)thisEvent.getX(), (int)thisEvent.getY());

        if(!insideWindow)
        	this.finish();

		return super.onTouchEvent(thisEvent);
	}


    /**
     * Toasts go through the shared MTGToastManager, with this activity as the context.
     */
    public void displayTextToast(CharSequence text){
    	MTGToastManager.getInstance().displayTextToast(text, this);
    }

}
