package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import gdg.mtg.mtgdoctor.cloud.google.drive.save.SaveDeckActivity;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionLoadManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.mtgo.MTGODeckFileManager;
import gdg.mtg.mtgdoctor.mtgo.MTGOFileOverwriteActivity;
import gdg.mtg.mtgdoctor.nfc.NfcDeckTransfer;
import gdg.mtg.mtgdoctor.search.CardSearchFragmentActivity;
import gdg.mtg.mtgdoctor.share.clipboard.TaskDeckToClipboard;
import gdg.mtg.mtgdoctor.share.facebook.TaskDeckToBitmap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.adapters.DeckExpandableListAdapter;
import mtg.pwc.utils.comparators.cards.AtoZCardNameComparisonStrategy;
import mtg.pwc.utils.comparators.cards.CmcDecreasingOrderComparisonStrategy;
import mtg.pwc.utils.comparators.cards.CmcIncreasingOrderComparisonStrategy;
import mtg.pwc.utils.comparators.cards.ManagerCardComparison;
import mtg.pwc.utils.comparators.cards.ZtoACardNameComparisonStrategy;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.OnLoadMTGDeckDBListener;
import mtg.pwc.utils.filedialog.FileDialogActivity;
import mtg.pwc.utils.fragments.ProgressDialogFragment;
import mtg.pwc.utils.printers.IDeckPrettyPrinter;
import mtg.pwc.utils.printers.StringDeckPrinter;

/**
 * This class displays an expandable list view with a grouping of
 * card categories and cards inside each category. 
 *
 */
public class DetailedDeckViewActivity extends FragmentActivity implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, View.OnClickListener, ExpandableListView.OnChildClickListener, View.OnLongClickListener, OnLoadMTGDeckDBListener, TaskDeckToBitmap.DeckToImageListener, TaskDeckToClipboard.DeckToClipboardListener {
	
	/**
	 * This is the sideboard's group index in a normal deck. A commander deck uses
	 * SIDEBOARD_INDEX_COMMANDER instead, and onChildClick relies on both values.
	 */
	public static final int SIDEBOARD_INDEX = 8;
	public static final int SIDEBOARD_INDEX_COMMANDER = 9;
	public static final String MENU_SAVE_DECK = "SAVE_DECK";
	public static final String MENU_SORT_DECK = "SORT_DECK";
	
	/**
	 * This must differ from FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE.ordinal().
	 * onActivityResult tests the save code first, so a clash would send the overwrite answer down
	 * the save branch.
	 */
	private static int OVERWRITE_CONFIRM = 10;
	
	public static final String DECK_NAME = "DECK_NAME";
	public static final String DECK_DESC = "DECK_DESC";

	//The current active deck
	MTGDeck m_mtgdActiveDeck;
	ProgressDialogFragment m_progressDialog;
	TextView m_progressText;
	//Holds the expandable list view
	ExpandableListView cardList;
	//The expandalbe list view adapter that handles
	//the data for the child and header views inside the
	//expandable list view
	DeckExpandableListAdapter adapter;
	/**
	 * The handler is created in onCreate on the main thread, so posted work runs on the UI thread.
	 * The worker threads in this class make every view change through it.
	 */
	Handler uiHandler;
	View viewPlaceHolder;
	//Keeps track of the last expanded group
	private int m_nLastExpandedGroup = -1;
	//Let's us know if the deck has been successfully loaded
	private boolean isDeckLoaded = false;
	private String m_sDeckName;	
	private String m_sCurrSaveDest;
	private int m_ItemPosition;
	private int m_ListPosition;
	
	Parcelable m_cardListState;
	
	int m_lastScrollPosition = -1;
	
	FragmentManager fragMan;
	private ShareDialog mFacebookShareDialog;
	
	ProgressDialogFragment mDeckShareProgress;
	private ProgressDialogFragment m_progressCollectionUpdateFrag;
	
	private int m_totalCardCount;
	
	TextView m_totalCardCountView;
	
	/**
	 * Method to load deck from the database. The method runs asynchronously on another thread. 
	 * When the load is complete, the main thread is notified and a uiHandler is used to update
	 * the view to indicate to  the user that the load operations are complete.
	 */
	private void loadDeckFromDB(){
		// Controls stay disabled while loading, so diagnosis, card search and save cannot act on a
		// deck that is still being read.
		isDeckLoaded = false;
		enableDeckControls(false);
		
		/*
		 * Start a thread to handle the loading
		 * on another thread.
		 */
		new Thread(new Runnable() { 
			@Override
			public void run() {
				//Show progress view to indicate to the user the deck is loading
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showView(findViewById(R.id.detailed_deck_progress_layout), true);
						showView(findViewById(R.id.detailed_deck_card_list), false);
					}
				});
				//Load the deck from the mtg doctor database.
				MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
				// The listener receives per-card progress through onLoadCard, which posts the
				// progress text to the UI thread.
				db.setOnLoadDeckListner(DetailedDeckViewActivity.this);
				
				m_mtgdActiveDeck = db.loadDeck(m_sDeckName);
				
				db.close();
				
				// setActiveDeck must run before loadDeckInformation, which builds the adapter from
				// the manager's active deck. When loadDeck returns null, the manager keeps
				// whatever deck it held before.
				if(m_mtgdActiveDeck != null)
				{
					/*
					 * Set the active deck
					 */
					setActiveDeck(m_mtgdActiveDeck);		
					
					if(m_mtgdActiveDeck != null && m_mtgdActiveDeck.IsCommanderDeck())
					{
						
					}
				}
				
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						//Stop the progress view to indicate to the user
						//that the loading of the deck has finished.
						showView(findViewById(R.id.detailed_deck_progress_layout), false);	
						showView(findViewById(R.id.detailed_deck_card_list), true);
						// This is set on the UI thread. When there is no active deck,
						// loadDeckInformation checks it to decide whether to leave the progress
						// view up.
						isDeckLoaded = true;
						
						//If the last expanded group was tracked, ensure
						//that it's expanded to keep this consistent with the user's viewpoint
						if(m_nLastExpandedGroup >= 0){
							cardList.expandGroup(m_nLastExpandedGroup);
						}
						// Context menus on list items become available only after loading has
						// finished.
						registerForContextMenu(cardList);
					}
				});	
				
				//Make sure controls are re-enabled for the user to interact with
				//the deck controls.
				enableDeckControls(true);			
				//Load the deck information 
				loadDeckInformation();
			}
		}).start();
		
		if(m_mtgdActiveDeck != null)
		{
			
		}
	}
	
	/**
	 * Method to set the currently active deck that will be used with
	 * other activities.
	 * @param mtgd - The deck to set as the active deck.
	 */
	public void setActiveDeck(MTGDeck mtgd){
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		if(deckMan != null){
			deckMan.setActiveDeck(mtgd);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailed_deck_view);		
		// -1 means no saved list position. The restore step in loadDeckInformation runs only when
		// both values are zero or more.
		m_ListPosition = -1;
		m_ItemPosition = -1;
		//Progress view to let the user know the deck is loading.
		m_progressDialog = ProgressDialogFragment.newInstance("");
		fragMan = getSupportFragmentManager();
		//A new ui handler in this thread
		uiHandler = new Handler();
		
		//Let the user know when the deck collection merge is happening
		m_progressCollectionUpdateFrag = ProgressDialogFragment.newInstance(R.string.prgress_update_coll_deck);
		//Retrieve the expandable list view 
		cardList = (ExpandableListView)findViewById(R.id.detailed_deck_card_list);		 
		cardList.setOnGroupExpandListener(this);
		cardList.setOnGroupCollapseListener(this);		
		cardList.setOnChildClickListener(this);
		//Loading progress text
		m_progressText = (TextView)findViewById(R.id.progress_text);
		m_progressText.setText("");
		//Deck diagnosis button
		View diagnosisBtn = findViewById(R.id.detailed_deck_diagnose_button);		
		diagnosisBtn.setOnClickListener(this);
		//Add card button
		View addCardButton = findViewById(R.id.detailed_deck_add_card_button);
		addCardButton.setOnClickListener(this);
		//Save deck to storage button
		View saveDeckButton = findViewById(R.id.mtgo_deck_save_button);
		saveDeckButton.setOnClickListener(this);
		saveDeckButton.setOnLongClickListener(this);
		registerForContextMenu(saveDeckButton);
		
		/*
		 * Check if wifi or data network is available.
		 */
		ConnectionCheckerManager connManager = ConnectionCheckerManager.getInstance();		
		//Check if data or wifi is enabled
		boolean bConnStatus = connManager.checkConnectionActive(this);		
		/*
		 * The add card button stays enabled whether or not
		 * a connection is available.
		 */
		if(!bConnStatus){
			addCardButton.setEnabled(true);
		}
		else{
			addCardButton.setEnabled(true);
		}
		
		//Get the deck name of the selected deck
		Intent temp = this.getIntent();
		// The activity must be started with extras holding DECK_NAME and DECK_DESC, as
		// openSpecificDeck does. Without extras, getExtras() returns null and this line throws.
		String deckNameText = temp.getExtras().getString(DECK_NAME);		
		m_sDeckName = deckNameText;
		//Set the deck name text
		TextView deckName = (TextView)findViewById(R.id.detailed_deck_name);
		deckName.setText(deckNameText);
		//Get deck extra (description)
		String deckDescText = temp.getExtras().getString(DECK_DESC);
		//Place the deck desc extra to the text view
		TextView deckDesc = (TextView)findViewById(R.id.detailed_deck_desc);
		deckDesc.setText(deckDescText);
		//show initial loading screen
		findViewById(R.id.detailed_deck_progress_layout).setVisibility(View.VISIBLE);
		m_totalCardCountView = (TextView)findViewById(R.id.deck_total_cards);
		
		loadDeckFromDB();
		// If the load thread has not yet set m_mtgdActiveDeck, this call does nothing. The total
		// is set again once the adapter is built and again in onResume.
		displayCardTotal();		
	}
	
	/**
	 * The name selects the deck loaded from the database; the description is only displayed.
	 */
	public static void openSpecificDeck(String deckName, String deckDescription, Activity caller){
		Intent i = new Intent(caller, DetailedDeckViewActivity.class);
		i.putExtra(DECK_NAME, deckName);
		i.putExtra(DECK_DESC, deckDescription);
		caller.startActivity(i);
	}
	
	/**
	 * Method to end and disable deck interface. This allows us to disable all deck
	 * controls from the user and re-enable it later if in a thread.
	 * @param enable
	 */
	private void enableDeckControls(final boolean enable){
		//Disable deck diagnosis button
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				View diagnosisBtn = findViewById(R.id.detailed_deck_diagnose_button);			
				diagnosisBtn.setEnabled(enable);
				//Disable add card button
				View addCardButton = findViewById(R.id.detailed_deck_add_card_button);
				addCardButton.setEnabled(enable);	
				//Disable deck save button
				View saveDeckButton = findViewById(R.id.mtgo_deck_save_button);
				saveDeckButton.setEnabled(enable);
			}
		});		
	}
	
	/**
	 * Method to populate the expandable list view with the deck information
	 * on a separate thread.
	 */
	private void loadDeckInformation(){
		new Thread(new Runnable(){
			public void run(){
				showView(findViewById(R.id.detailed_deck_progress_layout), true);
				showView(findViewById(R.id.detailed_deck_card_list), false);
				//Retrieve the active deck
				MTGDeckManager deckMan = MTGDeckManager.getInstance();
				MTGDeck mtgd = deckMan.getActiveDeck();			
				if(mtgd != null){
					//Construct the expandable list adapter given the deck
					adapter = new DeckExpandableListAdapter(DetailedDeckViewActivity.this, mtgd);
					//Update the list view on the ui thread since views cannot
					//be updated in anyother thread
					uiHandler.post(new Runnable(){
						public void run(){
							/*
							 * Update the cards retrieved from the datbabase
							 * and refresh to update the listview with the
							 * new data.
							 */
							adapter.refreshCards();
							cardList.setAdapter(adapter);
							showView(findViewById(R.id.detailed_deck_progress_layout), false);
							showView(findViewById(R.id.detailed_deck_card_list), true);
							/*
							 * If the last expanded group was
							 * tracked, make sure to expand it to make
							 * this expansion state consitent for the user.
							 */
							if(m_nLastExpandedGroup >= 0){
								cardList.expandGroup(m_nLastExpandedGroup);
							}	
							
							// This refreshes the total from the loaded deck.
							displayCardTotal();
							
							// This runs only when onChildClick has stored both a group and a
							// position.
							if(m_ItemPosition >= 0 && m_ListPosition >= 0){
								cardList.setSelectedChild(m_ListPosition, m_ItemPosition, true);
							}
						}						
					});
				}
				else{
					// With no active deck, the progress view stays up unless loading has already
					// finished.
					if(isDeckLoaded == true){
						showView(findViewById(R.id.detailed_deck_progress_layout), false);	
						showView(findViewById(R.id.detailed_deck_card_list), true);
					}					
				}
			}
		}).start();
	}
	
	/**
	 * This resets the running total from the deck, replacing the increments made by the plus and
	 * minus handlers. With no active deck the label is left unchanged.
	 */
	private void displayCardTotal()
	{
		if(m_mtgdActiveDeck != null)
		{
			m_totalCardCount = m_mtgdActiveDeck.getTotalAmountOfCardsInDeck();
			m_totalCardCountView.setText("Main Deck Total: " + m_mtgdActiveDeck.getTotalAmountOfCardsInDeck());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume(){
		super.onResume();
		/*
		 * If the active deck has 100 cards check if it's a commander deck. if it is tag it
		 * as such or if it's not tag it as such.
		 */
		if(m_mtgdActiveDeck != null && m_mtgdActiveDeck.getTotalAmountOfCardsInDeck() == 100)
		{
			boolean isCommander = m_mtgdActiveDeck.IsCommanderDeck();
		}
		
		// The adapter reloads its cards on every resume, so changes made on other screens, such as
		// the card editor, appear here.
		if(adapter != null)
		{
			adapter.refreshCards();
			adapter.notifyDataSetChanged();
		}
		
		
		uiHandler.post(new Runnable(){
			public void run(){
				displayCardTotal();
			}
		});	
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause(){
		super.onPause();
	}

	/*
	 * Called when a group is expanded (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(int)
	 */
	@Override
	public void onGroupExpand(int groupPosition) {		
		// The adapter must be set before any group can expand. m_nLastExpandedGroup is stored
		// before the collapse loop, so the onGroupCollapse calls the loop triggers for other
		// groups leave it unchanged.
		int size = adapter.getGroupCount();
		/*
		 * Keep track of the last expanded group
		 */
		m_nLastExpandedGroup = groupPosition;
		
		/*
		 * Collapse all other groups so that only one 
		 * group is extended at a time. This is to keep
		 * the interface clean and the contents readable
		 * on smaller screens.
		 */
		for(int i = 0; i < size; i++){
			if(i != groupPosition){
				cardList.collapseGroup(i);
			}
		}
	}

/*
 * Called when a group is collapsed (non-Javadoc)
 * @see android.widget.ExpandableListView.OnGroupCollapseListener#onGroupCollapse(int)
 */
@Override
	public void onGroupCollapse(int groupPosition) {
		/*
		 * If the group being collapsed is the last 
		 * expanded one, reset to -1
		 */
		if(groupPosition == m_nLastExpandedGroup){
			m_nLastExpandedGroup = -1;
		}
	}
	
	/**
	 * Method to collapse this expandable list view.
	 * Simplistic, But it gets the job done.
	 */
	public void collapseAll(){
		// The adapter must be set before this is called. Clearing the remembered group means a
		// later reload expands nothing.
		int size = adapter.getGroupCount();
		for(int i = 0; i < size; i++){
			cardList.collapseGroup(i);
		}
		m_nLastExpandedGroup = -1;
	}

	@Override
	public void onClick(View v) {		
		if(v.getId() == R.id.detailed_deck_diagnose_button){
			//Launch the deck diagnosis activity.
			Intent i = new Intent(this, DeckDiagnosisActivity.class);
			this.startActivity(i);
		}
		
		if(v.getId() == R.id.detailed_deck_add_card_button){
			/*
			 * Check if there is a connection available if not
			 * inform the user about having to connect the wifi
			 * or data to use the card search functionality.
			 */
			ConnectionCheckerManager connManager = ConnectionCheckerManager.getInstance();
			boolean bConnStatus = connManager.checkConnectionActive(this);
			
			/*
			 * If there is no connectivity indicate to the user
			 */
			if(!bConnStatus){
				MTGToastManager toastManager = MTGToastManager.getInstance();
				// The toast only warns. The search or demo screen still opens without a
				// connection.
				toastManager.displayTextToast("Wifi or Data Not Available. Enable Wifi or Data.", this);
			}
			
			/*
			 * If this is the demo vesion, then explain to the user 
			 * the limitations of this version, otherwise do what the
			 * case demands :-).
			 */
			if(DebugManager.getInstance().isDemoVersion() == true){
				Intent i = new Intent(this, DemoMessage.class);
				this.startActivity(i);
			}
			else{
				Intent i = new Intent(this, CardSearchFragmentActivity.class);
				this.startActivity(i);
			}
		}		
		if(v.getId() == R.id.mtgo_deck_save_button){			
			// The tag must be set before openContextMenu, because onCreateContextMenu reads it to
			// choose the menu. A click gives the save tools menu and a long click gives the sort
			// menu.
			v.setTag(MENU_SAVE_DECK);
			this.openContextMenu(v);			
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean bProcessed = false;
		Object child = adapter.getChild(groupPosition, childPosition);
		
		if(child != null){
			m_ListPosition = groupPosition;
			
			// The first visible flat position is stepped back by one unless it is already 0, and
			// it is kept with the group for the restore in loadDeckInformation. A first visible
			// position of 5 stores 4, and 0 stays 0.
			m_ItemPosition = parent.getFirstVisiblePosition();
			
			if(m_ItemPosition != 0)
			{
				m_ItemPosition -= 1;
			}			
			
			m_cardListState = parent.onSaveInstanceState();
			
			MTGCard card = (MTGCard)(child);
			MTGDeckManager.getInstance().setActiveCard(card);		
			// && binds tighter than ||, so this reads as (group 8 and not commander) or (group 9
			// and commander). Every other group opens the editor in main deck mode.
			if(groupPosition == SIDEBOARD_INDEX && m_mtgdActiveDeck.simpleIsCommanderDeck() == false || 
			   (groupPosition == SIDEBOARD_INDEX_COMMANDER && m_mtgdActiveDeck.simpleIsCommanderDeck() == true)){
				DeckEditCardCopiesActivity_v2.openEditCardActivity(DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE.CARD_SIDEBOARD, this);
			}
			else{
				DeckEditCardCopiesActivity_v2.openEditCardActivity(DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE.CARD_DECK, this); 
			}
			bProcessed = true;
		}
		return bProcessed;
	}
	
	/*
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Check if the code matches a saving request file code and if save operation was successful
		if((requestCode == FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE.ordinal())){
			if(resultCode == Activity.RESULT_OK){
				String currLocation = data.getStringExtra("FILE_NAME");
				m_sCurrSaveDest = currLocation;
				File tempFile = new File(currLocation);
				// A directory result does nothing. An existing file asks for confirmation first
				// and keeps the path in m_sCurrSaveDest for the OVERWRITE_CONFIRM branch. A new
				// path is written at once.
				if(tempFile.isDirectory() == false){
					if(tempFile.exists() == true){
						Intent i = new Intent(this, MTGOFileOverwriteActivity.class);
						startActivityForResult(i, OVERWRITE_CONFIRM);
					}
					else{
						/*
						 * If the dest is not a directory nor an existing file then write the deck to file.
						 */
						MTGODeckFileManager deckManager = MTGODeckFileManager.getInstance();
						if(!deckManager.writeDeckToSDCard(m_mtgdActiveDeck, m_sCurrSaveDest))
							MTGToastManager.getInstance().displayTextToast(getString(R.string.mtgo_error_failed_file_save), this);
					}	
				}
			}
			/*
			 * Reset the destination of the location of the file
			 * to be saved if there is a cancel or error
			 */
			else{
				m_sCurrSaveDest = "";
			}
		}
		else if(requestCode == OVERWRITE_CONFIRM){
			if(resultCode == Activity.RESULT_OK){
				/*
				 * If the save operation is ok to the file in question,
				 * save the file to that location.
				 */
				MTGODeckFileManager deckManager = MTGODeckFileManager.getInstance();
				if(!deckManager.writeDeckToSDCard(m_mtgdActiveDeck, m_sCurrSaveDest))
					MTGToastManager.getInstance().displayTextToast(getString(R.string.mtgo_error_failed_file_save), this);
			}
			/*
			 * If the user decides to specify a different destination
			 * for this file (reach this condition through cancelation) 
			 */
			else if(resultCode == Activity.RESULT_CANCELED){
				m_sCurrSaveDest = "";
				FileDialogActivity.openFileDialog(FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE,  this);
			}
		}
	}
	
	/**
	 * 
	 * Manages the process of showing and hiding view and
	 * their loading screens.
	 * @param v -  View to show to the screen and remove a
	 *             loading screen
	 * @param show - Whether to show the view or hide the view
	 * @deprecated Switch to a cleaner interface
	 *              that uses better view management
	 *              such as viewpager or some similar 
	 *              functionality.
	 */
	@Deprecated
	public void showView(final View v, boolean show){
		// Visibility changes are always posted, so showView can be called from worker threads. The
		// change takes effect later, not on return.
		if(show == false){
			uiHandler.post(new Runnable(){
				View viewPlaceHolder = v;
				public void run(){
					viewPlaceHolder.setVisibility(View.GONE);					
				}
			});
		}
		else{
			uiHandler.post(new Runnable(){
				View viewPlaceHolder = v;
				public void run(){
					v.setVisibility(View.VISIBLE);					
				}
			});
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean consumed = true;
		
		if(v.getId() == R.id.mtgo_deck_save_button)
		{
			// The same tag rule applies as in onClick, and this path inflates the sort menu.
			// Returning true consumes the long click so no ordinary click follows it.
			v.setTag(MENU_SORT_DECK);
			this.openContextMenu(v);
		}
		else
		{
			// Any other view gets the deck sent by email and returns false, leaving the long click
			// unconsumed.
			sendEmail(this, new String[] {""}, "MTG Doctor - Deck", "MTG Doctor - Deck", writeDeckToText());
			consumed = false;
		}
		return consumed;
	}
	
	/**
	 * Formats the deck into a standard deck format that is generally adopted. This
	 * allows the consumer to have seamless transition of this deck into MTGO or to
	 * share with others players thereby making this a painless. 
	 * @return A formatted deck represented as a string.
	 */
	public String writeDeckToText(){
		// Both email paths use this text, and it depends only on m_mtgdActiveDeck.
		IDeckPrettyPrinter <StringBuilder> deckPrettyPrinter = new StringDeckPrinter("//");
		StringBuilder strBuild = deckPrettyPrinter.printDeck(m_mtgdActiveDeck);
		return strBuild.toString();
	}
	
	/**
	 * Allows the initiation of sending a deck via email.
	 * @param context
	 * @param recipientList
	 * @param title
	 * @param subject
	 * @param body
	 */
	public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body) {	
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.database.OnLoadMTGDeckDBListener#onLoadCard(boolean, int, int, mtg.pwc.utils.MTGCard)
	 */
	@Override
	public void onLoadCard(final boolean isSideboard, final int currCard, final int maxCard, MTGCard card) {
		uiHandler.post(new Runnable(){
			public void run(){
				if(isSideboard == true){					
					// The text reads, for example, "Loading Deck Card 12 of 60", and sideboard
					// cards report their own running count.
					m_progressText.setText("Loading Sideboard Card " + currCard + " of " + maxCard);
				}
				else{					
					m_progressText.setText("Loading Deck Card " + currCard + " of " + maxCard);
				}
			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		if(v.getId() == R.id.mtgo_deck_save_button)
		{			
			MenuInflater inflater = getMenuInflater();
			
			// Comparing from the constant's side makes a missing tag compare false, so an untagged
			// button inflates nothing.
			if(MENU_SAVE_DECK.equals(v.getTag()) == true)
			{
				inflater.inflate(R.menu.detailed_deck_menu_tools, menu);
			}
			else if(MENU_SORT_DECK.equals(v.getTag()) == true)
			{
				inflater.inflate(R.menu.detailed_deck_menu_sort_deck_tools, menu);
			}
		}
		else
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			boolean isCommander;
			
			// Only rows carrying a deck_group_card_id view get the commander menu. Rows without
			// it, or a call with no menu info, get only what super adds.
			if(info != null && info.targetView != null)
			{
				TextView cardIdView = (TextView) info.targetView.findViewById(R.id.deck_group_card_id);
				
				if(cardIdView != null)
				{
					// The card id view holds a one-letter pile prefix followed by the card id, and
					// substring(1) drops the prefix. For the text "D42" the deck lookup uses "42".
					String cardId = cardIdView.getText().toString().substring(1);
					MTGCard selectedCard = m_mtgdActiveDeck.getCard(cardId);
					
					if(selectedCard != null)
					{
						MenuInflater inflater = getMenuInflater();
						inflater.inflate(R.menu.commander_tool_menu, menu);
						isCommander = m_mtgdActiveDeck.IsCommanderDeck();
						
						// Set and unset are shown only for a commander deck and a candidate card.
						// Exactly one of them is visible, depending on whether this card is
						// already the commander; all other cases hide both.
						if(isCommander == true && selectedCard.isCommanderCandidate() == true)
						{
							if(cardId.equals(m_mtgdActiveDeck.getCommanderId()) == true)
							{
								menu.findItem(R.id.choice_commander_set).setVisible(false);
								menu.findItem(R.id.choice_commander_unset).setVisible(true);
							}
							else
							{
								menu.findItem(R.id.choice_commander_set).setVisible(true);
								menu.findItem(R.id.choice_commander_unset).setVisible(false);
							}
						}
						else
						{
							menu.findItem(R.id.choice_commander_unset).setVisible(false);
							menu.findItem(R.id.choice_commander_set).setVisible(false);
						}
					}
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean consumed = false;
		//If the item tag matches the menu
		if(item.getItemId() == R.id.menu_deck_sd_card){
			FileDialogActivity.openFileDialog(FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE,  this);
			consumed = true;
		}
		else
		{
			if(item.getItemId() == R.id.menu_deck_google_drive){

				// Below API level 9 the Drive save is refused with a toast, and the item is
				// reported unhandled.
				if ((Build.VERSION.SDK_INT < 9) ){
					MTGToastManager.getInstance().displayTextToast(getString(R.string.support_issue_android_2_3), this);
					return false;
				}

				if(DebugManager.getInstance().isDemoVersion())
				{
					Intent j = new Intent(this, DemoMessage.class);
					this.startActivity(j);
				}
				else
				{
					Intent saveDrive = new Intent(this, SaveDeckActivity.class);
					this.startActivity(saveDrive);
				}
			}

			if(item.getItemId() == R.id.menu_deck_email_deck)
			{
				sendEmail(this, new String[] {""}, "MTG Doctor - Deck", "MTG Doctor - Deck", writeDeckToText());
				consumed = true;
			}
			else if(item.getItemId() == R.id.menu_deck_collection_update){
				new Thread(new UpdateCollectionFromDeckRunnable(this)).start();
				consumed = true;
			}
			else
			{
				if(item.getItemId() == R.id.menu_deck_send_nfc){
					/*
					 * This android 4.0 feature. So, don't attempt to run it on devices that
					 * do not have this feature.
					 */
					if(Build.VERSION.SDK_INT < 14){
						MTGToastManager.getInstance().displayTextToast(getString(R.string.support_issue_android_4_0), this);
						return false;
					}
					
					if(DebugManager.getInstance().isDemoVersion() == false)
					{
						NfcDeckTransfer.openNfcTransferActivity(m_mtgdActiveDeck, this);
						return true;
					}
					else
					{
						Intent j = new Intent(this, DemoMessage.class);
						this.startActivity(j);
					}
				}
				
				if(item.getItemId() == R.id.menu_deck_send_facebook){
					
					if(DebugManager.getInstance().isDemoVersion() == true){
						Intent j = new Intent(this, DemoMessage.class);
						this.startActivity(j);
					}
					else{
						shareDeckOnFacebook();
					}
					
					consumed = true;
				}
				else if(item.getItemId() == R.id.menu_deck_sort_a_z){
					// The comparison strategy lives in a shared singleton, so it must be set
					// before rebuildDeckMap reorders the deck. It stays in effect for later users
					// of ManagerCardComparison, and notifyDataSetChanged then redraws in the new
					// order.
					ManagerCardComparison.getInstance().setComparisonStrategy(new AtoZCardNameComparisonStrategy());
					m_mtgdActiveDeck.rebuildDeckMap();
					adapter.notifyDataSetChanged();
					consumed = true;
				}
				else if(item.getItemId() == R.id.menu_deck_sort_z_a){
					ManagerCardComparison.getInstance().setComparisonStrategy(new ZtoACardNameComparisonStrategy());
					m_mtgdActiveDeck.rebuildDeckMap();
					adapter.notifyDataSetChanged();
					consumed = true;
				}
				else if(item.getItemId() == R.id.menu_deck_sort_cmc_asc){
					ManagerCardComparison.getInstance().setComparisonStrategy(new CmcIncreasingOrderComparisonStrategy());
					m_mtgdActiveDeck.rebuildDeckMap();
					adapter.notifyDataSetChanged();
					consumed = true;
				}
				else if(item.getItemId() == R.id.menu_deck_sort_cmc_desc){
					ManagerCardComparison.getInstance().setComparisonStrategy(new CmcDecreasingOrderComparisonStrategy());
					m_mtgdActiveDeck.rebuildDeckMap();
					adapter.notifyDataSetChanged();
					consumed = true;
				}
				else
				{
					// The clipboard item leaves consumed false and continues into the else branch
					// below. There none of the commander ids match, and
					// super.onContextItemSelected decides the result.
					if(item.getItemId() == R.id.menu_deck_clipboard){
						TaskDeckToClipboard clipboard = new TaskDeckToClipboard(m_mtgdActiveDeck, this);
						clipboard.execute();
					}
					if(item.getItemId() == R.id.menu_deck_do_nothing){
						consumed = true;
					}
					else
					{
						ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
						
						if(item.getItemId() == R.id.choice_commander_set)
						{
							TextView cardIdView = (TextView) info.targetView.findViewById(R.id.deck_group_card_id);
							String cardId = cardIdView.getText().toString().substring(1);
							m_mtgdActiveDeck.setCommanderId(cardId);
							adapter.refreshCards();
							adapter.notifyDataSetChanged();
							// This persists the new commander choice right away, on the UI thread.
							updateDeckInformation();
							consumed = true;
						}
						else if(item.getItemId() == R.id.choice_commander_unset)
						{
							m_mtgdActiveDeck.setCommanderId("");
							adapter.refreshCards();
							adapter.notifyDataSetChanged();
							updateDeckInformation();
							consumed = true;
						}
						else
						{
							if(item.getItemId() == R.id.choice_commander_plus_one)
							{
								View holderView = info.targetView;
								TextView cardIdView = (TextView) holderView.findViewById(R.id.deck_group_card_id);
								String cardId = cardIdView.getText().toString().substring(1);
								MTGCard tempCard = m_mtgdActiveDeck.getCard(cardId);
								TextView parentPosView = (TextView) holderView.findViewById(R.id.deck_group_card_parent_pos);
								// The parent position comes from a hidden text view and must hold
								// a plain integer. Any other text makes parseInt throw
								// NumberFormatException on the UI thread.
								int parentPos = Integer.parseInt(parentPosView.getText().toString());
								// The first character picks the pile. "D" sends the change to the
								// main deck and any other letter sends it to the sideboard. For
								// "D42", pileID is "D" and cardId is "42".
								String pileID = cardIdView.getText().toString().substring(0, 1);
								
								handlePlusX(1, holderView, tempCard, pileID, parentPos);
							}
							else if(item.getItemId() == R.id.choice_commander_minus_one)
							{
								View holderView = info.targetView;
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
							else if(item.getItemId() == R.id.choice_commander_nothing)
							{
								this.closeContextMenu();
							}
							// Every remaining item reaches this line, including the commander plus
							// and minus handled just above, so their return value comes from the
							// superclass.
							consumed = super.onContextItemSelected(item);
						}
					}
				}
			}
		}
		
		return consumed;
	}
	
	
	/**
	 * Adds x copies on a worker thread; views are changed only through uiHandler. Only main deck
	 * changes move the total label, while sideboard changes only redraw the list.
	 */
	private void handlePlusX(final int x, final View holderView, final MTGCard tempCard, final String pileID, final int parentPos){
		final DetailedDeckViewActivity deckView = this;
		new Thread(new Runnable(){
			@Override
			public void run(){
				if(pileID.equals("D") == true)
				{		
					// This is captured before the add so the total moves by the copies actually
					// added rather than by x. If a card had 2 copies and now has 3, the total
					// grows by 1.
					final int amountBefore = m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard);
					boolean result = m_mtgdActiveDeck.addCopiesToDeck(tempCard, x);
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						
						//Update the card in the database
						/*
						 * Handle the database modification on this thread so it happens instantaneously
						 * from the user's point of view
						 */
						
						try{
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);

							db.close();
							
							ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
							DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
							
							// The new copy count is written into the adapter's map for this group
							// on the UI thread, so the redraw after invalidateViews shows it
							// without rebuilding the adapter.
							final Map<MTGCard, Integer> cardMap = deckAdapter.getGroupCards(parentPos);
							
							if(cardMap != null){
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
									}
								});
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}	
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// This is read on the UI thread after the worker has updated the
								// deck. For example, with a total of 60, amountBefore 2 and now 3
								// copies, the label shows 61.
								m_totalCardCount = m_totalCardCount + (m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard) - amountBefore);
								m_totalCardCountView.setText("Main Deck Total: " + m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else
					{
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								//Notify the user that they can't add any more cards to the deck
								ViewFuncHelper.getInstance().displayTextToast(deckView, "Cannot add more cards, max card limit met.");
							}
						});
					}
				}
				else
				{
					final int newCount = m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard);
					boolean result = m_mtgdActiveDeck.addCopiesToSideboard(tempCard, x);
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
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
						
						ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
						DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
						
						final Map<MTGCard, Integer> cardMap = deckAdapter.getGroupCards(parentPos);
						
						if(cardMap != null){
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
		}).start();
	}
	
	private void handlePlusOne(final View holderView, final MTGCard tempCard, final String pileID, final int parentPos){
		
		new Thread(new Runnable(){
			@Override
			public void run(){
				if(pileID.equals("D") == true)
				{
					boolean result = m_mtgdActiveDeck.addCopiesToDeck(tempCard, 1);
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						
						/*
						 * Handle the database modification on this thread so it happens instantaneously
						 * from the user's point of view
						 */
						
						try{
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);

							db.close();
							
							ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
							DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
							
							final Map<MTGCard, Integer> cardMap = deckAdapter.getGroupCards(parentPos);
							
							if(cardMap != null){
								cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}	
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_totalCardCount++;
								m_totalCardCountView.setText("Main Deck Total: " + m_totalCardCount);
								cardList.invalidateViews();
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else
					{
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								//Notify the user that they can't add any more cards to the deck
								ViewFuncHelper.getInstance().displayTextToast(DetailedDeckViewActivity.this, "Cannot add more cards, max card limit met.");
							}
						});
					}
				}
				else
				{
					boolean result = m_mtgdActiveDeck.addCopiesToSideboard(tempCard, 1);
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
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
						
						ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
						DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
						
						final Map<MTGCard, Integer> cardMap = deckAdapter.getGroupCards(parentPos);
						
						if(cardMap != null){
							cardMap.put(tempCard, m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard));
						}
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_totalCardCount++;
								m_totalCardCountView.setText("Main Deck Total: " + m_totalCardCount);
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
		}).start();
		
	}

	/*
	 * Removes one copy of the card from the deck or sideboard, updating the
	 * database and the list view.
	 */
	private void handleMinusOne(final View holderView, final MTGCard tempCard, final String pileID, final int parentPos){
		
		new Thread(new Runnable(){
			@Override
			public void run(){
				if(pileID.equals("D") == true)
				{
					// There is no floor here; setDeckCardAmount decides whether the lowered amount
					// is accepted. A card with 1 copy drops to 0 and is removed from its group
					// below.
					int cardCount = m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard);
					cardCount--;
					boolean result = m_mtgdActiveDeck.setDeckCardAmount(tempCard, cardCount);
					System.out.println("result: " + result);
					
					System.out.println("Amount Left: " + m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								m_progressDialog = ProgressDialogFragment.newInstance("Updating Deck...");
								ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
							}
						});
						
						try{
							MTGDatabaseHelper db = new MTGDatabaseHelper(DetailedDeckViewActivity.this);
							
							db.upsertCardInDeck(m_mtgdActiveDeck, tempCard, false);

							db.close();
							
							// A count of zero or less removes the card from its adapter group;
							// otherwise only its amount changes. For example, 3 copies become 2
							// and the row shows 2.
							if(cardCount <= 0)
							{
								/*
								 * Update group and map in appropriate group and remove relevent card
								 */
								ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
								DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
								deckAdapter.removeCardFromGroup(parentPos, tempCard);
							}
							else
							{
								ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
								DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
								deckAdapter.updateCardAmount(parentPos, tempCard, m_mtgdActiveDeck.getCopiesForCardInDeck(tempCard));
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}	
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								
								// Only the main deck branch lowers the total. The sideboard branch
								// below leaves it alone.
								m_totalCardCount--;
								m_totalCardCountView.setText("Main Deck Total: " + m_totalCardCount);
								ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
								DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
								deckAdapter.notifyDataSetChanged();
								
								ProgressDialogFragment.stopProgress(m_progressDialog);
							}
						});
					}
					else
					{
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
				else
				{
					// The sideboard follows the same rule: 1 copy becomes 0 and the row is
					// removed.
					int cardCount = m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard);
					cardCount--;
					boolean result = m_mtgdActiveDeck.setSideBoardCardAmount(tempCard, cardCount);
					
					if(result == true)
					{
						/*
						 * The operation is in asynchronous mode, show the changes in the ui
						 */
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
						
						if(cardCount <= 0)
						{
							/*
							 * Update group and map in appropriate group and remove relevent card
							 */
							ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
							DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
							deckAdapter.removeCardFromGroup(parentPos, tempCard);
						}
						else
						{
							ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
							DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
							deckAdapter.updateCardAmount(parentPos, tempCard, m_mtgdActiveDeck.getCopiesForCardInSideboard(tempCard));
						}
						
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								ExpandableListAdapter expAdapter = cardList.getExpandableListAdapter();
								DeckExpandableListAdapter deckAdapter = (DeckExpandableListAdapter)expAdapter;
								deckAdapter.notifyDataSetChanged();
								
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
		}).start();
		
	}	
	
	/**
	 * Stores the current deck information in the database.
	 */
	@SuppressWarnings("deprecation")
	private void updateDeckInformation()
	{
		MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		db.updateDeckInformation(m_mtgdActiveDeck);
		db.close();
	}
	
	/**
	 * This method shares the deck on facebook after the image is generated from
	 * the deck.
	 */
	@SuppressWarnings("deprecation")
	private void shareDeckOnFacebook(){
		if(m_mtgdActiveDeck != null)
		{
			// Below API level 14 Facebook sharing is refused with a toast before any image is
			// generated.
			if ((Build.VERSION.SDK_INT < 14) ){
				MTGToastManager.getInstance().displayTextToast(getString(R.string.support_issue_android_4_0_3), this);
				return;
			}
			
			final TaskDeckToBitmap deckToBitmap = new TaskDeckToBitmap(m_mtgdActiveDeck, this);
			deckToBitmap.execute();
		}
	}

	@Override
	public void onGenerationStart(MTGDeck deck) {
		Log.d("FB_DECK", "Starting Image Generation");
		// m_progressDialog is shared by the share, clipboard and card count progress. Each start
		// replaces the field, and each stop closes whichever dialog it holds at that moment.
		m_progressDialog = ProgressDialogFragment.newInstance(getString(R.string.facebook_deck_loading_progress));
		ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
	}

	@Override
	public void onSuccess(MTGDeck deck, Bitmap generatedBitmap) {
		ProgressDialogFragment.stopProgress(m_progressDialog);
		Log.d("FB_DECK", "Image Generation - Success");
		mFacebookShareDialog = new ShareDialog(this);
		
		// When no share dialog can show photos, the user is told the app is required and nothing
		// is posted.
		if(ShareDialog.canShow(SharePhotoContent.class)){
		 SharePhoto photo = new SharePhoto.Builder()
         .setBitmap(generatedBitmap)
         .build();
	 SharePhotoContent content = new SharePhotoContent.Builder()
	                             .addPhoto(photo)
	                             .build();
	 mFacebookShareDialog.show(content);      
		generatedBitmap.recycle();
		}
		else{
			Log.d("FB_DECK", "Image Generation - Cannot Share Photos");
			MTGToastManager.getInstance().displayTextToast(getString(R.string.facebook_app_required), this);
		}
	}

	@Override
	public void onCanceled(MTGDeck deck) {
		Log.d("FB_DECK", "Image Generation - Canceled");
		ProgressDialogFragment.stopProgress(m_progressDialog);
	}

	@Override
	public void onFailure(MTGDeck deck, Throwable reason) {
		Log.d("FB_DECK", "Image Generation - Failed", reason);
		ProgressDialogFragment.stopProgress(m_progressDialog);
		MTGToastManager.getInstance().displayTextToast(getString(R.string.facebook_share_failure), this);
	}

	@Override
	public void onClipboardStart(MTGDeck deck)
	{
		m_progressDialog = ProgressDialogFragment.newInstance(getString(R.string.facebook_deck_loading_progress));
		ProgressDialogFragment.startProgress(m_progressDialog, fragMan);
	}
	
	@Override
	public void onClipboardSuccess(MTGDeck deck) 
	{
		ProgressDialogFragment.stopProgress(m_progressDialog);
		MTGToastManager.getInstance().displayTextToast("Deck Copied to Clipboard.", this);
	}

	@Override
	public void onClipboardCanceled(MTGDeck deck) 
	{
		ProgressDialogFragment.stopProgress(m_progressDialog);
	}
	
	/**
	 * Merges the main deck's copy counts into collection "col1", adding them to the regular
	 * quantity. The activity is held weakly, so a running merge does not keep a finished activity
	 * alive.
	 */
	private static final class UpdateCollectionFromDeckRunnable implements Runnable {
		private WeakReference<DetailedDeckViewActivity> mDeckView;
		
		public UpdateCollectionFromDeckRunnable(DetailedDeckViewActivity deckView) {
			mDeckView = new WeakReference<DetailedDeckViewActivity>(deckView);
		}
		
		@Override
		public void run() {
			// A collected activity or a missing deck ends the run before any progress dialog is
			// shown, so nothing needs stopping.
			final DetailedDeckViewActivity deckView = mDeckView.get();
			if (deckView != null) {
				if(deckView.m_mtgdActiveDeck == null){
					return;
				}
			}
			else {
				return;
			}

			deckView.uiHandler.post(new Runnable(){
				@Override
				public void run() {
					ProgressDialogFragment.startProgress(deckView.m_progressCollectionUpdateFrag, deckView.getSupportFragmentManager());
				}
			});
			// The sets' entries exist once the collection is built, so a first add builds it.
			if(!MTGCollectionLoadManager.getInstance().hasCollectionBeenCreated(deckView)){
				MTGCollectionLoadManager.getInstance().loadCollection(deckView.getApplicationContext());
			}
			MTGDatabaseHelper helper = new MTGDatabaseHelper(deckView);

			// Only the map returned by getDeck is merged, and each card is added with its copy
			// count.
			Map<MTGCard, Integer> deckMap = deckView.m_mtgdActiveDeck.getDeck();
			
			/*
			 * Used for single entry queries
			 */
			MTGCollectionSetEntry tempSetEntry = new MTGCollectionSetEntry("col1", "", 0, 0);
			
			for(MTGCard card : deckMap.keySet()){
				boolean wasZero = false;
				tempSetEntry.setSetName(card.getCardSetName());
				
				MTGCollectionSetEntry foundSetEntry = helper.hasSetEntry(tempSetEntry);
				MTGCollectionCardEntry tempCardEntry = helper.getCollectionCardEntry(card.getMultiverseID());
				
				/*
				 * This card does not exist in the collection
				 */
				if(tempCardEntry == null){
					// A card missing from the collection starts with zero regular and zero foil
					// copies. Its collector number is stored as text.
					tempCardEntry = new MTGCollectionCardEntry("col1", card.getMultiverseID(), card.getCardName(), card.getCardSetName(), card.getCardRarity(), 0, 0);
					tempCardEntry.setCardCollectorNumber("" + card.getCardNumber());
				}
				
				/*
				 * Determine whether this card had no copies in the collection yet.
				 */
				if(tempCardEntry.getCardQty() == 0 && tempCardEntry.getCardFoilQty() == 0){
					wasZero = true;
				}
				
				// Deck copies go to the regular quantity and foil stays as it was. For example, 2
				// owned plus 4 in the deck stores 6, with foil unchanged.
				int qty = tempCardEntry.getCardQty() + deckMap.get(card);
				int qtyFoil = tempCardEntry.getCardFoilQty();
				
				tempCardEntry.setCardQty(qty);
				tempCardEntry.setCardFoilQty(qtyFoil);
				
				//Now we have it in collection form
				helper.upsertCollectionCardEntry(tempCardEntry);
				
				/*
				 * When a card that wasn't in the collection is added, then increase
				 * the "actual current count" of the set.
				 */
				if(wasZero == true && foundSetEntry != null){
					// This stores the set's current count plus one, once for each card new to the
					// collection, and only when the set already has an entry. For example, 10
					// becomes 11.
					foundSetEntry.setExpectedCurrentQty(foundSetEntry.getCurrentQty() + 1);
					helper.upsertCollectionSetEntry(foundSetEntry);
				}
			}
			
			helper.close();
			
			deckView.uiHandler.post(new Runnable(){
				@Override
				public void run() {
					ProgressDialogFragment.stopProgress(deckView.m_progressCollectionUpdateFrag);
				}
			});
		}
	}
}
