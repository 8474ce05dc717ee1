/*
 * Shows one saved deck from the local database in an expandable list of card groups, and lets the
 * user change copy counts, pick a commander, save the deck to a file, email it, send it by NFC or
 * add it to the collection. onCreate reads the deck name from the intent and calls loadDeckFromDB,
 * which loads the deck on a worker thread and registers it as active in MTGDeckManager;
 * loadDeckInformation then builds the list adapter from that active deck. Worker threads do
 * database and deck work and post most view changes through uiHandler to the main thread, so
 * m_mtgdActiveDeck, adapter and m_totalCardCount are shared between threads. Context-menu edits go
 * through handlePlusX and handleMinusOne, which write the card to the database and then patch the
 * adapter's group data and the running total.
 */
package gdg.mtg.mtgdoctor.decks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.ConnectionCheckerManager;
import gdg.mtg.mtgdoctor.DeckDiagnosisActivity;
import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2;
import gdg.mtg.mtgdoctor.DemoMessage;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cloud.google.drive.save.SaveDeckActivity;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.mtgo.MTGODeckFileManager;
import gdg.mtg.mtgdoctor.mtgo.MTGOFileOverwriteActivity;
import gdg.mtg.mtgdoctor.nfc.NfcDeckTransfer;
import gdg.mtg.mtgdoctor.search.CardSearchFragmentActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.SortedMap;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.adapters.DeckExpandableListAdapter;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.OnLoadMTGDeckDBListener;
import mtg.pwc.utils.filedialog.FileDialogActivity;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

@Deprecated
public class DetailedDeckViewActivity extends FragmentActivity implements
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, View.OnClickListener,
        ExpandableListView.OnChildClickListener, View.OnLongClickListener, OnLoadMTGDeckDBListener {

	/**
	 * Intent extra key for the deck name; onCreate reads it and loadDeckFromDB looks the deck up
	 * in the database by this name.
	 */
	public static final String DECK_NAME = "DECK_NAME";
	public static final String DECK_DESC = "DECK_DESC";
	/**
	 * Index of the one group left open, or -1 when none is; the loaders reopen it after a reload.
	 */
	private int m_nLastExpandedGroup = -1;
	/**
	 * Stays false while a load runs and is set true on the UI thread at its end.
	 * loadDeckInformation uses it to still swap the spinner for the list when no active deck
	 * exists.
	 */
	private boolean isDeckLoaded = false;

	DeckExpandableListAdapter adapter;
	ExpandableListView cardList;

	/**
	 * Group index and row offset saved on a child click. loadDeckInformation reselects that row
	 * only when both are 0 or more.
	 */
	private int m_ListPosition;
	private int m_ItemPosition;

	/**
	 * List state captured on a child click.
	 */
	Parcelable m_cardListState;

	ProgressDialogFragment m_progressDialog;
	TextView m_progressText;

	private String m_sDeckName;

	/**
	 * Request code for the overwrite confirmation screen, checked in onActivityResult next to the
	 * FILE_SAVE ordinal.
	 */
	private static int OVERWRITE_CONFIRM = 10;
	int m_lastScrollPosition = -1;
	/**
	 * Running main deck total. displayCardTotal resets it from the deck, and the copy handlers
	 * change it by the difference.
	 */
	private int m_totalCardCount;

	TextView m_totalCardCountView;
	MTGDeck m_mtgdActiveDeck;

	Handler uiHandler;
	FragmentManager fragMan;

	View viewPlaceHolder;

	/**
	 * Progress dialog for the collection update, built once in onCreate and started and stopped by
	 * UpdateCollectionFromDeckRunnable.
	 */
	private ProgressDialogFragment m_progressCollectionUpdateFrag;

	/**
	 * Path picked in the save dialog. It is kept between the save result and the overwrite result
	 * and cleared to "" on cancel.
	 */
	private String m_sCurrSaveDest;

	/**
	 * Loads the MTGDeck from the database of saved decks. If a MTGDeck is
	 * found then it is saved as active in the MTGDeckManager. Then it loads the
	 * information for the deck.
	 */
	private void loadDeckFromDB() {
		// Cleared so that the no-deck branch of loadDeckInformation waits for this load to finish.
		isDeckLoaded = false;
		enableDeckControls(false);
		// The database read runs off the main thread, so each view change inside is posted to
		// uiHandler.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						showView(findViewById(R.id.detailed_deck_progress_layout), true);
						showView(findViewById(R.id.detailed_deck_card_list), false);
					}
				});
				// The listener is set before loadDeck so that onLoadCard progress callbacks reach
				// the progress text while the deck loads.
				MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
				db.setOnLoadDeckListner(DetailedDeckViewActivity.this);
				m_mtgdActiveDeck = db.loadDeck(m_sDeckName);
				db.close();
				// A null result, meaning no deck with that name was found, leaves the manager's
				// active deck as it was. loadDeckInformation then reads whatever deck the manager
				// already holds.
				if (m_mtgdActiveDeck != null) {
					setActiveDeck(m_mtgdActiveDeck);
					m_mtgdActiveDeck.IsCommanderDeck();
				}

				// Posted after the first post, so the handler shows the spinner before it hides it
				// again in this order.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						showView(findViewById(R.id.detailed_deck_progress_layout), false);
						showView(findViewById(R.id.detailed_deck_card_list), true);
						isDeckLoaded = true;
						if (m_nLastExpandedGroup >= 0) cardList.expandGroup(m_nLastExpandedGroup);
						registerForContextMenu(cardList);
					}
				});
				// Controls are enabled again even when no deck was loaded.
				enableDeckControls(true);
				loadDeckInformation();
			}
		});
		t.start();
		if (m_mtgdActiveDeck != null) {
		}
	}

	/**
	 * Sets the active deck in the MTGDeckManager.
	 * 
	 * @param deck
	 */
	public void setActiveDeck(MTGDeck deck) {
		// The null check guards the case where the manager singleton has not been created.
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if (deckMan != null) {
			deckMan.setActiveDeck(deck);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailed_deck_view);
		m_ListPosition = -1;
		m_ItemPosition = -1;
		// Placeholder dialog; the copy handlers replace it with an "Updating Deck..." instance
		// before showing it.
		m_progressDialog = ProgressDialogFragment.newInstance("");

		fragMan = getSupportFragmentManager();

		// Created on the main thread, so every post runs on the UI thread. It must exist before
		// loadDeckFromDB, whose worker posts through it.
		uiHandler = new Handler();

		m_progressCollectionUpdateFrag = ProgressDialogFragment.newInstance(R.string.prgress_update_coll_deck);

		cardList = (ExpandableListView) findViewById(R.id.detailed_deck_card_list);
		cardList.setOnGroupExpandListener(this);
		cardList.setOnGroupCollapseListener(this);
		cardList.setOnChildClickListener(this);

		m_progressText = (TextView) findViewById(R.id.progress_text);
		m_progressText.setText("");

		View diagnosisBtn = findViewById(R.id.detailed_deck_diagnose_button);
		diagnosisBtn.setOnClickListener(this);

		View addCardButton = findViewById(R.id.detailed_deck_add_card_button);
		addCardButton.setOnClickListener(this);

		View saveDeckButton = findViewById(R.id.mtgo_deck_save_button);
		saveDeckButton.setOnClickListener(this);
		// A long press on the save button opens the tools menu built in onCreateContextMenu.
		registerForContextMenu(saveDeckButton);

		// Both branches enable the button; the connection is checked again in onClick.
		if (!ConnectionCheckerManager.getInstance().checkConnectionActive(this)) {
			addCardButton.setEnabled(true);
		}else {
			addCardButton.setEnabled(true);
		}
		

		Intent temp = getIntent();
		// Assumes the intent carries extras, as openSpecificDeck provides.
		String deckNameText = temp.getExtras().getString(DECK_NAME);
		m_sDeckName = deckNameText;
		TextView deckName = (TextView) findViewById(R.id.detailed_deck_name);
		deckName.setText(deckNameText);

		String deckDescText = temp.getExtras().getString(DECK_DESC);
		TextView deckDesc = (TextView) findViewById(R.id.detailed_deck_desc);
		deckDesc.setText(deckDescText);

		View test = findViewById(R.id.detailed_deck_progress_layout);
		test.setVisibility(View.VISIBLE);

		m_totalCardCountView = (TextView) findViewById(R.id.deck_total_cards);

		// Returns at once while the worker loads, so m_mtgdActiveDeck may still be null here and
		// displayCardTotal shows nothing. The total is filled later by loadDeckInformation's UI
		// post.
		loadDeckFromDB();
		displayCardTotal();
	}

	/**
	 * Opens the deck with the given name and description.
	 * 
	 * @param deckName
	 * @param deckDescription
	 * @param caller
	 */
	public static void openSpecificDeck(String deckName, String deckDescription, Activity caller) {
		// Puts the same extra keys that onCreate reads back.
		Intent i = new Intent(caller, DetailedDeckViewActivity.class);
		i.putExtra(DECK_NAME, deckName);
		i.putExtra(DECK_DESC, deckDescription);
		caller.startActivity(i);
	}

	/**
	 * Says either disable or enable. False equates to disabled, true to enabled
	 * 
	 * @param enable
	 */
	private void enableDeckControls(boolean enable) {
		// Posted so that worker threads, such as the one in loadDeckFromDB, can call this.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				View diagnosisBtn = findViewById(R.id.detailed_deck_diagnose_button);
				diagnosisBtn.setEnabled(enable);

				View addCardButton = findViewById(R.id.detailed_deck_add_card_button);
				addCardButton.setEnabled(enable);

				View saveDeckButton = findViewById(R.id.mtgo_deck_save_button);
				saveDeckButton.setEnabled(enable);
			}
		});

	}

	/**
	 * Loads the information for the deck.
	 */
	private void loadDeckInformation() {
		// Builds the adapter on a worker thread, but refreshes it and attaches it to the list on
		// the UI thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// These calls only post to uiHandler, so they are safe to make from this thread.
				showView(findViewById(R.id.detailed_deck_progress_layout), true);
				showView(findViewById(R.id.detailed_deck_card_list), false);
				MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
				// Null means loadDeckFromDB found no deck and the manager had none before.
				if (activeDeck != null) {
					adapter = new DeckExpandableListAdapter(DetailedDeckViewActivity.this, activeDeck);

					// Run on UI Thread
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							// Refreshed before setAdapter so the list first draws with current
							// data.
							adapter.refreshCards();
							cardList.setAdapter(adapter);
							showView(findViewById(R.id.detailed_deck_progress_layout), false);
							showView(findViewById(R.id.detailed_deck_card_list), true);
							// Reopens the group that was open before the reload, for example after
							// returning from the edit screen.
							if (m_nLastExpandedGroup >= 0) cardList.expandGroup(m_nLastExpandedGroup);
							displayCardTotal();
							// Both values are set only by onChildClick, so this reselects the row
							// the user tapped last.
							if (m_ItemPosition >= 0 && m_ListPosition >= 0)
							{
								cardList.setSelectedChild(m_ListPosition, m_ItemPosition, true);
							}
							if (m_cardListState != null)
							{
							}
						}
					});
				}
				else if (isDeckLoaded) {
					// Hides the spinner even though there is nothing to show.
					showView(findViewById(R.id.detailed_deck_progress_layout), false);
					showView(findViewById(R.id.detailed_deck_card_list), true);
				}
			}
		});
		t.start();
	}

	/**
	 * Displays the total number of cards that are in the deck.
	 */
	private void displayCardTotal() {
		// Recounts from the deck and overwrites m_totalCardCount, dropping any difference added by
		// the copy handlers.
		if (m_mtgdActiveDeck != null) {
			m_totalCardCount = m_mtgdActiveDeck.getTotalAmountOfCardsInDeck();
			m_totalCardCountView.setText("Main Deck Total: " + m_mtgdActiveDeck.getTotalAmountOfCardsInDeck());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_mtgdActiveDeck != null) {
			if (m_mtgdActiveDeck.getTotalAmountOfCardsInDeck() == 100
					&& m_mtgdActiveDeck.IsCommanderDeck())
			{
			}
		}

		// Returning from the card edit or search screens may have changed the deck, so the adapter
		// rebuilds its data before it redraws.
		if (adapter != null) {
			adapter.refreshCards();
			adapter.notifyDataSetChanged();
		}
		// Posted so the total is recounted after the UI work that is already queued.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				displayCardTotal();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		int size = adapter.getGroupCount();
		// Set before the loop. Collapsing the other groups fires onGroupCollapse, which clears
		// this field only for a matching index, so the new value survives.
		m_nLastExpandedGroup = groupPosition;
		// Keeps only one group open at a time.
		for (int i = 0; i < size; i++) {
			if (i != groupPosition) {
				cardList.collapseGroup(i);
			}
		}

	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if (groupPosition == m_nLastExpandedGroup) {
			m_nLastExpandedGroup = -1;
		}
	}

	public void collapseAll() {
		int size = adapter.getGroupCount();
		for (int i = 0; i < size; i++) {
			cardList.collapseGroup(i);
		}
		// Cleared after the loop because the collapse callbacks clear it only if the last group
		// was among those collapsed.
		m_nLastExpandedGroup = -1;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.detailed_deck_diagnose_button) {
			Intent i = new Intent(this, DeckDiagnosisActivity.class);
			startActivity(i);
		}
		if (v.getId() == R.id.detailed_deck_add_card_button) {
			// Only warns; the search screen still opens without a connection.
			if (!ConnectionCheckerManager.getInstance().checkConnectionActive(this)) {
				MTGToastManager.getInstance().displayTextToast("Wifi or Data Not Available. Enable Wifi or Data.",
						this);
			}
			if (DebugManager.getInstance().isDemoVersion()) {
				Intent i = new Intent(this, DemoMessage.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, CardSearchFragmentActivity.class);
				startActivity(i);
			}
		}
		if (v.getId() == R.id.mtgo_deck_save_button) {
			// The chosen path comes back in onActivityResult under the FILE_SAVE ordinal.
			FileDialogActivity.openFileDialog(FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE, this);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean result = false;
		Object child = adapter.getChild(groupPosition, childPosition);
		if (child != null) {
			m_ListPosition = groupPosition;
			// Stores the first visible flat row, less one unless it is 0, as the child index for
			// setSelectedChild. For example, a first visible row of 5 is stored as 4.
			m_ItemPosition = parent.getFirstVisiblePosition();
			if (m_ItemPosition != 0) m_ItemPosition--;
			// Saved before leaving for the edit screen.
			m_cardListState = parent.onSaveInstanceState();

			MTGCard card = (MTGCard) child;
			// The edit screen finds the card through the manager's active card.
			MTGDeckManager.getInstance().setActiveCard(card);
			// Group 7 of a non-commander deck, or group 8 of a commander deck, opens the sideboard
			// editor; every other group opens the main deck editor.
			if (groupPosition == 7 && !m_mtgdActiveDeck.simpleIsCommanderDeck() ||
				groupPosition == 8 && m_mtgdActiveDeck.simpleIsCommanderDeck())
			{
				DeckEditCardCopiesActivity_v2.openEditCardActivity(DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE.CARD_SIDEBOARD, this);
			}
			else {
				DeckEditCardCopiesActivity_v2.openEditCardActivity(DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE.CARD_DECK, this);
			}
			
			// Returning true tells the list that the click was handled.
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the save dialog.
		if (requestCode == FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE.ordinal()) {
			if(resultCode==Activity.RESULT_OK) {
				String currLocation = data.getStringExtra("FILE_NAME");
				m_sCurrSaveDest = currLocation;
	
				File tempFile = new File(m_sCurrSaveDest);
				// A directory path is ignored without a message.
				if (!tempFile.isDirectory()) {
					// An existing file is not written yet; the overwrite screen decides, and its
					// result comes back under OVERWRITE_CONFIRM.
					if (tempFile.exists()) {
						Intent i = new Intent(this, MTGOFileOverwriteActivity.class);
						startActivityForResult(i, OVERWRITE_CONFIRM);
					}
					else if (!MTGODeckFileManager.getInstance().writeDeckToSDCard(m_mtgdActiveDeck, m_sCurrSaveDest)) {
						MTGToastManager.getInstance().displayTextToast(getString(R.string.mtgo_error_failed_file_save), this);
					}
				}
			} else {
				// A cancelled dialog clears the remembered path.
				m_sCurrSaveDest = "";
			}
		}
		else if (requestCode == OVERWRITE_CONFIRM) {
			// Confirmed: writes to the path remembered from the save dialog.
			if (resultCode == Activity.RESULT_OK) {
				if (!MTGODeckFileManager.getInstance().writeDeckToSDCard(m_mtgdActiveDeck, m_sCurrSaveDest))
					MTGToastManager.getInstance().displayTextToast(getString(R.string.mtgo_error_failed_file_save), this);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// Declined: clears the path and reopens the save dialog so that another name can
				// be chosen.
				m_sCurrSaveDest = "";
				FileDialogActivity.openFileDialog(FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE, this);
			}
		}
	}

	@Deprecated
	public void showView(final View v, final boolean show) {
		// Each branch posts to uiHandler, so any thread can call this; GONE removes the view from
		// layout.
		if (!show) {
			uiHandler.post(new Runnable() {
				View viewPlaceHolder = v;

				@Override
				public void run() {
					viewPlaceHolder.setVisibility(View.GONE);
				}
			});
		}
		else {
			uiHandler.post(new Runnable() {
				View viewPlaceHolder = v;

				@Override
				public void run() {
					v.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Opens the email chooser with the deck as plain text and returns false.
		sendEmail(this, new String[] { "" }, "MTG Doctor - Deck", "MTG Doctor - Deck", writeDeckToText());

		return false;
	}

	public String writeDeckToText() {
		// Writes the deck and sideboard as plain text, one "count name" line per card.
		String out = "";
		// With no deck loaded an empty string is returned.
		if (m_mtgdActiveDeck != null) {
			StringBuilder strBuild = new StringBuilder();
			final String deckName = m_mtgdActiveDeck.getName();
			final String deckDesc = m_mtgdActiveDeck.getDescription();
			final String newLine = "\n";

			// Example output: "//Deck Name: Burn", "//Deck Description: fast", an empty line, then
			// lines such as "4 Lightning Bolt", then "//Sideboard:" and its lines.
			strBuild.append("//Deck Name: ");
			strBuild.append(deckName);
			strBuild.append(newLine);
			strBuild.append("//Deck Description: ");
			strBuild.append(deckDesc);
			strBuild.append(newLine);
			strBuild.append(newLine);

			SortedMap<MTGCard, Integer> temp = m_mtgdActiveDeck.getDeck();
			// Cards appear in the sorted map's key order, each with its copy count first.
			for (MTGCard card : temp.keySet()) {
				strBuild.append(temp.get(card));
				strBuild.append(" ");
				strBuild.append(card.getCardName());
				strBuild.append(newLine);
			}

			strBuild.append("\n//Sideboard:\n");

			temp = m_mtgdActiveDeck.getSideBoard();
			for (MTGCard card : temp.keySet()) {
				strBuild.append(temp.get(card));
				strBuild.append(" ");
				strBuild.append(card.getCardName());
				strBuild.append(newLine);
			}

			out = strBuild.toString();
		}
		return out;
	}

	/**
	 * Sends email pointed to at the given context, which allows this to be
	 * called from multiple places.
	 * 
	 * @param context
	 * @param recipientList
	 * @param title
	 * @param subject
	 * @param body
	 */
	public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body) {
		// ACTION_SEND with text/plain lets any app that can send text take the deck; the title is
		// used only for the chooser.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		// A chooser is shown each time instead of a default app.
		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	@Override
	public void onLoadCard(final boolean isSideboard, final int currCard, final int maxCard, MTGCard c) {
		// The database calls this from the loading thread, so the text update is posted to the UI
		// thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSideboard) {
					m_progressText.setText("Loading Sideboard Card " + currCard + " of " + maxCard);
				}
				else {
					m_progressText.setText("Loading Deck Card " + currCard + " of " + maxCard);
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The save button gets the tools menu; the other registered view, the card list, gets the
		// card menu.
		if (v.getId() == R.id.mtgo_deck_save_button) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.detailed_deck_menu_tools, menu);
		}
		else {

			// menuInfo is cast to the expandable list type because only the card list reaches this
			// branch.
			super.onCreateContextMenu(menu, v, menuInfo);
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			if (info != null) {
				if (info.targetView != null) {
					final TextView cardIdView = (TextView) info.targetView.findViewById(R.id.deck_group_card_id);
					if (cardIdView != null) {
						// The hidden id text starts with one pile letter followed by the card id,
						// so "D123" gives the card id "123".
						String cardId = cardIdView.getText().toString().substring(1);
						MTGCard selectedCard = m_mtgdActiveDeck.getCard(cardId);
						if (selectedCard != null) {
							MenuInflater inflater = getMenuInflater();
							inflater.inflate(R.menu.commander_tool_menu, menu);
							
							// Commander items appear only for a commander deck and a card that can
							// be a commander: set if the card is not the commander now, unset if
							// it is.
							boolean isCommander = m_mtgdActiveDeck.IsCommanderDeck();

							if (isCommander && selectedCard.isCommanderCandidate()) {
								if (!cardId.equals(m_mtgdActiveDeck.getCommanderId())) {
									menu.findItem(R.id.choice_commander_set).setVisible(true);
									menu.findItem(R.id.choice_commander_unset).setVisible(false);
								}
								else {
									menu.findItem(R.id.choice_commander_set).setVisible(false);
									menu.findItem(R.id.choice_commander_unset).setVisible(true);
								}
							}
							else {
								// Both commander items are hidden for other cards and decks.
								menu.findItem(R.id.choice_commander_unset).setVisible(false);
								menu.findItem(R.id.choice_commander_set).setVisible(false);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_deck_google_drive) {
			// The Drive save screen needs API level 9 or newer.
			if (Build.VERSION.SDK_INT < 9) {
				MTGToastManager.getInstance().displayTextToast(getString(R.string.support_issue_android_2_3), this);
				return false;
            }
            Intent saveDrive = new Intent(this, SaveDeckActivity.class);
            startActivity(saveDrive);
        }

		if (item.getItemId() == R.id.menu_deck_email_deck) {
			// Same text as the long-press path.
			sendEmail(this, new String[] { "" }, "MTG Doctor - Deck", "MTG Doctor - Deck", writeDeckToText());
			return true;
		}
		else if (item.getItemId() == R.id.menu_deck_collection_update) {
			// Runs on its own thread because it loops over the whole deck with database writes.
			Thread t = new Thread(new UpdateCollectionFromDeckRunnable(this));
			t.start();
			return true;
		}
		else if (item.getItemId() == R.id.menu_deck_send_nfc) {
			// NFC transfer needs API level 14 or newer.
			if (Build.VERSION.SDK_INT < 14) {
				MTGToastManager.getInstance().displayTextToast(getString(R.string.support_issue_android_4_0), this);
				return false;
			}
			NfcDeckTransfer.openNfcTransferActivity(m_mtgdActiveDeck, this);
			return true;
		}
		else if (item.getItemId() == R.id.menu_deck_do_nothing) {
			return true;
		}
		else
		{
			// Items from the card list's context menu
			ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

			if (item.getItemId() == R.id.choice_commander_set) {
				final TextView cardIdView = (TextView) menuInfo.targetView.findViewById(R.id.deck_group_card_id);
				// Strips the pile letter, as in onCreateContextMenu.
				String cardId = cardIdView.getText().toString().substring(1);
				m_mtgdActiveDeck.setCommanderId(cardId);
				adapter.refreshCards();
				adapter.notifyDataSetChanged();
				// Saves the new commander id to the database on the UI thread.
				updateDeckInformation();
				return true;
			}
			else if (item.getItemId() == R.id.choice_commander_unset) {
				// An empty id means the deck has no commander.
				m_mtgdActiveDeck.setCommanderId("");
				adapter.refreshCards();
				adapter.notifyDataSetChanged();
				updateDeckInformation();
				return true;
			}
			else if (item.getItemId() == R.id.choice_commander_plus_one) {
				View holderView = menuInfo.targetView;
				TextView cardIdView = (TextView) holderView.findViewById(R.id.deck_group_card_id);
				String cardId = cardIdView.getText().toString().substring(1);
				MTGCard tempCard = m_mtgdActiveDeck.getCard(cardId);
				TextView parentPosView = (TextView) holderView.findViewById(R.id.deck_group_card_parent_pos);
				// The row's group index, stored as text in the row, tells the adapter which
				// group's data to patch.
				int parentPos = Integer.parseInt(parentPosView.getText().toString());
				// The leading letter selects the pile: "D" is the main deck, anything else the
				// sideboard.
				String pileID = cardIdView.getText().toString().substring(0, 1);
				handlePlusX(1, holderView, tempCard, pileID, parentPos);
			}
			else if (item.getItemId() == R.id.choice_commander_minus_one) {
				View holderView = menuInfo.targetView;
				TextView cardIdView = (TextView) holderView.findViewById(R.id.deck_group_card_id);
				String cardId = cardIdView.getText().toString().substring(1);
				MTGCard tempCard = m_mtgdActiveDeck.getCard(cardId);
				TextView parentPosView = (TextView) holderView.findViewById(R.id.deck_group_card_parent_pos);
				int parentPos = Integer.parseInt(parentPosView.getText().toString());
				String pileID = cardIdView.getText().toString().substring(0, 1);
				System.out.println("Removing Card 0 ...");
				handleMinusOne(holderView, tempCard, pileID, parentPos);
				System.out.println("ID: " + pileID + " " + tempCard);
			}
			else if (item.getItemId() == R.id.choice_commander_nothing) {
				this.closeContextMenu();
			}
			// The copy and nothing items reach this and return the superclass result.
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Adds x copies of the card to the deck ("D") or sideboard pile on a
	 * background thread, saves it and updates the list and the total.
	 * @param x the number of copies to add.
	 * @param holderView
	 * @param tempCard
	 * @param pileID
	 * @param parentPos
	 */
	private void handlePlusX(final int x, final View holderView, final MTGCard tempCard, final String pileID,
								final int parentPos) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// "D" edits the main deck; any other pile letter edits the sideboard.
				if (pileID.equals("D")) {
					// Count before the add, used to change the total by the real difference: 2
					// before and 3 after adds 1 to m_totalCardCount.
					int amountBefore = m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard);
					// A false result is taken to mean the copy limit was reached.
					boolean result = m_mtgdActiveDeck.addCopiesToDeck(tempCard, x);
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						try {
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							// false marks a main deck card in the database row.
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);
							db.close();
							DeckExpandableListAdapter adapter = (DeckExpandableListAdapter) cardList
									.getExpandableListAdapter();
							Map<MTGCard, Integer> cardMap = adapter.getGroupCards(parentPos);
							if (cardMap != null) {
								// The group map is changed on the UI thread so that the list does
								// not read it during the change.
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
									}
								});
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Uses the difference from the count before instead of x, in case
								// the deck holds fewer than x more.
								m_totalCardCount = m_totalCardCount + (m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard) - amountBefore);
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								ViewFuncHelper.getInstance()
										.displayTextToast(DetailedDeckViewActivity.this,
												"Cannot add more cards, max card limit met.");
							}
						});
					}
				}
				else {
					// Sideboard copies are not part of the main deck total, so the text below
					// rewrites the same value.
					int amountBefore = m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard);
					boolean result = m_mtgdActiveDeck.addCopiesToSideboard(tempCard, x);
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
						// true marks a sideboard card in the database row.
						db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, true);
						db.close();
						DeckExpandableListAdapter adapter = (DeckExpandableListAdapter) cardList
								.getExpandableListAdapter();
						Map<MTGCard, Integer> cardMap = adapter.getGroupCards(parentPos);
						if (cardMap != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard));
								}
							});
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
				}
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		});
		t.start();
	}
	
	/*
	 * Adds one copy of the card to the deck ("D") or sideboard pile on a
	 * background thread, saves it and updates the list and the total.
	 */
	private void handlePlusOne(final View holderView, final MTGCard tempCard, final String pileID,
			final int parentPos) {

		// Same flow as handlePlusX with a step of one, except that the group map is written on
		// this worker thread and the total is raised by exactly one.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (pileID.equals("D")) {
					boolean result = m_mtgdActiveDeck.addCopiesToDeck(tempCard, 1);
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						try {
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);
							db.close();
							DeckExpandableListAdapter adapter = (DeckExpandableListAdapter) cardList
									.getExpandableListAdapter();
							Map<MTGCard, Integer> cardMap = adapter.getGroupCards(parentPos);
							if (cardMap != null) {
								cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Adds one without reading the deck count again.
								m_totalCardCount++;
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								ViewFuncHelper.getInstance()
										.displayTextToast(DetailedDeckViewActivity.this,
												"Cannot add more cards, max card limit met.");
							}
						});
					}
				}
				else {
					boolean result = m_mtgdActiveDeck.addCopiesToSideboard(tempCard, 1);
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
						db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, true);
						db.close();
						DeckExpandableListAdapter adapter = (DeckExpandableListAdapter) cardList
								.getExpandableListAdapter();
						Map<MTGCard, Integer> cardMap = adapter.getGroupCards(parentPos);
						if (cardMap != null) {
							cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard));
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Raises the main total even for a sideboard card.
								m_totalCardCount++;
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
				}
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Removes one copy of the selected card from the deck ("D") or sideboard
	 * pile on a background thread, saves it and updates the list and the total.
	 * 
	 * @param holderView
	 * @param tempCard
	 * @param pileID
	 * @param parentPos
	 */
	private void handleMinusOne(final View holderView, final MTGCard tempCard, final String pileID,
			final int parentPos) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				if (pileID.equals("D")) {
					// The new count is the current count less one; at 1 it becomes 0 and the row
					// is removed below.
					int cardCount = m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard);
					cardCount--;
					// The deck decides whether the new amount is accepted; a false result leaves
					// the view untouched.
					boolean result = m_mtgdActiveDeck.setDeckCardAmount(tempCard, cardCount);
					System.out.println("result: " + result);
					System.out.println("Amount Left: " + m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						try {
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							// Writes the card's new amount to the database, then changes the
							// adapter on this worker thread; the UI post below redraws it.
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);
							db.close();
							// A count of 0 or less drops the card from the group; otherwise only
							// its number changes.
							if (cardCount <= 0) {
								((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
										.removeCardFromGroup(parentPos, tempCard);
							}
							else {
								((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
										.updateCardAmount(parentPos, tempCard,
												m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Lowers the main total by one to match the removed copy.
								m_totalCardCount--;
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
										.notifyDataSetChanged();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {

							}
						});
					}
				}
				else {
					// Same steps for the sideboard, where the main deck total is only redrawn.
					int cardCount = m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard);
					cardCount--;
					boolean result = m_mtgdActiveDeck.setSideBoardCardAmount(tempCard, cardCount);
					if (result) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
						db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, true);
						db.close();
						if (cardCount <= 0) {
							((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
									.removeCardFromGroup(parentPos, tempCard);
						}
						else {
							((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
									.updateCardAmount(parentPos, tempCard,
											m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard));
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_totalCardCountView.setText("Main Deck Total: "
										+ m_totalCardCount);
								((DeckExpandableListAdapter) cardList.getExpandableListAdapter())
										.notifyDataSetChanged();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
				}
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Saves the active deck's information to the database.
	 */
	private void updateDeckInformation() {
		// Runs on the calling thread, which for the commander items is the UI thread.
		MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		db.updateDeckInformation(m_mtgdActiveDeck);
		db.close();
	}

	/**
	 * Runnable that is used to update the collection from deck view activity.
	 * 
	 */
	private static final class UpdateCollectionFromDeckRunnable implements Runnable {

		/**
		 * Held weakly so that the thread does not keep a closed activity in memory; run does
		 * nothing once it is gone.
		 */
		private WeakReference<DetailedDeckViewActivity> mDeckView;

		/**
		 * Constructor.
		 * 
		 * @param deckView
		 *            the deck view whose deck is added to the collection
		 */
		public UpdateCollectionFromDeckRunnable(DetailedDeckViewActivity deckView) {
			mDeckView = new WeakReference<DetailedDeckViewActivity>(deckView);
		}

		@Override
		public void run() {
			final DetailedDeckViewActivity deckView = mDeckView.get();
			if (deckView != null) {
				if (deckView.m_mtgdActiveDeck != null) {
					deckView.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ProgressDialogFragment.startProgress(
									deckView.m_progressCollectionUpdateFrag,
									deckView.getSupportFragmentManager());
						}
					});
					MTGDatabaseHelper helper = new MTGDatabaseHelper(deckView);
					Map<MTGCard, Integer> deckMap = deckView.m_mtgdActiveDeck.getDeck();
					// One probe entry is reused for the set lookups; only its set name changes for
					// each card.
					MTGCollectionSetEntry tempSetEntry = new MTGCollectionSetEntry("col1", "", 0, 0);
					// Only main deck cards are added; the sideboard is left out.
					for (MTGCard card : deckMap.keySet()) {
						tempSetEntry.setSetName(card.getCardSetName());
						MTGCollectionSetEntry foundSetEntry = helper.hasSetEntry(tempSetEntry);
						MTGCollectionCardEntry tempCardEntry = helper.getCollectionCardEntry(card.getMultiverseID());
						// A card not yet in the collection starts as a new entry with zero normal
						// and foil copies.
						if (tempCardEntry == null) {
							tempCardEntry = new MTGCollectionCardEntry("col1", card.getMultiverseID(),
									card.getCardName(), card.getCardSetName(), card.getCardRarity(), 0, 0);
							tempCardEntry.setCardCollectorNumber("" + card.getCardNumber());
						}
						// True only if the card had no copies of either kind before this add,
						// which makes it new to the collection.
						boolean increase = tempCardEntry.getCardQty() == 0 && tempCardEntry.getCardFoilQty() == 0;
						// The deck's copies are added to the normal count: 2 owned plus 4 in the
						// deck gives 6. The foil count stays the same.
						int qty = tempCardEntry.getCardQty() + deckMap.get(card);
						int qtyFoil = tempCardEntry.getCardFoilQty();
						tempCardEntry.setCardQty(qty);
						tempCardEntry.setCardFoilQty(qtyFoil);
						helper.upsertCollectionCardEntry(tempCardEntry);
						// A card new to the collection adds one to its set's entry, if that set
						// exists in the collection.
						if (increase && foundSetEntry != null) {
							foundSetEntry.setExpectedCurrentQty(foundSetEntry.getCurrentQty() + 1);
							helper.upsertCollectionSetEntry(foundSetEntry);
						}
					}
					// Closed before the stop post, after the last write of the loop.
					helper.close();

					deckView.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ProgressDialogFragment.stopProgress(deckView.m_progressCollectionUpdateFrag);
						}
					});
				}
			}
		}
	}
}
