/*
 * Imports decks into the decks database from a single file, from every file in a directory, or
 * from the clipboard. OpenLoadDeckActivity stores the mode in the static m_type before starting
 * the activity, and every later step reads it. In clipboard mode onCreate starts loading at once.
 * In file or directory mode the OK button opens FileDialogActivity, and onActivityResult passes
 * the chosen paths on. loadDeckHelper then runs a background thread that, for each path, picks a
 * deck name, has MTGODeckFileManager fill card and sideboard maps, and resolves each entry through
 * the local card database and then online. It saves the deck, raises the deck count, and finishes
 * the activity, posting any toasts through uiHandler.
 */
package gdg.mtg.mtgdoctor.mtgo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import gdg.mtg.mtgdoctor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGMissingCardInfo;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.clipboard.ClipboardFactory;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.filedialog.FileDialogActivity;

import org.acra.ErrorReporter;

public class MTGOLoadDeckActivity extends Activity implements View.OnClickListener {

	View m_btnOK;
	View m_btnCancel;
	/**
	 * The button row and the spinner layout are swapped once loading starts, so the user cannot
	 * start a second load from this screen.
	 */
	View m_btnLayout;
	View m_ProgressLayout;

	/**
	 * Static, so it is shared by all instances of this activity and read by the loader thread as
	 * well as the UI callbacks.
	 */
	private static LOAD_TYPE m_type;

	public enum LOAD_TYPE {
		LOAD_FILE, LOAD_DIRECTORY, LOAD_CLIPBOARD
	}

	/**
	 * The mode goes into the static field rather than an intent extra, so it has to be set before
	 * startActivity; onCreate reads it when the activity comes up.
	 */
	public static void OpenLoadDeckActivity(Activity caller, LOAD_TYPE type) {
		Intent i = new Intent(caller, MTGOLoadDeckActivity.class);
		m_type = type;
		caller.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread before any loading starts, because the clipboard branch below
		// starts the loader thread from onCreate and that thread posts its toasts through this
		// handler.
		uiHandler = new Handler();
		setContentView(R.layout.mtgo_load_deck);

		m_ProgressLayout = findViewById(R.id.mtgo_load_spinner_layout);
		m_ProgressLayout.setVisibility(View.GONE);

		m_btnOK = findViewById(R.id.mtgo_load_ok);
		m_btnOK.setOnClickListener(this);

		m_btnCancel = findViewById(R.id.mtgo_load_cancel);
		m_btnCancel.setOnClickListener(this);

		m_btnLayout = findViewById(R.id.mtgo_load_btns_layout);
		m_btnLayout.setVisibility(View.VISIBLE);

		TextView textView = ((TextView) findViewById(R.id.mtgo_load_decks_message_text));

		String currLocation = null;

		// Load the deck straight from the clipboard
		if (m_type == LOAD_TYPE.LOAD_CLIPBOARD) {
			// Hands the clipboard to the file manager before loading, so the manager holds it by
			// the time loadDeckFromClipboard runs on the loader thread.
			MTGODeckFileManager.getInstance().setClipboard(
					ClipboardFactory.getInstance().getClipboard(this));

			m_btnLayout.setVisibility(View.GONE);
			m_ProgressLayout.setVisibility(View.VISIBLE);

			this.setTitle("Loading Deck from Clipboard ...");
			textView.setText(R.string.loading_deck_clipboard);
			// This pseudo path has no slash, so extractNameFromPath returns it whole as the
			// proposed deck name, and it passes the loader's non-empty path check.
			currLocation = "clipboard.txt";
			String[] paths = { currLocation };
			loadDeckHelper(paths);
		}
		// Explain how a whole directory gets loaded
		else if (m_type == LOAD_TYPE.LOAD_DIRECTORY) {
			textView.setText("You are about to load all the decks on a give directory from the SD card. The .dec files will appear as + in the following window. You will be able to select the entire directory containing the decks. MTG Doctor will then try to load all the decks in that directory for you.");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the file and directory modes open a dialog here; in clipboard mode the button row
		// is already hidden.
		if (v.getId() == R.id.mtgo_load_ok) {
			if (m_type == LOAD_TYPE.LOAD_FILE)
				FileDialogActivity.openFileDialog(
						FileDialogActivity.FILE_DIALOG_TYPE.FILE_OPEN, this);
			else if (m_type == LOAD_TYPE.LOAD_DIRECTORY)
				FileDialogActivity.openFileDialog(
						FileDialogActivity.FILE_DIALOG_TYPE.DIRECTORY_OPEN, this);
		} else if (v.getId() == R.id.mtgo_load_cancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are matched against the ordinals of the two dialog types, so results from
		// any other request are ignored.
		if (requestCode == FileDialogActivity.FILE_DIALOG_TYPE.FILE_OPEN.ordinal()
				|| requestCode == FileDialogActivity.FILE_DIALOG_TYPE.DIRECTORY_OPEN.ordinal()) {

			if (resultCode == RESULT_OK) {

				m_btnLayout.setVisibility(View.GONE);
				m_ProgressLayout.setVisibility(View.VISIBLE);

				String currLocation = data.getStringExtra("FILE_NAME");

				this.setTitle("Loading " + currLocation + " ...");

				if (m_type == LOAD_TYPE.LOAD_DIRECTORY) {
					// Directory Dialog...
					File folder = new File(currLocation);
					// filePaths keeps one slot per listed entry, and directories leave their slot
					// null. For a folder holding a.dec, sub and b.dec this gives [a path, null, b
					// path], and the loader loop skips the null.
					File[] listOfFile = folder.listFiles();
					String[] filePaths = new String[listOfFile.length];
					for (int i = 0; i < listOfFile.length; i++) {
						File tempFile = listOfFile[i];
						if (!tempFile.isDirectory()) {
							filePaths[i] = listOfFile[i].getPath();
							System.out.println("File Path: "
									+ listOfFile[i].getPath());
						}
					}

					loadDeckHelper(filePaths);
				} else if (m_type == LOAD_TYPE.LOAD_FILE) {
					// File Dialog...
					String[] paths = { currLocation };
					loadDeckHelper(paths);
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	private Handler uiHandler;

	/**
	 * Returns the last path segment as the deck name. If a deck with that name exists, a localized
	 * date-time is appended and a toast is posted via uiHandler, since this runs on the loader
	 * thread. For example, "/sdcard/decks/Burn.dec" gives "Burn.dec", or "Burn.dec" plus a
	 * timestamp when that name is taken.
	 */
	private String getProposedDeckName(String currLocation) {
		String proposedDeckName = extractNameFromPath(currLocation);
		if (proposedDeckName.length() > 0) {
			if (isDeckAlreadyInList(proposedDeckName)) {
				String timeStamp = SimpleDateFormat.getDateTimeInstance()
						.format(new Date());
				proposedDeckName += " " + timeStamp;

				// The anonymous Runnable can only capture an effectively final local, hence this
				// copy.
				final String finalName = proposedDeckName;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						MTGToastManager
								.getInstance()
								.displayTextToast(
										"A deck with the same name already exists. The deck will be saved as \""
												+ finalName
												+ "\" instead. Long click the deck name on the Decks list to update your deck's info.",
										MTGOLoadDeckActivity.this);
					}
				});
			}
		}
		return proposedDeckName;
	}

	/**
	 * The lookup key is chosen by priority: multiverse ID if present, otherwise name plus short
	 * set, otherwise name alone. Only the first match is used.
	 */
	private MTGCard fetchCardFromStorage(MTGLocalDatabaseHelper localHelper,
			MTGOCardInfo cardInfo) {
		ArrayList<MTGCard> cardsFound = new ArrayList<MTGCard>();

		System.out.println(cardInfo);
		String cardName = cardInfo.getCardName();
		String cardSet = cardInfo.getCardShortSet();
		String cardId = cardInfo.getCardID();
		if (cardId != null && cardId.length() > 0) {
			localHelper.getCardsByMultiverseID(new String[] { cardId },
					cardsFound);
		} else if (cardSet != null && cardSet.length() > 0) {
			localHelper.getCardsByNameAndSet(new String[] { cardName, cardSet },
					cardsFound);
		} else {
			localHelper.getCardsByName(new String[] { cardName }, cardsFound);
		}

		MTGCard card = null;
		try {
			// An empty result list makes get(0) throw. The exception is reported silently with the
			// card name, card stays null, and the lookup falls through to the online search.
			card = cardsFound.get(0);
		} catch (Exception e) {
			ErrorReporter.getInstance().putCustomData("CardName:", cardName);
			ErrorReporter.getInstance().handleSilentException(e);
		}

		// Not in the local database, look it up online
		if (card == null) {
			card = fetchCardOnline(cardName);
		}
		return card;
	}

	/**
	 * Every path is processed on one background thread, and the activity finishes when the thread
	 * is done.
	 */
	private void loadDeckHelper(final String[] deckPaths) {

		// Launch thread
		Thread loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Both database helpers are opened inside the thread and closed after the loop, so
				// one pair serves every deck in the batch.
				MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(
						getApplicationContext());
				localHelper.tryDBOpen();

				// get the access to the decks database
				MTGDatabaseHelper helper = new MTGDatabaseHelper(
						MTGOLoadDeckActivity.this);

				for (int i = 0; i < deckPaths.length; i++) {
					String currLocation = deckPaths[i];
					if (currLocation != null && currLocation.length() > 0) {
						String deckName = getProposedDeckName(currLocation);
						if (deckName == null || deckName.length() <= 0) {
							// An empty proposed name ends the whole loop with break, so later
							// paths are not loaded either.
							break;
						}
						System.out.println("Loading: " + currLocation);
						MTGDeck tempDeck = new MTGDeck(deckName,
								"Long Click HERE to Rename and Add Description");
						HashMap<MTGOCardInfo, Integer> cards = new HashMap<MTGOCardInfo, Integer>();
						HashMap<MTGOCardInfo, Integer> sideBoard = new HashMap<MTGOCardInfo, Integer>();

						if (m_type == LOAD_TYPE.LOAD_CLIPBOARD) {
							MTGODeckFileManager
									.getInstance()
									.loadDeckFromClipboard(
											MTGOLoadDeckActivity.this,
											currLocation, tempDeck, cards,
											sideBoard);
						} else {
							MTGODeckFileManager.getInstance()
									.loadDeckFromSD(currLocation, tempDeck,
											cards, sideBoard);
						}

						Iterator<MTGOCardInfo> cardIterator = cards.keySet()
								.iterator();

						// Only the main-deck map is checked, so a deck whose parse yields only
						// sideboard entries is reported as not loadable. Entries that later fail
						// to resolve still count here.
						boolean atLeastOneCard = false;
						if (cards.keySet().size() > 0) {
							atLeastOneCard = true;
						}

						// Iterate over all loaded cards
						while (cardIterator.hasNext()) {

							MTGOCardInfo cardInfo = cardIterator.next();
							// Each card is resolved in its own try block, so one failing lookup is
							// reported with its card ID and the remaining cards still load. The
							// copy count comes from the parsed map.
							try {
								MTGCard card = fetchCardFromStorage(
										localHelper, cardInfo);
								if (card != null) {
									tempDeck.addCopiesToDeck(card,
											cards.get(cardInfo));
								}
							} catch (Exception e) {
								ErrorReporter.getInstance().putCustomData(
										"CardId:", cardInfo.getCardID());
								ErrorReporter.getInstance().handleSilentException(e);
							}
						}

						cardIterator = sideBoard.keySet().iterator();

						// Iterate over all loaded sideboard cards
						while (cardIterator.hasNext()) {

							MTGOCardInfo cardInfo = cardIterator.next();
							try {
								MTGCard card = fetchCardFromStorage(
										localHelper, cardInfo);
								if (card != null) {
									tempDeck.addCopiesToSideboard(card,
											sideBoard.get(cardInfo));
								}
							} catch (Exception e) {
								ErrorReporter.getInstance().putCustomData(
										"CardId:", cardInfo.getCardID());
								ErrorReporter.getInstance().handleSilentException(e);
							}
						}

						if (atLeastOneCard == true) {
							// Files ending in .wgc get a second duplicate-name check against the
							// database, with a timestamp appended; other formats rely only on the
							// check in getProposedDeckName.
							if (currLocation.endsWith(".wgc")) {
								if (helper
										.isDeckByThisNameInDBAlready(tempDeck
												.getName())) {
									String timeStamp = SimpleDateFormat
											.getDateTimeInstance().format(
													new Date());
									tempDeck.setName(tempDeck.getName()
											+ " " + timeStamp);
								}
							}

							// The deck row is inserted before its card rows are upserted.
							helper.insertDeck(tempDeck);

							helper.upsertDeckCards(tempDeck);

							// The shared deck count in MTGDeckManager goes up by one for each deck
							// saved.
							long deckCount = MTGDeckManager.getInstance()
									.getDeckCount() + 1;
							MTGDeckManager.getInstance().setDeckCount(
									deckCount);
						} else {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									MTGToastManager
											.getInstance()
											.displayTextToast(
													"Deck could not be loaded. Please check the format is correct.\nUse Extras->Report a Problem to contact us if you believe this to be an issue with MTG Doctor.",
													MTGOLoadDeckActivity.this);
								}
							});
						}
					}
				}

				localHelper.close();

				if (helper != null) {
					helper.close();
				}
				// Finishes loading
				MTGOLoadDeckActivity.this.finish();
			}
		});

		// Starts Thread
		loadingThread.start();
		return;

	}

	/**
	 * Builds a name query from space-separated tokens. For example, "Lightning Bolt" gives
	 * "&name=+[Lightning]+[Bolt]", while an empty name gives an empty string.
	 */
	public String getNameSearchString(String cardName) {
		ToggleButton button = (ToggleButton) findViewById(R.id.search_by_name);

		String searchTerm = cardName;

		// parse out the terms by space, search for them all
		String[] tokens = searchTerm.trim().split(" ");

		String term = "";

		for (int i = 0; i < tokens.length; i++) {
			term += "+[" + tokens[i] + "]";
		}

		String nameSearch = "";

		if (searchTerm.length() > 0) {
			nameSearch = "&name=" + term;
		}

		return nameSearch;
	}

	/**
	 * Tries the missing-card list first and builds by its multiverse ID. Otherwise it runs a name
	 * search: no results fall back to the builder's cardFoundWhileList, and otherwise the best
	 * search result is built by ID if it has no card object yet. Every card returned has gone
	 * through prepareCard.
	 */
	private MTGCard fetchCardOnline(String cardName) {

		MTGCard foundCard = null;

		MTGMissingCardInfo missing = MTGDeckManager.getInstance()
				.isMissingCardName(cardName);
		if (missing != null) {
			// Before building, the builder's temporary search directory is pointed at the app's
			// data directory.
			OnlineMTGCardBuilder.getInstance().setTempSerchDir(
					getApplicationContext().getApplicationInfo().dataDir);

			foundCard = OnlineMTGCardBuilder.getInstance().buildCardById(
					missing.multiverseID);

			if (foundCard != null) {

				prepareCard(foundCard);
				return foundCard;
			}
		}

		ArrayList<MTGCardSearchInfo> m_searchResults = OnlineMTGCardBuilder
				.getInstance().buildCardList(getNameSearchString(cardName));

		if (m_searchResults.size() <= 0) {
			foundCard = OnlineMTGCardBuilder.getInstance().cardFoundWhileList;
			if (foundCard != null) {
				prepareCard(foundCard);
			}
		} else {
			MTGCardSearchInfo info = findInfoForCard(cardName, m_searchResults);

			if (info.cardObject == null) {
				info.cardObject = OnlineMTGCardBuilder.getInstance()
						.buildCardById(info.getID());
			}

			if (info != null) {
				if (info.cardObject != null) {
					foundCard = info.cardObject;
					prepareCard(foundCard);
				}
			}
		}

		return foundCard;
	}

	/**
	 * A single result is returned as is. Otherwise the first result whose trimmed name equals
	 * cardName, ignoring case, wins, and the first result is the fallback, so a non-empty list
	 * never yields null.
	 */
	private MTGCardSearchInfo findInfoForCard(String cardName,
			ArrayList<MTGCardSearchInfo> searchResults) {

		if (searchResults.size() == 1) {
			return searchResults.get(0);
		} else {
			for (MTGCardSearchInfo info : searchResults) {
				if (info.getCardName() != null) {
					if (cardName.equalsIgnoreCase(info.getCardName().trim())) {

						return info;
					}
				}
			}
			return searchResults.get(0);
		}
	}

	/**
	 * Attaches a decks-database reference and stores the card. For an MTGDualCard, getCardImage is
	 * called with flipped set to true and then restored to false, so both faces are visited and
	 * the card ends unflipped.
	 */
	private void prepareCard(MTGCard foundCard) {
		MTGDatabaseHelper helper = new MTGDatabaseHelper(this);

		foundCard.SetDBReference(helper);
		if (foundCard instanceof MTGDualCard) {
			MTGDualCard tempDual = (MTGDualCard) foundCard;

			tempDual.getCardImage();
			tempDual.setFlipped(true);
			tempDual.SetDBReference(helper);
			tempDual.getCardImage();
			tempDual.setFlipped(false);
		}
		helper.storeCard(foundCard);

		if (helper != null) {
			helper.close();
		}

	}

	/**
	 * Returns the text after the last "/", or "" for null. A slash only at index 0 fails the > 0
	 * test, so "/Burn.dec" is returned unchanged.
	 */
	private String extractNameFromPath(String filePath) {
		String namePart;
		if (filePath == null) {
			namePart = "";
		} else {
			int separators = filePath.lastIndexOf("/");
			namePart = filePath;
			if (separators > 0) {
				namePart = filePath.substring(separators + 1, filePath.length());
			}
		}
		return namePart;
	}

	/**
	 * Opens and closes its own decks-database helper for each check.
	 */
	private boolean isDeckAlreadyInList(String deckName) {

		// get the access to the decks database
		MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		boolean result = db.isDeckByThisNameInDBAlready(deckName);

		if (db != null) {
			db.close();
		}

		return result;
	}

	// Used for Dismissing the Activity if you touch outside the Activity
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE, or any touch whose coordinates fall outside the decor view's hit
		// rectangle, dismisses the activity.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			finish();
		}
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}
		return super.onTouchEvent(event);
	}
}
