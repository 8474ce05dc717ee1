/*
 * Shows one card's image and prices in a dialog-style activity. When the deck manager has an
 * active deck, it also adds copies of the card to that deck's main deck or sideboard. Callers
 * start it through the static openSearchActivity overloads, which pass the card, the caller and
 * the search scope in static fields and intent extras that onCreate reads. A card passed in
 * directly is shown at once, and a multiverse ID is first looked up in the local database on a
 * worker thread. In both cases the price and image fragments fetch on their own threads. Adding
 * copies updates the in-memory deck first and then saves the entry in the background.
 */
package gdg.mtg.mtgdoctor.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.aprise.ApriseDeckViewActivity;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.fragments.CardImageFragment;
import mtg.pwc.utils.fragments.PricingInfoFragment;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class CardSearchAddViewActivity_v2 extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener
{
	/**
	 * Intent extra keys written by the openSearchActivity overloads and read back in onCreate.
	 */
	private static final String SET_EXTRA         = "SET";
	private static final String BLOCK_EXTRA       = "BLOCK";
	private static final String MULTIVERSE_ID     = "MultiverseID";
	
	/**
	 * Parsed when the amount field is empty, so empty input gives an amount of 0.
	 */
	private static final String ZERO              = "0";
	
	/**
	 * Static fields outlive a single instance. They are set by the openSearchActivity overloads
	 * and by onCreate and onResume, and onPause clears foundCard and m_callerActivity when the
	 * activity is finishing.
	 */
	private static Context context;
	/**
	 * foundCard is the card shown and added to decks. viewCard is set when a card is opened with
	 * no active deck or by an Aprise caller, and onStop resets it.
	 */
	private static MTGCard foundCard, viewCard;
	private static Activity m_callerActivity;
	
	/**
	 * Held while foundCard is written in the card overload of openSearchActivity and in onPause.
	 */
	private static final Object 
		m_lock = new Object();
	
	private EditText m_cardAmount;
	private String   m_sSetName, blockName;
	private CardImageFragment m_imageFragment;
	private PricingInfoFragment m_priceFragment;
	
	private Handler uiHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstances)
	{
		super.onCreate(savedInstances);
		setContentView(R.layout.deck_add_card_2);
		
		uiHandler = new Handler();

		View addControlsLayout = findViewById(R.id.deck_amount_add_card_layout);

		View addButton = findViewById(R.id.deck_add_card_button);
		addButton.setOnClickListener(this);
		addButton.setOnLongClickListener(this);
		
		View addSBButton = findViewById(R.id.deck_add_sb_button);
		addSBButton.setOnClickListener(this);
		addSBButton.setOnLongClickListener(this);
		
		m_cardAmount = (EditText)findViewById(R.id.deck_amount_add_card_edit);
		
		FragmentManager fragMan = getSupportFragmentManager();
		m_priceFragment = (PricingInfoFragment)fragMan.findFragmentById(R.id.pricing_info);
		m_imageFragment = (CardImageFragment)fragMan.findFragmentById(R.id.card_image);
		
		context = getApplicationContext();
		
		// Only the set/block and card overloads set m_callerActivity. An Aprise caller gets the
		// buy button, and the add controls are hidden.
		if (m_callerActivity instanceof ApriseDeckViewActivity)
		{
			findViewById(R.id.aprise_card_button_layout).setVisibility(View.VISIBLE);
			View btnBuy = findViewById(R.id.aprise_card_button);
			btnBuy.setOnClickListener(this);
			
			viewCard = foundCard;
			addControlsLayout.setVisibility(View.GONE);
		}
		
		// With no active deck there is nothing to add to, so the add controls are hidden.
		if (getActiveDeck() == null)
			addControlsLayout.setVisibility(View.GONE);
		
		Intent thisIntent = getIntent();
		if (thisIntent != null && thisIntent.getExtras() != null)
		{
			 m_sSetName = thisIntent.getExtras().getString(SET_EXTRA);
			 blockName = thisIntent.getExtras().getString(BLOCK_EXTRA);
			 // A non-empty block name blanks the set name, so a set and a block are never both
			 // carried forward.
			 if (blockName != null && blockName.length() > 0)
				 m_sSetName = "";
		}
		
		// The card from openSearchActivity wins. Otherwise the multiverse ID extra, or without one
		// the deck manager's active ID, is looked up, and with no extras at all the activity closes.
		if (foundCard != null)
		{
			searchForCard(foundCard, m_sSetName);
		}
		else if (thisIntent != null && thisIntent.getExtras() != null && !thisIntent.getExtras().isEmpty())
		{
			// Bundle.getString returns the default when the key is missing or maps to null. So a
			// set/block launch, whose extras are non-empty but hold no ID, looks up the deck
			// manager's active multiverse ID.
			String id = thisIntent.getExtras().getString(MULTIVERSE_ID, getActiveMultiverseID());
			searchForCard(id);
		}
		else
		{
			this.finish();
		}
	}
	
	/**
	 * The scope travels as extras. The caller is kept statically because onCreate tests its type.
	 */
	public static void openSearchActivity(String setName, String blockName, Activity callerActivity)
	{
		Intent i = new Intent(callerActivity, CardSearchAddViewActivity_v2.class);
		i.putExtra(SET_EXTRA, setName);
		i.putExtra(BLOCK_EXTRA, blockName);
		m_callerActivity = callerActivity;
		callerActivity.startActivity(i);
	}
	
	/**
	 * The card travels in the static foundCard and not in the intent, so the started activity has
	 * no extras and goes down the foundCard branch of onCreate.
	 */
	public static void openSearchActivity(MTGCard card, Activity callerActivity)
	{
		Intent i = new Intent(callerActivity, CardSearchAddViewActivity_v2.class);
		synchronized(m_lock)
		{
			foundCard = card;
		}
		
		if (getActiveDeck() == null)
			viewCard = card;
		
		m_callerActivity = callerActivity;
		callerActivity.startActivity(i);
	}
	
	/**
	 * Clears foundCard so onCreate takes the database lookup path. m_callerActivity is left with
	 * whatever value it already had.
	 */
	public static void openSearchActivity(String multiverseID, Activity callerActivity)
	{
		Intent i = new Intent(callerActivity, CardSearchAddViewActivity_v2.class);
		i.putExtra(MULTIVERSE_ID, multiverseID);
		foundCard = null;
		callerActivity.startActivity(i);
	}
	
	/**
	 * Posts setTitle to the UI thread, so the lookup worker can call this.
	 */
	private void setWindowCardTitle(final String title)
	{
		uiHandler.post(new Runnable() { @Override public void run() { setTitle(title); } });
	}
	
	/**
	 * A flipped dual card shows the flipped side's name; any other card shows its own name.
	 */
	private void setWindowCardTitle(MTGCard card)
	{
		if (card instanceof MTGDualCard)
		{
			MTGDualCard dualCard = (MTGDualCard)card;
			if (dualCard.getFlipped())
			{
				setWindowCardTitle(dualCard.getFlippedSide().getCardName());
				return;
			}
		}
		setWindowCardTitle(card.getCardName());
	}
	
	/**
	 * The price and image fragments fetch on their own threads, so this returns without waiting
	 * for either result.
	 */
	private void searchForCard(final MTGCard card, String set)
	{
		m_priceFragment.threadedFratchCardPrice(card);
		m_imageFragment.threadedFetchImage(foundCard);
		setWindowCardTitle(card);
		ViewFuncHelper.getInstance().moveCursorToEnd(m_cardAmount);
	}
	
	/**
	 * Runs the lookup off the UI thread and shows the first card returned. With no match it
	 * returns early, leaving the title and fragments unchanged and skipping the cursor move. Any
	 * exception finishes the activity.
	 */
	private void searchForCard(final String multiverseID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				MTGLocalDatabaseHelper dbHelper = null;
				try
				{
					dbHelper = new MTGLocalDatabaseHelper(CardSearchAddViewActivity_v2.this);
					dbHelper.tryDBOpen();
					ArrayList<MTGCard> foundCards = new ArrayList<MTGCard>();
					dbHelper.getCardsByMultiverseID(new String[]{multiverseID}, foundCards);
					if (foundCards.size() > 0)
					{
						MTGCard card = foundCards.get(0);
						// Stored in the static field because the add buttons do nothing while
						// foundCard is null.
						foundCard = card;
						
						setWindowCardTitle(foundCard);
						m_priceFragment.threadedFratchCardPrice(card);
						m_imageFragment.threadedFetchImage(foundCard);
					}
					else
					{
						return;
					}
				}
				catch (final Exception e)
				{
					CardSearchAddViewActivity_v2.this.finish();
				}
				finally
				{
					dbHelper.close();
				}
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ViewFuncHelper.getInstance().moveCursorToEnd(m_cardAmount);
					}
				});
			}
			
		}).start();
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The deck-manager accessors return null when the manager has no instance, so callers need
	 * only check the result.
	 */
	private MTGCard getActiveCard()
	{
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if (deckMan == null)
			return null;
		return deckMan.getActiveCard();
	}
	
	private void setActiveCard(MTGCard card)
	{
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if (deckMan != null)
			deckMan.setActiveCard(card);
	}
	
	/**
	 * Static because the static card overload of openSearchActivity also calls it.
	 */
	private static MTGDeck getActiveDeck()
	{
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if (deckMan == null)
			return null;
		return deckMan.getActiveDeck();
	}
	
	private String getActiveMultiverseID()
	{
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if (deckMan == null)
			return null;
		return deckMan.getActiveMultiverseID();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.aprise_card_button)
		{
			// The buy link opens only after price data has loaded and its average price is not
			// negative.
			if (m_priceFragment.getPriceData() == null)
			{
				return;
			}
			
			MTGPriceData priceData = m_priceFragment.getPriceData();
			if (priceData.getAveragePrice() < 0.0)
			{
				return;
			}
			Intent webBuyCard = new Intent(Intent.ACTION_VIEW, Uri.parse(priceData.getStoreLink()));
			startActivity(webBuyCard);
		}
		if (v.getId() == R.id.deck_add_card_button || v.getId() == R.id.deck_add_sb_button)
		{
			if (foundCard == null ) return;
			
			TextView amountToAdd = (TextView)findViewById(R.id.deck_amount_add_card_edit);
			// An empty field counts as 0, so nothing is added. Non-digit text or values outside
			// int range add nothing either.
			int amount;
			try
			{
				amount = Integer.parseInt((amountToAdd.getText().toString().length() <= 0 ? ZERO : amountToAdd.getText().toString()));
			}
			catch (NumberFormatException e)
			{
				return;
			}
			// For example, an entry of 3 adds three copies. An entry of 0 or below adds nothing,
			// and so does a missing active deck.
			if (amount > 0 && getActiveDeck() != null)
			{
				helperAddCardsToPilesOnView(v, amount);
				EditText text = (EditText)findViewById(R.id.deck_amount_add_card_edit);
				// Focus returns to the amount field so another quantity can be typed straight
				// away.
				text.requestFocus();
			}
		}
		if (v.getId() == R.id.deck_search_card_button)
		{
		}
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		if ((v.getId() == R.id.deck_add_card_button || v.getId() == R.id.deck_add_sb_button) && foundCard != null)
		{
			// A long press adds a fixed 4 copies and ignores the amount field. Returning true
			// consumes the press, so onClick does not also add the typed amount.
			int amount = 4;
			if (amount > 0 && getActiveDeck() != null)
			{
				helperAddCardsToPilesOnView(v, amount);
				return true;
			}
		}
		return false;
	}
	
	private void helperAddCardsToPilesOnView(View v, int amount)
	{
		if (v.getId() == R.id.deck_add_card_button)
		{
			// The database write runs only when the in-memory add succeeded. A false result means
			// the deck's card limit refused the copies.
			boolean cardAdded = MTGDeckManager.getInstance().getActiveDeck().addCopiesToDeck(foundCard, amount);
			if (cardAdded == true)
			{
				threadedUpdateDB(MTGDeckManager.getInstance().getActiveDeck(), foundCard, false, this, uiHandler);
				ViewFuncHelper.getInstance().displayTextToast(this, "Card(s) Added To Main Deck");
			}
			else
			{
				ViewFuncHelper.getInstance().displayTextToast(this, "Not Added - Card Limit Reached");
			}
		}
		else if (v.getId() == R.id.deck_add_sb_button)
		{
			// A sideboard with no space left is refused before any add is tried, with its own
			// message.
			if (MTGDeckManager.getInstance().getActiveDeck().getSideDeckSpaceLeft() <= 0)
			{
				ViewFuncHelper.getInstance().displayTextToast(this, "Sideboard is Maxed. No More Cards Can Be Added.");
			}
			else
			{
				boolean cardAdded = MTGDeckManager.getInstance().getActiveDeck().addCopiesToSideboard(foundCard, amount);
				if (cardAdded == true)
				{
					threadedUpdateDB(MTGDeckManager.getInstance().getActiveDeck(), foundCard, true, this, uiHandler);
					ViewFuncHelper.getInstance().displayTextToast(this, "Card(s) Added To Sideboard");
				}
				else
				{
					ViewFuncHelper.getInstance().displayTextToast(this, "Not Added - Card Limit Reached");
				}
			}
		}
	}

	/**
	 * Writes one card's deck entry on a worker thread while a progress dialog shows. Exceptions
	 * are reported with a toast, and the dialog is still stopped.
	 */
	private void threadedUpdateDB(final MTGDeck activeDeck, final MTGCard card, final boolean isSideBoard, final Context context, final Handler uiHandler)
	{
		new Thread(new Runnable()
			{
				public void run()
				{
					// The dialog is built on the worker but shown and stopped through posts. These
					// run in order on the UI thread, so stopping never comes before starting.
					final ProgressDialogFragment progressDiag = ProgressDialogFragment.newInstance("Updating Deck...");
					uiHandler.post(new Runnable() { public void run() { ProgressDialogFragment.startProgress(progressDiag, CardSearchAddViewActivity_v2.this.getSupportFragmentManager()); } });
					
					MTGDatabaseHelper db = null;
					try
					{
						db = new MTGDatabaseHelper(context);
						
						// Writes this card's entry for the deck to the main deck or the sideboard,
						// chosen by isSideBoard.
						db.upsertCardInDeck(activeDeck, card, isSideBoard);
					}
					catch (Exception e)
					{
						uiHandler.post(new Runnable() { public void run() { ViewFuncHelper.getInstance().displayTextToast(CardSearchAddViewActivity_v2.this, "Deck Could Not Be Saved"); } });
					}
					finally
					{
						if (db != null)
							db.close();
					}
					
					uiHandler.post(new Runnable() { public void run() { ProgressDialogFragment.stopProgress(progressDiag); } });
				}
			}
		).start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Static state is cleared only when the activity is really closing and not when another
		// screen just covers it.
		if (isFinishing())
		{
			m_callerActivity = null;
			synchronized(m_lock)
			{
				foundCard = null;
			}
			// The active card is reset only when a deck is active.
			if (getActiveDeck() != null)
				setActiveCard(null);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Reset whenever the activity leaves the screen, even if it is not finishing.
		viewCard = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the static context at the application, not at this instance.
		context = getApplicationContext();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// When the search field gains focus, the amount resets to 1.
		if (v.getId() == R.id.deck_search_card_edit && hasFocus)
			((EditText)findViewById(R.id.deck_amount_add_card_edit)).setText("1");
		else if (v.getId() == R.id.deck_add_card_image)
		{
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Unlike the transfer screen, a touch outside closes this dialog at any time, whether
		// reported as ACTION_OUTSIDE or with coordinates beyond the decor view's hit rectangle.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			finish();
		
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY()))
			finish();
		return super.onTouchEvent(event);
	}
}
