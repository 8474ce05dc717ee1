/*
 * Android activity that searches a card database by name, type, rules text, mana colours, set and
 * format, and lists the matches. Widget state is read into a SQL filter by getDBSearchString and
 * into a URL-style query string by the other get...SearchString helpers. quickSearchHelper runs
 * each search on a worker thread that waits for the previous one, fills the shared m_searchResults
 * list, and posts every view change through uiHandler. The static m_searchState and
 * m_searchQueryReceived must be set by openSearchWindow before launch; onCreate then switches to a
 * suggested-lands layout, and the back key clears them. Tapped results travel to the detail
 * activity as a multiverse ID stored on the MTGDeckManager singleton.
 */
package gdg.mtg.mtgdoctor.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cardscan.CardCameraFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.adapters.CardTypeCursorAdapter;
import mtg.pwc.utils.adapters.SearchAdvancedListAdapter;
import mtg.pwc.utils.comparators.MTGSearchInfoComparator;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.fragments.MTGCardScannedListener;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * onClick, onItemSelected and onItemClick are shared by several widgets, and each tells them apart
 * by the id of the view or AdapterView passed in.
 */
@Deprecated

public class CardSearchAdvanced extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, MTGCardScannedListener {
	
		private ListView m_SearchResultsListView;
		/**
		 * Set to the application context in onCreate; being static, it is replaced each time a new
		 * instance is created.
		 */
		private static Context context;
		private CardCameraFragment m_cardCamera;
		private ProgressDialogFragment m_progFrag;
		private static final String NO_CARD_FOUND = "No Card(s) Found";
		/**
		 * Query string handed in by openSearchWindow; while it and m_searchState are both
		 * non-null, onCreate and the block spinner run it directly instead of building one from
		 * the input widgets.
		 */
		private static String m_searchQueryReceived;
		/**
		 * Mode chosen by the caller of openSearchWindow; SEARCH_DUAL_LANDS changes which database
		 * query quickSearchHelper uses.
		 */
		public static SEARCH_TYPE m_searchState;
		private Button mSearchBtn;
		private int mProgressStatus = 0;
		private View mProgress;
		private View m_priceLayout;
		private ImageView mCardImageView;
		/**
		 * Created in onCreate on the UI thread, so runnables posted from worker threads run where
		 * views may be touched.
		 */
		private Handler  uiHandler;
		
		MTGLocalDatabaseHelper localHelper;
		InputMethodManager imm;
		
		private ToggleButton m_toggleName, m_toggleType, m_toggleMana;
		private ArrayAdapter manaChoiceAdapter;
		private ArrayAdapter cardSetChoiceAdapter;
		private ArrayAdapter blockSetChoiceAdapter;
		
		private String[] m_cardSetChoices = null;
		private String[] m_blockChoices = null;
		/**
		 * Position in the mana spinner: 0 ("Exactly these colors.") or 1 ("Any of these colors."),
		 * read by manaColorSpecific.
		 */
		private int m_nManaSearchSelectedIndex = 0;
		/**
		 * Spinner index 0 means no set filter; any higher index names an entry of
		 * m_cardSetChoices.
		 */
		private int m_nCardSetSelectedIndex = 0;
		/**
		 * Index 0 means no format filter; any higher index names an entry of m_blockChoices.
		 */
		private int m_nBlockSelectecIndex = 0;
		private String m_sCardSetSelection = "";
		
		/**
		 * Most recently started search thread; the next search joins it before touching the result
		 * list.
		 */
		private Thread m_tSearchThread = null;
		/**
		 * Last online query built by searchStringNotReady; it is also the string passed to the
		 * online card builder.
		 */
		private String m_sLastSearchString = "";
		
		private Toast m_myToast = null;
		private TextView m_myToastTextView = null;
		/**
		 * Set when a name is picked from the suggestion list, so that the first result opens
		 * straight in the detail activity; cleanUpSearch resets it.
		 */
		private boolean m_bCardPickedFromDropDown = false;
		/**
		 * Set name read from the picked suggestion row; when non-empty it outranks both spinners
		 * in getSetSearchString.
		 */
		private String m_sDropSelectedSet = "";
		
		/**
		 * Shared between the UI thread and the search thread; clearList replaces it at the start
		 * of each search.
		 */
		private ArrayList<MTGCardSearchInfo> m_searchResults;
		private static MTGCard foundCard;
		private MTGPriceData foundCardPrice;
		private MTGPriceData m_currentCardPrice;
		
		private boolean m_bFlipped = false;
		/**
		 * Set by getSetSearchString when a format yields at least one set or banned card, which
		 * keeps quickSearchHelper on the local database.
		 */
		private boolean m_bBlockFound = false;
		
		double low = 0.0;
		double mid = 0.0;
		double high = 0.0;
	
	
		
		public static enum SEARCH_TYPE{NORMAL_SEARCH, SEARCH_DUAL_LANDS} 
		AutoCompleteTextView cardNameEditBox;
		AutoCompleteTextView cardTypeEditBox;
		
		public void onCreate(Bundle savedInstances)
		{
			
			super.onCreate(savedInstances);
			setContentView(R.layout.search_card_advanced);
			m_progFrag = ProgressDialogFragment.newInstance(R.string.scanning_card);
			uiHandler = new Handler();
			localHelper = new MTGLocalDatabaseHelper(this);
			
			m_cardCamera = (CardCameraFragment)getSupportFragmentManager().findFragmentById(R.id.scan_frag);
	    	m_cardCamera.setOnCardScannedListener(this);
	    	m_cardCamera.setMTGCardDBAdapter(localHelper);
	    	m_cardCamera.setVisivility(View.GONE);
	    	
	    	mProgress = findViewById(R.id.search_quick_progress_layout);
	    	mProgress.setFocusable(true);
			mProgress.setVisibility(View.GONE);
			
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			context = getApplicationContext();
			
			cardNameEditBox = (AutoCompleteTextView) findViewById(R.id.quick_search_card_edit);
			cardNameEditBox.setOnClickListener(this);
			// Picking a suggestion copies the row's set name, finds its index in m_cardSetChoices
			// (the index is left unchanged if there is no match), and searches at once.
			cardNameEditBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					m_sDropSelectedSet = "";
					View selectedView = view;
					TextView setView = (TextView) selectedView.findViewById(R.id.card_set);
					String setName = setView.getText().toString();
					 
					m_sDropSelectedSet = setName;
					// m_cardSetChoices is filled by loadSetChoices later in onCreate, before any
					// suggestion can be clicked.
					for (int i = 0; i < m_cardSetChoices.length; i++)
					{
						if (setName.equals(m_cardSetChoices[i]))
						{
							m_nCardSetSelectedIndex = i;
							m_bCardPickedFromDropDown = true;
							break;
						}
					}
					quickSearchHelper(getDBSearchString());
				}
			});
			cardNameEditBox.setHint("Enter Card Name...");
			
			cardTypeEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_type_2);
			cardTypeEditBox.setHint("Card Type...");
			
			AutoCompleteTextView cardTextEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_text_2);
			cardTextEditBox.setHint("Card Text...");
			
			mSearchBtn = (Button)findViewById(R.id.quick_search_card_button  );
			mSearchBtn.setOnClickListener(this);
			mSearchBtn.setEnabled(true);
			View extraChoices = findViewById(R.id.search_extra_options);
			extraChoices.setVisibility(View.GONE);
			
			Spinner colorSpinner = (Spinner) findViewById(R.id.sca_mana_choices);
			colorSpinner.setOnItemSelectedListener(this);
			
			manaChoiceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"Exactly these colors.", "Any of these colors."});
	    	
			colorSpinner.setAdapter(manaChoiceAdapter);
			
			
	        m_SearchResultsListView = (ListView)findViewById(R.id.sca_search_results);
	        m_SearchResultsListView.setOnItemClickListener(this);
	        m_toggleName = (ToggleButton) findViewById(R.id.search_by_name);
			m_toggleName.setOnCheckedChangeListener(this);
			m_toggleType = (ToggleButton) findViewById(R.id.search_by_type);
			m_toggleType.setOnCheckedChangeListener(this);
			
			{
				View extraChoicesLayout = findViewById(R.id.search_extra_options_2);
				extraChoicesLayout.setVisibility(View.VISIBLE);
			}

			
			 View adsLayout = findViewById(R.id.ads_layout);
			 if(DebugManager.getInstance().isDemoVersion())
			 {
				 adsLayout.setVisibility(View.VISIBLE);	
			 }
			 else
				 adsLayout.setVisibility(View.GONE);	
			 
			 View adButton = findViewById(R.id.ad_mtg_buy);
			 adButton.setOnClickListener(this);
			 ToggleButton whiteToggle = (ToggleButton)findViewById(R.id.sca_mana_white);
			 whiteToggle.setBackgroundResource(R.drawable.nice_checkbox);
			 whiteToggle.setTextColor(Color.WHITE);
			 
			 ToggleButton blueToggle = (ToggleButton)findViewById(R.id.sca_mana_blue);
			 blueToggle.setBackgroundResource(R.drawable.nice_checkbox);
			 blueToggle.setTextColor(Color.WHITE);
			 
			 ToggleButton blackToggle = (ToggleButton)findViewById(R.id.sca_mana_black);
			 blackToggle.setBackgroundResource(R.drawable.nice_checkbox);
			 blackToggle.setTextColor(Color.WHITE);
			 
			 ToggleButton redToggle = (ToggleButton)findViewById(R.id.sca_mana_red);
			 redToggle.setBackgroundResource(R.drawable.nice_checkbox);
			 redToggle.setTextColor(Color.WHITE);
			 
			 ToggleButton greenToggle = (ToggleButton)findViewById(R.id.sca_mana_green);
			 greenToggle.setBackgroundResource(R.drawable.nice_checkbox);
			 greenToggle.setTextColor(Color.WHITE);

			 
			 // Both cursors are queried off the UI thread; the adapters are built in a runnable
			 // posted to uiHandler, because views may only be changed on the UI thread.
			 new Thread(new Runnable() {
				 public void run()
				 {
					 localHelper.tryDBOpen();
					 final Cursor initialCursor = localHelper.getCardNamesCursor("");
					 final Cursor typeCursor = localHelper.getCardTypesCursor("");
					 localHelper.close();
					 uiHandler.post(new Runnable(){

						 public void run() {
							 CardNameCursorAdapter adapter = new CardNameCursorAdapter(getApplicationContext(), initialCursor);
							 cardNameEditBox.setAdapter(adapter);
							 // Suggestions appear only after two characters are typed.
							 cardNameEditBox.setThreshold(2);
							 CardTypeCursorAdapter typeAdapter = new CardTypeCursorAdapter(getApplicationContext(), typeCursor);
							 cardTypeEditBox.setAdapter(typeAdapter);
							 cardTypeEditBox.setThreshold(2);
						 }
					 });
				 }
			 
			 }).start();
			 loadSetChoices();
			 loadBlockChoices();
			 
			// Suggested-lands mode hides the free-text inputs, set list and mana options, leaves
			// only the format spinner, and runs the received query straight away.
			if(m_searchState != null && m_searchQueryReceived != null)
			{
				findViewById(R.id.search_cards_search_layout).setVisibility(View.GONE);
				extraChoices.setVisibility(View.GONE);
				View extraOptions2 = findViewById(R.id.search_extra_options_2);
				extraOptions2.setVisibility(View.GONE);
				findViewById(R.id.sca_card_set_list).setVisibility(View.GONE);
				Spinner blockChoices = (Spinner) findViewById(R.id.sca_card_block_list);
				blockChoices.setVisibility(View.VISIBLE);
				findViewById(R.id.sca_card_block_list).setBackgroundResource(R.drawable.nice_button);
				findViewById(R.id.sca_mana_choices_layout).setVisibility(View.GONE);
				setTitle("Mana Fixer - Suggested Lands");
				quickSearchHelper(m_searchQueryReceived);
			}
		}
		
		/**
		 * Both statics are written before the intent is sent, so the new instance sees them in
		 * onCreate.
		 */
		public static void openSearchWindow(Activity caller, SEARCH_TYPE type, String searchQuery)
		{
			m_searchState = type;
			m_searchQueryReceived = searchQuery;
			Intent intent = new Intent(caller, CardSearchAdvanced.class);
			caller.startActivity(intent);
		}
		
		/**
		 * Index 0 of the returned set list is taken as "no set" by every reader of
		 * m_nCardSetSelectedIndex.
		 */
		private void loadSetChoices()
		{
			Spinner colorSpinner = (Spinner) findViewById(R.id.sca_card_set_list);
			colorSpinner.setOnItemSelectedListener(this);
			m_cardSetChoices = CardSetInformationManager.getInstance().getCardSets();
			cardSetChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_cardSetChoices);
			cardSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
			colorSpinner.setBackgroundResource(R.drawable.nice_button);
			colorSpinner.setAdapter(cardSetChoiceAdapter);
		}
		
		private void loadBlockChoices()
		{
			Spinner blockSpinner = (Spinner) findViewById(R.id.sca_card_block_list);
			blockSpinner.setVisibility(View.VISIBLE);
			blockSpinner.setOnItemSelectedListener(this);
			m_blockChoices = CardSetInformationManager.getInstance().getFormatChoices();
			blockSetChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_blockChoices);
			blockSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
			blockSpinner.setAdapter(blockSetChoiceAdapter);
			blockSpinner.setBackgroundResource(R.drawable.nice_button);
		}
		
		/**
		 * Disabling the search button keeps it from starting another search until cleanUpSearch
		 * enables it again.
		 */
		private void PrepareForSearch()
		{
			uiHandler.post(new Runnable() {
				public void run() {
					m_SearchResultsListView.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(cardNameEditBox.getWindowToken(), 0);
					mSearchBtn.setEnabled(false);
				}
				
			});
		}
		
		/**
		 * Returns true when the online query built from the current inputs equals the previous
		 * one; otherwise it stores the new query in m_sLastSearchString and returns false. For
		 * example, two calls with only "bolt" in the name box return false and then true.
		 */
		public boolean searchStringNotReady()
		{
			boolean ready = false;
			String tempStr = prepareExtraInfoSearchString();
			tempStr += getManaSearchString();
			tempStr += getFormatSearchString();
			tempStr += getCardSetSearchString();
			if(tempStr.equals(m_sLastSearchString))
				ready = true;
			else
				m_sLastSearchString = tempStr;
			return ready;
		}
		
		/**
		 * The flag is reset on the calling thread, while the view changes, including emptying the
		 * name box, are posted to the UI thread.
		 */
		public void cleanUpSearch()
		{
			
			m_bCardPickedFromDropDown = false;
			uiHandler.post(new Runnable() {
				public void run() {
					mProgress.setVisibility(View.GONE);
					m_SearchResultsListView.setVisibility(View.VISIBLE);
					
					cardNameEditBox.setText("");
					
					mSearchBtn.setEnabled(true);
					if(m_searchResults == null)
					{
					}
				}
			});
		}
		
		/**
		 * The list is replaced on the calling thread, but the adapter is only detached on the UI
		 * thread.
		 */
		public void clearList()
		{
			m_searchResults = new ArrayList<MTGCardSearchInfo>();
			uiHandler.post(new Runnable(){
				public void run() {
					m_SearchResultsListView.setAdapter(null);
				}
			});
		}
		
		/**
		 * Null cards are ignored. Power and toughness are shown as whole numbers only when above
		 * zero, so 3.0 becomes "3" and 0 becomes an empty string.
		 */
		private void addCardInfoToResultList(MTGCard card)
		{
			if(card != null)
			{
				if(m_searchResults == null)
				{
					m_searchResults = new ArrayList<MTGCardSearchInfo>();
				}
				m_searchResults.add(new MTGCardSearchInfo(card.getCardName(), card.getMultiverseID(), card.getCardRarity(),"","",card.getCardText(), card.getManaString(), card.getCardType(), "" + (card.getPower() > 0 ? (int)card.getPower() : "" ), "" + ( card.getToughness() > 0 ? (int)card.getToughness() : "")));
			}
		}
		
		/**
		 * The detail activity reads the card or ID from the MTGDeckManager singleton; nothing is
		 * placed in the intent.
		 */
		private void setCardForTransfer(MTGCard cardFound)
		{
			MTGDeckManager deckMan = MTGDeckManager.getInstance();
			if(deckMan != null)
			{
				deckMan.setActiveCard(cardFound);
			}
		}
		
		private void setMultiverseIDForTransfer(String id)
		{
			MTGDeckManager deckMan = MTGDeckManager.getInstance();
			if(deckMan != null)
			{
				deckMan.setActiveMultiverseID(id);
			}
		}
		
		private MTGCard getActiveCard()
		{
			MTGDeckManager deckMan = MTGDeckManager.getInstance();
			if(deckMan == null)
				return null;
			return deckMan.getActiveCard();
		}
		
		/**
		 * The adapter is built over whatever list m_searchResults refers to when the posted
		 * runnable runs.
		 */
		private void refreshResultList()
		{
			
			uiHandler.post(new Runnable(){
				public void run() {
					m_SearchResultsListView.setAdapter(new SearchAdvancedListAdapter(CardSearchAdvanced.this, m_searchResults));
				}
			});
		}
		
		private void showNoCardFoundMessage()
		{
			uiHandler.post(new Runnable() {
				public void run() {
					displayTextToast(NO_CARD_FOUND);
				}
				
			});
			
		}
		private void showAmountOfCardFoundMessage(final int amount)
		{
			uiHandler.post(new Runnable() {
				public void run() {
					displayTextToast("Cards Found: (" + amount + ")");
				}
				
			});
		}

		/**
		 * The ad button opens a store page with ACTION_VIEW, the page chosen by DebugManager's app
		 * type.
		 */
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ad_mtg_buy)
			{
				if(DebugManager.getInstance().getAppType() == DebugManager.APP_TYPE.APP_AMAZON)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/dp/YOUR_AMAZON_APP_ID"));
	                startActivity(browserIntent);
				}
				else if(DebugManager.getInstance().getAppType() == DebugManager.APP_TYPE.APP_BLACKBERRY)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appworld.blackberry.com/webstore/content/YOUR_BLACKBERRY_APP_ID/"));
	                startActivity(browserIntent);
				}
				else{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=gdg.mtg.mtgdoctor"));
	                startActivity(browserIntent);
				}
			}
			// A button search ignores any set from an earlier suggestion pick and takes the set
			// from the spinner before building the filter.
			if(v.getId() == R.id.quick_search_card_button)
			{
				m_sDropSelectedSet = "";
				m_nCardSetSelectedIndex = ((Spinner) findViewById(R.id.sca_card_set_list)).getSelectedItemPosition();
				String search = getDBSearchString();
				quickSearchHelper(search);
			}
		}
		
		/**
		 * Does nothing for a null or empty filter. Otherwise it clears the active card, shows the
		 * progress view, and starts a worker thread that replaces m_searchResults and finishes
		 * with cleanUpSearch.
		 */
		private void quickSearchHelper(String search)
		{
			if(search != null && (search.length()> 0))
			{
				setCardForTransfer(null);
				PrepareForSearch();
				final Thread previousSearch = m_tSearchThread;
				m_tSearchThread = new Thread(new Runnable(){
					public void run()
					{
						// A search started while another runs waits for it, so that the two
						// never fill the shared result list at once.
						if(previousSearch != null)
						{
							try
							{
								previousSearch.join();
							}
							catch (InterruptedException e)
							{
								return;
							}
						}
						clearList();
						
						MTGCard card = null; 
						// The constructed helper is not kept.
						new MTGDatabaseHelper(CardSearchAdvanced.this);
						ArrayList<MTGCard> outCards = new ArrayList<MTGCard>();
						// An exact-name lookup is tried only when the name box has text and
						// neither a set nor a format is chosen; the first card it returns becomes
						// the only result.
						if(cardNameEditBox.getText().toString().length() > 0 && m_nCardSetSelectedIndex <= 0 && m_nBlockSelectecIndex <= 0)
						{
							localHelper.tryDBOpen();
							localHelper.getCardsByName(new String[]{cardNameEditBox.getText().toString()}, outCards);
							localHelper.close();
						}
						
						if(outCards.size() > 0)
						{
							card = outCards.get(0);
						}
						
						
						if(card != null)
						{
							addCardInfoToResultList(card);
							refreshResultList();
							cleanUpSearch();
						}
						else
						{
							// A chosen format that produced no set or banned-card clause goes to
							// the online builder. If the online query equals the last one, the
							// list cleared above stays empty, so the fallback below runs.
							if(m_nBlockSelectecIndex > 0 && !m_bBlockFound)
							{
								
								if(!searchStringNotReady())
								{
									m_searchResults = OnlineMTGCardBuilder.getInstance().buildCardList(m_sLastSearchString);
									MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this); 
									localHelper.tryDBOpen();
									localHelper.populateMissingInfoFromDB(m_searchResults);
									localHelper.close();
								}
							}
							else
							{
								// Orientation is locked while the local database is queried and
								// released afterwards, so the activity keeps its orientation
								// during the query.
								int currOrientation = getRequestedOrientation();
								MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, CardSearchAdvanced.this);
								MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
								localHelper.tryDBOpen();
								// In suggested-lands mode without a format the filter is passed to
								// getCardsFromDBByQuery; in every other case getCardsFromDB gets a
								// flag that is true when a set or a format is chosen.
								if(m_searchState != null && m_searchState.equals(SEARCH_TYPE.SEARCH_DUAL_LANDS))
								{
									if(m_nBlockSelectecIndex == 0)
									{
										
										localHelper.getCardsFromDBByQuery(search, m_searchResults);
									}
									else
									{
										System.out.println("Searching For Set-----");
										localHelper.getCardsFromDB(search, m_searchResults, m_nCardSetSelectedIndex > 0 ? true : (m_nBlockSelectecIndex > 0 ? true : false));
									}
									Collections.sort(m_searchResults, new MTGSearchInfoComparator());
									
								}
								else
								{
									localHelper.getCardsFromDB(search, m_searchResults, m_nCardSetSelectedIndex > 0 ? true : (m_nBlockSelectecIndex > 0 ? true : false));
									Collections.sort(m_searchResults, new MTGSearchInfoComparator());
								}
								localHelper.close();
								MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, CardSearchAdvanced.this);
							}
							// With no results, the card OnlineMTGCardBuilder left in
							// cardFoundWhileList is shown and stored in the local database. For a
							// dual card, the image of each face is fetched by flipping it and
							// flipping it back before storing.
							if(m_searchResults.size() <= 0)
							{
								card = OnlineMTGCardBuilder.getInstance().cardFoundWhileList;
								if(card != null)
								{
									addCardInfoToResultList(card);
									
									MTGDatabaseHelper helper = new MTGDatabaseHelper(CardSearchAdvanced.this);
									card.SetDBReference(helper);
									if(card instanceof MTGDualCard)
									{
										MTGDualCard tempDual = (MTGDualCard)card;
										tempDual.getCardImage();
										tempDual.SetDBReference(helper);
										tempDual.setFlipped(true);
										tempDual.getCardImage();
										tempDual.SetDBReference(helper);
										tempDual.setFlipped(false);
									}
									helper.storeCard(card);
									helper.close();
								}
								else
								{
									showNoCardFoundMessage();
								}
							}
							else
							{
								showAmountOfCardFoundMessage(m_searchResults.size());
								// After a suggestion pick, the first result opens in
								// CardSearchAddViewActivity together with the picked set name.
								if(m_bCardPickedFromDropDown)
								{
									if(m_searchResults.size() > 0 )
									{
										uiHandler.post(new Runnable(){
												@Override
												public void run() {
													MTGCardSearchInfo info = m_searchResults.get(0);
													setMultiverseIDForTransfer(info.getID());
													CardSearchAddViewActivity.openSearchActivity(m_sDropSelectedSet,null,CardSearchAdvanced.this);
												}
										});
									}
								}
							}
							refreshResultList();
							cleanUpSearch();
						}
					}
				});
				if(m_tSearchThread != null)
					m_tSearchThread.start();
			}
		}

		@Override
		public boolean onLongClick(View arg0) {
			
			
			return false;
		}
		
		/**
		 * Each space-separated word is wrapped in brackets and prefixed with '+', so "lightning
		 * bolt" becomes "+[lightning]+[bolt]".
		 */
		private String splitSearchTermIntoTokens(String in)
		{
			String[] tokens = in.trim().split(" ");
			String term = "";
			for(int i = 0; i < tokens.length; i++)
			{
				term += "+"+"["+tokens[i]+"]";
			}
			return term;
		}
		
		/**
		 * Returns an empty string when all three text boxes are empty; otherwise it joins the
		 * name, type and text parts, each of which is empty when its box is.
		 */
		private String prepareExtraInfoSearchString()
		{
			int selectedExtras = 0;
			// Local lookups of the same widgets as the fields; findViewById returns the same
			// views.
			AutoCompleteTextView cardNameEditBox = (AutoCompleteTextView) findViewById(R.id.quick_search_card_edit);
			if(cardNameEditBox.getText().toString().length() > 0)
				selectedExtras++;
			AutoCompleteTextView cardTypeEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_type_2);
			if(cardTypeEditBox.getText().toString().length() > 0)
				selectedExtras++;
			AutoCompleteTextView cardTextEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_text_2);
			if(cardTextEditBox.getText().toString().length() > 0)
				selectedExtras++;
			String searchString  = "";
			if(selectedExtras == 0)
				return "";
			
			searchString += getNameSearchString();
			searchString += getTypeSearchString();
			searchString += getTextSearchString();
			
			return searchString;
		}
		
		public String getNameSearchString()
		{
			String query = "";
			String searchTerm = cardNameEditBox.getText().toString();
			
			String term = splitSearchTermIntoTokens(searchTerm);
			
			if(searchTerm.length() <= 0)
				query = "";
			else
				query = "&name="+term;
			return query;
		}
		
		/**
		 * When a dash appears after the first character, only the text after the last dash is
		 * kept. For example, "Creature - Goblin" becomes "&type=+[Goblin]%7C%7Csubtype=+[Goblin]",
		 * where %7C%7C is the URL encoding of "||".
		 */
		public String getTypeSearchString()
		{
			String query = "";
			AutoCompleteTextView cardTypeEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_type_2);
			String searchTerm = cardTypeEditBox.getText().toString();
			int dashIndex = searchTerm.lastIndexOf('-');
			if(dashIndex > 0)
			{
				searchTerm = searchTerm.substring(dashIndex+1).trim();
			}
			String term = splitSearchTermIntoTokens(searchTerm);
			if(searchTerm.length() <= 0)
				query = "";
			else
				query =  "&type="+term+"%7C%7Csubtype="+term;
			return query;
		}
		
		public String getTextSearchString()
		{
			String query = "";
			AutoCompleteTextView cardTextEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_text_2);
			String searchTerm = cardTextEditBox.getText().toString();
			String term = splitSearchTermIntoTokens(searchTerm);
			if(searchTerm.length() <= 0)
				query = "";
			else
				query = "&text="+term;
			return query;
		}
		
		/**
		 * Checked colours are added in the order W, U, B, R, G. With white and blue checked and
		 * "Exactly" chosen, the result is "&color=+[W]+[U]".
		 */
		private String getManaSearchString() 
		{
			String colorString = "";
			int searchName = m_nManaSearchSelectedIndex;
				ToggleButton whiteToggle = (ToggleButton) findViewById(R.id.sca_mana_white);
				colorString += (whiteToggle.isChecked() ? manaColorSpecific("W", m_nManaSearchSelectedIndex) : "");
				whiteToggle = null;
				ToggleButton blueToggle = (ToggleButton) findViewById(R.id.sca_mana_blue);
				colorString += (blueToggle.isChecked() ? manaColorSpecific("U", m_nManaSearchSelectedIndex) : "");
				blueToggle = null;
				ToggleButton blackToggle = (ToggleButton) findViewById(R.id.sca_mana_black);
				colorString += (blackToggle.isChecked() ? manaColorSpecific("B", m_nManaSearchSelectedIndex) : "");
				blackToggle = null;
				ToggleButton redToggle = (ToggleButton) findViewById(R.id.sca_mana_red);
				colorString += (redToggle.isChecked() ? manaColorSpecific("R", m_nManaSearchSelectedIndex) : "");
				redToggle = null;
				ToggleButton greenToggle = (ToggleButton) findViewById(R.id.sca_mana_green);
				colorString += (greenToggle.isChecked() ? manaColorSpecific("G", m_nManaSearchSelectedIndex) : "");
				greenToggle = null;
				if(colorString.length() <= 0)
					colorString = "";
				else
					colorString = "&color=" + colorString;
			return colorString;
		}
		
		/**
		 * Builds a SQL condition. Single quotes become '@' and double quotes become '_', and only
		 * the name is lowercased. Name "Bolt" with red checked and no set gives " mana LIKE '%R%'
		 * AND (  cardName LIKE '%bolt%')". Calling getSetSearchString also sets m_bBlockFound,
		 * which quickSearchHelper reads afterwards.
		 */
		public String getDBSearchString()
		{
			String search = "";
			String inputText = cardNameEditBox.getText().toString().toLowerCase();
			inputText = inputText.replace("'", "@");
			inputText = inputText.replace("\"", "_");
			search += (inputText.length() > 0 ? ("AND cardName" + " LIKE '%"  + inputText + "%'") : "");
			AutoCompleteTextView cardTypeEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_type_2);
			inputText = cardTypeEditBox.getText().toString();
			inputText = inputText.replace("'", "@");
			inputText = inputText.replace("\"", "_");
			search += (inputText.length() > 0 ? ("AND cardTypePrinted" + " LIKE '%"  + inputText + "%'") : "");
			AutoCompleteTextView cardTextEditBox = (AutoCompleteTextView) findViewById(R.id.search_by_text_2);
			inputText = cardTextEditBox.getText().toString();
			inputText = inputText.replace("'", "@");
			inputText = inputText.replace("\"", "_");
			search += (inputText.length() > 0 ? ("AND cardRulesPrinted" + " LIKE '%"  + inputText + "%'") : "");
			if(search.length() > 3)
			{
				// drop the leading "AND"
				search = "("+search.substring(3)+")";
			}
			String manaSeString = getManaSQLString();
			// Colour clauses are placed before the text clauses; the set clause is appended last.
			if(manaSeString.length() > 0)
			{
				if(search.length() > 0)
					search = manaSeString + (" AND "+search);
				else
					search = manaSeString;
			}
			String setSearchString = getSetSearchString();
			if(setSearchString.length() > 0)
			{
				if(search.length() > 0)
					search += (" AND "+setSearchString);
				else
					search = setSearchString;
			}
			return search;
		}
		
		/**
		 * Every checked colour adds its own clause and the clauses are joined by AND, so a card's
		 * mana must contain all checked letters, whatever the mana spinner shows.
		 */
		private String getManaSQLString()
		{
			String search = "";
			ToggleButton blackToggle = (ToggleButton) findViewById(R.id.sca_mana_black);
			search += (blackToggle.isChecked() ? ("AND mana" + " LIKE '%B%'") : "");
			ToggleButton blueToggle = (ToggleButton) findViewById(R.id.sca_mana_blue);
			search += (blueToggle.isChecked() ? ("AND mana" + " LIKE '%U%'") : "");
			ToggleButton greenToggle = (ToggleButton) findViewById(R.id.sca_mana_green);
			search += (greenToggle.isChecked() ? ("AND mana" + " LIKE '%G%'") : "");
			ToggleButton whiteToggle = (ToggleButton) findViewById(R.id.sca_mana_white);
			search += (whiteToggle.isChecked() ? ("AND mana" + " LIKE '%W%'") : "");
			ToggleButton redToggle = (ToggleButton) findViewById(R.id.sca_mana_red);
			search += (redToggle.isChecked() ? ("AND mana" + " LIKE '%R%'") : "");
			if(search.length() >= 3)
				search = search.substring(3);
			return search;
		}
		
		/**
		 * Set filter, chosen in this order: the set from a picked suggestion, then the chosen
		 * format, then the set spinner. It returns an empty string when none applies. It also
		 * resets m_bBlockFound and sets it when a format adds any clause.
		 */
		public String getSetSearchString()
		{
			String search = "";
			m_bBlockFound = false;
			if(m_sDropSelectedSet != null && m_sDropSelectedSet.length() > 0)
			{
				search += "( setName = '"+MTGLocalDatabaseHelper.sanetizeString(m_sDropSelectedSet)+"')";
			}
			else if(m_nCardSetSelectedIndex > 0 || m_nBlockSelectecIndex > 0)
			{
				String setNameOnly = MTGLocalDatabaseHelper.sanetizeString(m_cardSetChoices[m_nCardSetSelectedIndex]);
				if(m_nBlockSelectecIndex > 0 )
				{
					String[] setsInFormat = CardSetInformationManager.getInstance().getSetsInFormat(m_blockChoices[m_nBlockSelectecIndex]);
					StringBuilder filterString = new StringBuilder();
					
					double start = System.currentTimeMillis();
					String dbSetConstant = "setName = '";
					// A format's sets are ORed together and wrapped in an extra pair of
					// parentheses when there is more than one. Its banned cards are ANDed as
					// "cards.cardName !=" clauses. For sets A and B and banned cards X and Y: "((
					// setName = 'A') OR ( setName = 'B')) AND (( cards.cardName != 'X') AND (
					// cards.cardName != 'Y'))".
					if(setsInFormat.length > 0)
					{
						setNameOnly = MTGLocalDatabaseHelper.sanetizeString(setsInFormat[0]);
						filterString.append("( " + dbSetConstant+MTGLocalDatabaseHelper.sanetizeString(setNameOnly) +"')");
						m_bBlockFound = true;
					}
					for(int i = 1; i < setsInFormat.length; i++)
					{
						setNameOnly = MTGLocalDatabaseHelper.sanetizeString(setsInFormat[i]);
						filterString.append(" OR ( "+ dbSetConstant+MTGLocalDatabaseHelper.sanetizeString(setNameOnly) +"')");
					}
					int blockSetSize = setsInFormat.length;
					if(blockSetSize > 1)
					{
						filterString.insert(0, "(");
						filterString.append(")");
					}
					if(DebugManager.getInstance().isDebugOn())
						System.out.println("Time Taken To Build Set Filter: " + (System.currentTimeMillis()-start));
					start = System.currentTimeMillis();
					String[] bannedCardsInFormat = CardSetInformationManager.getInstance().getBannedCardsInFormat(m_blockChoices[m_nBlockSelectecIndex]);
					String dbBannedCardConstant = "cards.cardName != '";
					if(bannedCardsInFormat.length > 0)
					{
						setNameOnly = MTGLocalDatabaseHelper.sanetizeString(bannedCardsInFormat[0]);
						if(bannedCardsInFormat.length > 1)
						{
							if(setsInFormat.length > 0)
								filterString.append(" AND (");
							else
								filterString.append(" (");
						}
						else
						{
							filterString.append(" AND ");
						}
						filterString.append("( " + dbBannedCardConstant +setNameOnly +"')");
						m_bBlockFound = true;
					}
					for(int i = 1; i < bannedCardsInFormat.length; i++)
					{
						setNameOnly = MTGLocalDatabaseHelper.sanetizeString(bannedCardsInFormat[i]);
						filterString.append(" AND ( " + dbBannedCardConstant + setNameOnly +"')");
					}
					int bannedCardsSize = bannedCardsInFormat.length;
					if(bannedCardsSize > 1)
					{
						filterString.append(")");
					}
					if(DebugManager.getInstance().isDebugOn())
						System.out.println("Time Taken To Create Banned Cards Filter: " + (System.currentTimeMillis()-start));
					search+=filterString.toString();
				}
				else
				{
					m_bBlockFound = false;
					search += "( setName = '"+MTGLocalDatabaseHelper.sanetizeString(setNameOnly)+"')";
				}
				
			}
			
			return search;
		}
		
		/**
		 * Index 0 gives "+[W]"; any other index gives "%7c%5bW%5d", the URL encoding of "|[W]".
		 */
		private String manaColorSpecific(String color, int search)
		{
			String addOn = "";
			if(search == 0)
			{
				addOn = "+"+"[" +color+ "]";
			}
			else
			{
				addOn = "%7c%5b"+color+"%5d";
			}
			return addOn;
		}
		
		/**
		 * Returns an empty string for index 0; otherwise "&format=" followed by the URL-encoded
		 * ["name"], for example ["X"] becomes %5B%22X%22%5D. An encoding failure also gives an
		 * empty string.
		 */
		private String getFormatSearchString() {
			String search = "";
			if(m_nBlockSelectecIndex == 0)
			{
				search = "";
			}
			else
			{
				String choice = (String)blockSetChoiceAdapter.getItem(m_nBlockSelectecIndex);
				try {
					search = "&" + URLEncoder.encode("format", "UTF-8") + "=" + URLEncoder.encode("[\""+choice+"\"]", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					search = "";
				}
			}
			return search;
		}
		
		private String getCardSetSearchString() {
			String search = "";
			if(m_nCardSetSelectedIndex == 0)
			{
				search = "";
			}
			else
			{
				String choice = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
				try {
					search = "&" + URLEncoder.encode("set", "UTF-8") + "=" + URLEncoder.encode("[\""+choice+"\"]", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					search = "";
				}
			}
			return search;
		}

		/**
		 * Choosing a different set empties the shown list. In suggested-lands mode, choosing any
		 * format other than index 0 reruns the received query ANDed with that format's set filter.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) 
		{
			if(parent.getId() == R.id.sca_mana_choices)
			{
				m_nManaSearchSelectedIndex = position;
			}
			else if(parent.getId() == R.id.sca_card_set_list)
			{
				if(position != m_nCardSetSelectedIndex)
				{
					m_SearchResultsListView.setAdapter(new SearchAdvancedListAdapter(CardSearchAdvanced.this, new ArrayList<MTGCardSearchInfo>()));
				}
				m_nCardSetSelectedIndex = position;
				m_sCardSetSelection = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
			}
			else if(parent.getId() == R.id.sca_card_block_list)
			{
				m_nBlockSelectecIndex = position;
				if(m_searchState != null && m_searchState.equals(SEARCH_TYPE.SEARCH_DUAL_LANDS) && m_searchQueryReceived != null)
				{
					if(m_nBlockSelectecIndex != 0)
						quickSearchHelper(m_searchQueryReceived + " AND " + getSetSearchString());
				}
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			// Both branches store the multiverse ID and open CardSearchAddViewActivity_v2. When a
			// set is chosen, its name is first passed to the TCGPlayer price fetcher's
			// correctSetForTCGPlayer.
			if(parent.getId() == R.id.sca_search_results)
			{
				if(m_nCardSetSelectedIndex <= 0)
				{
					MTGCardSearchInfo info = (MTGCardSearchInfo)parent.getItemAtPosition(position);
					setMultiverseIDForTransfer(info.getID());
					CardSearchAddViewActivity_v2.openSearchActivity(info.getID(), CardSearchAdvanced.this);
				}
				else
				{
					String setName = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
					String blockName = "";
					if(m_nBlockSelectecIndex > 0)
					{
						blockName = (String)blockSetChoiceAdapter.getItem(m_nBlockSelectecIndex);
					}
					OnlineTCGPlayerPriceFetcher sp = OnlineTCGPlayerPriceFetcher.getInstance();
					sp.correctSetForTCGPlayer(setName);
					MTGCardSearchInfo info = (MTGCardSearchInfo)parent.getItemAtPosition(position);
					setMultiverseIDForTransfer(info.getID());
					CardSearchAddViewActivity_v2.openSearchActivity(info.getID(), CardSearchAdvanced.this);
				}
			}
		}
		
		
		/**
		 * Cancels the shared toast so it does not stay on screen after the activity leaves the
		 * foreground.
		 */
		protected void onPause() {
			super.onPause();
			if(m_myToast != null){
				m_myToast.cancel();
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Clearing both statics on back means the next launch without openSearchWindow starts
			// in normal mode.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				m_searchState = null;
				m_searchQueryReceived = null;
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * Any name or type toggle change rebinds the name box. The name toggle wins over the type
		 * toggle, and the threshold drops to one character. Here the cursor is opened on the UI
		 * thread.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
	
			if(m_toggleName.isChecked())
			{
				MTGLocalDatabaseHelper localHelper;
				localHelper = new MTGLocalDatabaseHelper(this);
				localHelper.tryDBOpen();
				Cursor initialCursor = localHelper.getCardNamesCursor("");
				CardNameCursorAdapter adapter = new CardNameCursorAdapter(getApplicationContext(), initialCursor);
				cardNameEditBox.setAdapter(adapter);
				cardNameEditBox.setThreshold(1);
			}
			else if(m_toggleType.isChecked())
			{
				MTGLocalDatabaseHelper localHelper;
				localHelper = new MTGLocalDatabaseHelper(this);
				localHelper.tryDBOpen();
				Cursor initialCursor = localHelper.getCardTypesCursor("");
				CardTypeCursorAdapter adapter = new CardTypeCursorAdapter(getApplicationContext(), initialCursor);
				cardNameEditBox.setAdapter(adapter);
				cardNameEditBox.setThreshold(1);
			}
			else
			{
				MTGLocalDatabaseHelper localHelper;
				localHelper = new MTGLocalDatabaseHelper(this);
				localHelper.tryDBOpen();
				Cursor initialCursor = localHelper.getCardNamesCursor("");
				CardNameCursorAdapter adapter = new CardNameCursorAdapter(getApplicationContext(), initialCursor);
				cardNameEditBox.setAdapter(adapter);
				cardNameEditBox.setThreshold(1);
			}
		}
		
		/**
		 * The custom toast is inflated on first use and then reused, so each later call only
		 * changes its text before showing it again.
		 */
		public void displayTextToast(CharSequence text)
		{
			if(m_myToast == null)
			{
            	m_myToast = new Toast(getApplicationContext());
            	m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0,0);
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutView = inflater.inflate(R.layout.mtg_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
                m_myToastTextView = (TextView) layoutView.findViewById(R.id.toast_text);
                m_myToast.setView(layoutView);
			}
			m_myToastTextView.setText(text);
			
			m_myToast.show();
		}

		/**
		 * Empties the name box through uiHandler.
		 */
		@Override
		public void onCardScanned(String cardName) {
			uiHandler.post(new Runnable(){

				@Override
				public void run() {
					cardNameEditBox.setText("");
				}
				
			});
		}


	    

}
