package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.CardImageFragment;
import mtg.pwc.utils.fragments.PricingInfoFragment;

public class DeckEditCardCopiesActivity_v2 extends FragmentActivity implements View.OnClickListener,
		View.OnLongClickListener {
	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;
	private CardImageFragment m_cardImageFrag;
	private PricingInfoFragment m_pricingFrag;
	private MTGDeck m_ActiveDeck;
	private String m_sWindowTitle;
	private Handler uiHandler;
	EditText cardNameEditBox;
	/**
	 * Indicates if the type of edit selected was the sideboard or main deck.
	 */
	public enum EDIT_CARD_TYPE {
		CARD_DECK, CARD_SIDEBOARD
	};
	/**
	 * The type of edit to do.
	 */
	EDIT_CARD_TYPE		type;
	/**
	 * The text edit number to display the amount of card in major structure.
	 */
	private EditText	amounCard;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.deck_edit_card_2);

		FragmentManager fragMan = getSupportFragmentManager();
		m_cardImageFrag = (CardImageFragment) fragMan.findFragmentById(R.id.card_image);
		m_pricingFrag = (PricingInfoFragment) fragMan.findFragmentById(R.id.pricing_info);

		m_ActiveDeck = MTGDeckManager.getInstance().getActiveDeck();
		// With no active deck the rest of setup is skipped, so uiHandler and type stay null until
		// the activity closes.
		if (m_ActiveDeck == null) {
			finish();
		} else {
			// Initialize the UI Handler
			uiHandler = new Handler();
			// Save the window title for later use
			m_sWindowTitle = getTitle().toString();
			// Set the pressable event for the edit button.
			Button editButton = (Button) findViewById(R.id.deck_edit_card_button);
			editButton.setOnClickListener(this);
			editButton.setText("Set");

			amounCard = (EditText) findViewById(R.id.deck_amount_edit_card_edit);

			// Now determine if we are editing the main deck or something in the
			// sideboard.
			Intent i = getIntent();
			// The "TYPE" extra must be present, as openEditCardActivity sets it; isDeckUpdate and
			// isSideBoardUpdate dereference this field.
			type = (EDIT_CARD_TYPE) i.getExtras().get("TYPE");

			// Now set a pressable listener for the button dialog.
			Button moveBtn = (Button) findViewById(R.id.deck_edit_move_button);
			moveBtn.setOnClickListener(this);
			if (isDeckUpdate()) {
				loadCardFromDeck();
				moveBtn.setText("To SB");
			} else if (isSideBoardUpdate()) {
				loadCardFromSideBoard();
				moveBtn.setText("To Deck");
			}
		}
	}

	/**
	 * Indicates if the user wants to edit the side board.
	 * 
	 * @return - TRUE indicates they want changes done to the Side Board, FALSE otherwise.
	 */
	private boolean isSideBoardUpdate() {
		return type.equals(EDIT_CARD_TYPE.CARD_SIDEBOARD);
	}

	/**
	 * Indicates if the user wants to edit the main deck.
	 * 
	 * @return - TRUE indicates the user wants changes done to the main deck, FALSE otherwise.
	 */
	private boolean isDeckUpdate() {
		return type.equals(EDIT_CARD_TYPE.CARD_DECK);
	}

	/**
	 * Static method used to try and open this dialog.
	 * 
	 * @param dgType
	 *            - The type of edit to do, deck or side board.
	 * @param callerActivity
	 *            - The activity that called this method.
	 */
	public static void openEditCardActivity(EDIT_CARD_TYPE dgType, Activity callerActivity) {
		Intent i = new Intent(callerActivity, DeckEditCardCopiesActivity_v2.class);
		i.putExtra("TYPE", dgType);
		// The request code is the enum ordinal (0 for the deck, 1 for the sideboard), so the
		// caller's result handler can tell which edit returned.
		callerActivity.startActivityForResult(i, dgType.ordinal());
	}

	/**
	 * The card that we are trying to edit.
	 */
	private volatile MTGCard foundCard;

	/**
	 * Loads the active card with its main deck count and fetches its image and price.
	 */
	private void loadCardFromDeck() {
		loadCardsFromDeck(false);
	}

	/**
	 * Loads the active card with its sideboard count and fetches its image and price.
	 */
	private void loadCardFromSideBoard() {
		loadCardsFromDeck(true);
	}

	private void loadCardsFromDeck(final boolean useSideboardInstead) {
		// Create a thread so the UI doesn't get blocked.
		Thread fetchCardData = new Thread(new Runnable() {
			// Runs off the main thread and writes foundCard, which onClick and onLongClick read
			// later; until it is set, the Set and Move buttons do nothing.
			public void run() {
				// Get the active card from the deck manager.
				foundCard = MTGDeckManager.getInstance().getActiveCard();

				// Now process and set some stuff up with the UI
				if (foundCard != null) {
					// Title and count changes are posted to the handler made in onCreate, so they
					// run on the main thread.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Change the title of the window to contain the card being edited.
							setTitle(foundCard.getCardName());

							if (useSideboardInstead) {
								amounCard.setText("" + MTGDeckManager.getInstance().getActiveDeck()
										.getCopiesForCardInSideboard(foundCard));
							} else {
								amounCard.setText("" + MTGDeckManager.getInstance().getActiveDeck()
										.getCopiesForCardInDeck(foundCard));
							}
							// Move the cursor to the end.
							ViewFuncHelper.getInstance().moveCursorToEnd(amounCard);

						}
					});

					// These calls run on the worker thread and may start before the posted UI
					// update has run.
					m_cardImageFrag.fetchImage(foundCard);
					m_pricingFrag.fetchCardPrice(foundCard);
				}
			}
		});
		fetchCardData.start();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		// decide what the click event does based on the id.
		if (v.getId() == R.id.deck_edit_card_button) {
			// If there is no card then there is nothing to set.
			if (foundCard != null) {
				TextView amountToAdd = (TextView) findViewById(R.id.deck_amount_edit_card_edit);
				int amount = Integer.parseInt(amountToAdd.getText().toString().length() <= 0 ? "0" : amountToAdd
						.getText().toString());
				// Empty text is parsed as "0", so clearing the box and pressing Set removes the
				// card from the chosen stack.
				if (amount <= 0) {
					// Removing this card from the deck
					if (isDeckUpdate()) {
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						MTGDeckManager.getInstance().getActiveDeck().removeCardFromDeck(foundCard);
						db.deleteCardFromDeck(MTGDeckManager.getInstance().getActiveDeck(), foundCard);
						db.close();
					} else if (isSideBoardUpdate()) {
						// Remove the card from the sideboard
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						activeDeck.removeCardFromSideBoard(foundCard);
						db.deleteCardFromSideBoard(activeDeck, foundCard);
						db.close();
					}
					// The toast uses the application context, so it stays visible after finish
					// closes this screen.
					displayTextToast(foundCard.getCardName() + " Removed ");
					finish();
				} else {
					// Need to check and see if we are setting the main deck or the sideboard instead.
					if (isDeckUpdate()) {
						// Now update the deck and set it.
						MTGDeckManager.getInstance().getActiveDeck().setDeckCardAmount(foundCard, amount);
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						db.upsertCardInDeck(activeDeck, foundCard, false);
						if (db != null) {
							db.close();
						}
					} else if (isSideBoardUpdate()) {
						int currAmount = activeDeck.getCopiesForCardInSideboard(foundCard);
						// Lowering the sideboard count frees space, so it is set without checking
						// the space left.
						if (amount < currAmount) {
							// The amount selected is less than the current amount, so it can just be set.
							activeDeck.setSideBoardCardAmount(foundCard, amount);
							MTGDatabaseHelper db = new MTGDatabaseHelper(this);
							db.upsertCardInDeck(activeDeck, foundCard, true);
							if (db != null) {
								db.close();
							}
						} else {
							// The amount the user selected is at least what the sideboard currently has, so limit
							// it to the space left in the sideboard.
							if (activeDeck.getSideDeckSpaceLeft() <= 0) {
								displayTextToast(" Sideboard is Maxed! No Cards Can Be Transfered. ");
							} else {
								if (activeDeck.getSideDeckSpaceLeft() < amount - currAmount) {
									// Clamp so the sideboard only fills up to its limit. Example:
									// space left 3, current 2, requested 10; the increase of 8
									// exceeds 3, so the amount becomes 3 + 2 = 5.
									amount = activeDeck.getSideDeckSpaceLeft() + currAmount;
								}
								activeDeck.setSideBoardCardAmount(foundCard, amount);
								MTGDatabaseHelper db = new MTGDatabaseHelper(this);
								db.upsertCardInDeck(activeDeck, foundCard, true);
								if (db != null) {
									db.close();
								}
								displayTextToast("Card Updated");
							}
						}

					}
					finish();
				}
			}
		} else if (v.getId() == R.id.deck_edit_move_button && foundCard != null) {
			TextView amountToAdd = (TextView) findViewById(R.id.deck_amount_edit_card_edit);
			int amount = Integer.parseInt(amountToAdd.getText().toString().length() <= 0 ? "0" : amountToAdd
					.getText().toString());
			// Empty or zero input never starts a transfer and leaves the screen open.
			if (amount <= 0) {
				displayTextToast(" Amount Transfered Cannot Be 0. ");
			} else {
				// Now do the transfer.
				// Do the transfer based on what screen was loaded.
				if (isDeckUpdate()) {
					// Make sure we have enough room in the Sideboard.
					if (activeDeck.getSideDeckSpaceLeft() <= 0) {
						// Notify the user sideboard is maxed out
						displayTextToast(" Sideboard is Maxed! No Cards Can Be Transfered. ");
					} else {
						if (activeDeck.getSideDeckSpaceLeft() < amount) {
							// Move no more copies than the sideboard can take. Example: 4
							// requested with 1 slot left moves 1, and the toast below reports 1.
							amount = activeDeck.getSideDeckSpaceLeft();
						}
						// Do the transfer.
						activeDeck.transferCardsFromStacks(foundCard, amount, activeDeck.getDeck(),
								activeDeck.getSideBoard());

						// All Done Note the change and return.
						int amountLeft = activeDeck.getAmountInCardStack(foundCard, activeDeck.getDeck());
						MTGDatabaseHelper db = new MTGDatabaseHelper(this);
						if (amountLeft <= 0) {
							db.deleteCardFromDeck(activeDeck, foundCard);
						} else {
							db.upsertCardInDeck(activeDeck, foundCard, false);
						}
						// Both stacks are written after a transfer: the source row is deleted if
						// emptied, otherwise updated, and the target row is always upserted since
						// it gained copies. The last argument is true for the sideboard and false
						// for the main deck.
						db.upsertCardInDeck(activeDeck, foundCard, true);
						if (db != null) {
							db.close();
						}

						displayTextToast(amount + " x " + foundCard.getCardName() + " Moved to Sideboard ");
					}
				} else if (isSideBoardUpdate()) {
					// Do the transfer.
					activeDeck.transferCardsFromStacks(foundCard, amount, activeDeck.getSideBoard(),
							activeDeck.getDeck());
					int amountLeft = activeDeck.getAmountInCardStack(foundCard, activeDeck.getSideBoard());

					MTGDatabaseHelper db = new MTGDatabaseHelper(this);
					if (amountLeft <= 0) {
						db.deleteCardFromSideBoard(activeDeck, foundCard);
					} else {
						db.upsertCardInDeck(activeDeck, foundCard, true);
					}
					// Moving to the main deck has no space check, so the whole requested amount
					// goes to the transfer call.
					db.upsertCardInDeck(activeDeck, foundCard, false);
					if (db != null) {
						db.close();
					}
					displayTextToast(amount + " x " + foundCard.getCardName() + " Moved to Deck ");
				}
				finish();
			}
		}
	}

	/**
	 * Handles when the user has performed a long click on the card image.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;

		if (v.getId() == R.id.deck_edit_card_image) {
			// If we have a card lets process this.
			if (foundCard != null) {
				// Load gatherer in a browser for this card.
				String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="
						+ foundCard.getMultiverseID();
				Intent gathererCard = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(gathererLink));
				startActivity(gathererCard);
				// Only reported as handled when a card is loaded; otherwise false lets default
				// long-click handling run.
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Handles when the user touches outside the dialog box and we might want to close the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the touch happened outside the window then we want to get out.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			finish();
		}

		// Now set the decor view, to the rectangular representation of the activity on the screen.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		// So if they touched outside the screen, then we want to kill the screen.
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}

		// Lastly return this call to the main activity to handle.
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the price information on the screen if we are able too.
	 */
	public void setPriceInformationOnScreen(final MTGPriceData cardPrice) {

		// A null price leaves the current labels unchanged; posting through the handler lets this
		// be called from a background thread.
		if (cardPrice != null) {
			uiHandler.post(new Runnable() {
				// Processes the Objects and updates the UI for card prices.
				@Override
				public void run() {
					TextView tempText = (TextView) findViewById(R.id.qsearch_priceHigh);
					tempText.setText("$" + cardPrice.getHighPriceText());

					TextView tempText1 = (TextView) findViewById(R.id.qsearch_priceLow);
					tempText1.setText("$" + cardPrice.getLowPriceText());

					TextView tempText2 = (TextView) findViewById(R.id.qsearch_priceMid);
					tempText2.setText("$" + cardPrice.getAveragePriceText());

					TextView tempText3 = (TextView) findViewById(R.id.qsearch_priceFoilAvg);
					tempText3.setText("F:$" + cardPrice.getAverageFoilPriceText());
				}
			});

		}

	}

	/**
	 * Displays the toast object to the screen.
	 * 
	 * @param text
	 *            - A CharSequece of text to be displayed inside the toast.
	 */
	public void displayTextToast(CharSequence text) {
		// We have to create the object to launch the toast item.
		if (m_myToast == null) {

			// Create the object if it hasn't already been created yet, we will be reusing it over and over.
			m_myToast = new Toast(getApplicationContext());
			// The toast and its text view are created once and reused, so later calls only change
			// the text instead of making a new toast each time.
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

			// Load the layout from the XML
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
					LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.mtg_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

			// Now grab the text so we can change it as needed.
			m_myToastTextView = (TextView) layoutView.findViewById(R.id.toast_text);

			// Set the final object here.
			m_myToast.setView(layoutView);
		}
		// Set the text
		m_myToastTextView.setText(text);

		// Display the Toast
		m_myToast.show();
	}
}
