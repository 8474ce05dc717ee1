/*
 * Keeps a wishlist of cards with quantities and prices, lets the user add cards looked up in a
 * local card database, edit or remove them, clear the list and share it as text. The card list,
 * its adapter, the totals and the chosen set are static fields, so they outlast a recreated
 * activity in the same process; the wishlist file is read only when that list is empty at
 * creation. Database lookups run on background threads that lock the database helper, and their
 * results reach the list through a UI-thread Handler. Each card reports price updates through
 * priceChange, which recomputes the totals, and the whole list is written back to the file when
 * the activity finishes or is destroyed.
 */
package gdg.mtg.mtgdoctor.wishlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.acra.ErrorReporter;

public class WishlistActivity extends Activity  implements View.OnClickListener , WishlistCardInfoObserver , AdapterView.OnItemClickListener , AdapterView.OnItemSelectedListener , WishlistCardEditActivityObeserver
{
	private ListView m_cardsListView1 ;
	private TextView m_tradeTotal_1 ;
	
	/**
	 * Static, so the total survives activity recreation; recalculateTotal rebuilds it from the
	 * list each time instead of adjusting it.
	 */
	private static double m_dTotal_1 ;
	/**
	 * recalculateTotal always sets this to m_dTotal_1; it only drives the colour and text of the
	 * profit view.
	 */
	private static double m_dProfitMargin  ;
	
	private TextView m_profitText ;
	
	private DecimalFormat df2; //format prices using this
	
	/**
	 * SaveWishlistFromFile and LoadWishlistFromFileNew must use the same delimiter for the fields
	 * to line up.
	 */
	private static final String m_Separator = "@";
	
	private static String WISHLIST_FILENAME = "MTG_Doctor_whishlist.wsh" ;
	/**
	 * Set in onCreate to the external storage root; the wishlist file sits directly under it.
	 */
	private String WISHLIST_FULL_PATH ;
	
	
	/**
	 * Created once with the application context and reused by later instances, so it stays bound
	 * to the same static card list.
	 */
	private  static  WishlistCardListAdapter m_adapterList_1 ; 
	
	private AutoCompleteTextView cardNameEditBox ;
	private EditText cardAmountEditBox ;
	View m_addBtn1 ;
	View m_emailBtn ;
	
	private MTGLocalDatabaseHelper localHelper ;
	private Handler uiHandler ; 
	
	/**
	 * Empty when no suggestion was picked; addCardsToTrade adds a set condition to its query only
	 * when this is non-empty.
	 */
	private static String m_selectedSetName ;	
	/**
	 * Shared backing list of the adapter; additions from lookups are made on the UI thread.
	 */
	private static ArrayList<WishlistCardInfo> m_tradeCards_1 ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishlist_master_view);
        
        WISHLIST_FULL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() ;
        
        // Starting empty means the first add searches by name only until a suggestion is picked.
        m_selectedSetName = "" ;
        uiHandler = new Handler() ;

        cardNameEditBox = (AutoCompleteTextView)findViewById(R.id.trader_card_name_input) ;
        cardNameEditBox.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				View selectedView = view ;
				TextView setView = (TextView)selectedView.findViewById(R.id.card_set) ;
				final String setName = setView.getText().toString() ;
				
				// The set of the chosen suggestion is stored here. The add query matches on both
				// card name and this set when one is stored, so a name typed or edited without
				// picking a suggestion is searched by name only.
				WishlistActivity.m_selectedSetName = setName ;
			}
		});
        cardNameEditBox.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit of the name drops the set of an earlier suggestion.
				WishlistActivity.m_selectedSetName = "" ;
			}
		});
        cardNameEditBox.requestFocus() ;
        cardNameEditBox.setHint("Card Name"); 
        
        cardAmountEditBox = (EditText)findViewById(R.id.trader_card_quantity_input) ;
        
        localHelper = new MTGLocalDatabaseHelper(this) ;
        
        m_addBtn1 = findViewById(R.id.trader_card_add_btn_1) ;
        m_addBtn1.setOnClickListener(this) ;
        m_emailBtn = findViewById(R.id.wishlist_card_email_btn) ;
        m_emailBtn.setOnClickListener(this);
        
        View clearBtn = findViewById(R.id.trader_card_clear_btn) ;
        clearBtn.setOnClickListener(this) ;
        
        m_tradeTotal_1 = (TextView)findViewById(R.id.trader_trade_total_1) ;
        m_tradeTotal_1.setVisibility(View.GONE) ;
        
        m_cardsListView1 = (ListView)findViewById(R.id.trader_card_list_view_1) ;
        
        // Only the first creation in a process builds the list and adapter; later creations reuse
        // them with whatever cards they still hold.
        if( m_tradeCards_1 == null )
        	m_tradeCards_1 = new ArrayList<WishlistCardInfo>() ;
        
        if( m_adapterList_1 == null )
        	m_adapterList_1 = new WishlistCardListAdapter( getApplicationContext() , m_tradeCards_1 ) ;
        
        // Cards kept from an earlier instance still report to the old activity, so each is
        // registered with this one.
        for (WishlistCardInfo info : m_tradeCards_1)
        	info.setPriceChangeListener(this) ;
        
        m_cardsListView1.setAdapter(m_adapterList_1) ;
        m_cardsListView1.setOnItemClickListener(this) ;
        
        m_cardsListView1.setClickable(true);
        
        m_profitText = (TextView)findViewById(R.id.trader_profit_margnin_text) ;
        
        m_dProfitMargin = 0.0 ;
        // Fixing '.' as the separator makes prices format the same in every locale, e.g. 3.5
        // becomes "3.50".
        df2 = new DecimalFormat("0.00"); 
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df2.setDecimalFormatSymbols(dfs);
        
        
        // The suggestion cursor is fetched off the UI thread under the helper lock, and the
        // adapter is attached on the UI thread through uiHandler.
        new Thread(new Runnable() 
        {
			@Override
			public void run()
			{
				final Cursor initialCursor ;
				synchronized( localHelper )
				{
				localHelper.tryDBOpen() ;
				initialCursor = localHelper.getCardNamesCursor("") ;
				localHelper.close();
				}
				
				uiHandler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						CardNameCursorAdapter adapter = new CardNameCursorAdapter( getApplicationContext() , initialCursor );
						cardNameEditBox.setAdapter(adapter) ;
						// Suggestions start appearing after two typed characters.
						cardNameEditBox.setThreshold(2) ;
					}
				});
			}
		}).start() ;
        
        recalculateTotal( R.id.trader_card_list_view_1 ) ;
        recalculateTotal( R.id.trader_card_list_view_2 ) ;
        // Reading the file only when the list is empty stops a recreated activity from appending
        // the saved cards a second time.
        if( m_tradeCards_1.size() <= 0 ){
        	LoadWishlistFromFile();
        }
    }
    
    private void SaveWishlistFromFile()
    {
    	FileWriter outWriter = null ;
    	try
    	{
    		outWriter = new FileWriter( new File( WISHLIST_FULL_PATH , WISHLIST_FILENAME ));
    
    	for (WishlistCardInfo cardInfo : m_tradeCards_1) 
    	{
    		outWriter.write( cardInfo.getCardID() ) ;
    		outWriter.write( m_Separator ) ;
    		outWriter.write("" + cardInfo.getQuantity() ) ;
    		outWriter.write( m_Separator ) ;
    		outWriter.write( cardInfo.getCardName() ) ;
    		outWriter.write( m_Separator ) ;
    		outWriter.write( cardInfo.getCurrentSet() ) ;
    		outWriter.write( m_Separator ) ;
    		outWriter.write("" + cardInfo.getPrice()) ;
    		outWriter.write( m_Separator ) ;
    		// The flag is always written as false; both loaders parse and discard it, but it keeps
    		// the field count they expect.
    		outWriter.write("false")  ;
    		
    		TreeMap<String, String> setMap = cardInfo.getSetMap() ;
    		Set<String> keySet = setMap.keySet() ;
    		// TreeMap keys come out sorted, so the set pairs are written in set-name order.
    		for (String set : keySet) 
    		{
    			outWriter.write( m_Separator ) ;
    			outWriter.write(set ) ;
    			outWriter.write( m_Separator ) ;
    			outWriter.write(setMap.get(set)) ;
			}
    		outWriter.write("\n") ;
    		outWriter.flush() ;
		}
    	
    	outWriter.close() ;
    	} 
    	catch (Exception e) 
    		{
    		ErrorReporter.getInstance().putCustomData("Save Wishlist: ", WISHLIST_FULL_PATH ) ;
    		ErrorReporter.getInstance().handleSilentException(e) ;
    		e.printStackTrace();
    		try
    		{
    			if( outWriter != null )
    				outWriter.close() ;
    		}
    		catch (Exception closeError)
    		{
    		}
			}
    }
    
    // Reads the older ':'-separated format; falls back to the '@'-separated one on failure
    private void LoadWishlistFromFile()
    {
    	// A line in the '@' form contains no ':', so the first token is the whole line and the
    	// next call throws, which hands control to LoadWishlistFromFileNew.
    	Scanner scan = null ;
    	try
    	{
	    	File f = new File( WISHLIST_FULL_PATH , WISHLIST_FILENAME ) ;
	    	if( f.exists() )
	    	{
		    	scan = new Scanner( f ) ;
		    	while( scan.hasNextLine() )
		    	{
		    		String line = scan.nextLine() ;
		    		
		    		Scanner lineScanner = new Scanner( line ) ;
		    		lineScanner.useDelimiter( ":" ) ;
		    		
					String cardID = lineScanner.next() ;
		    		int quantity = Integer.parseInt( lineScanner.next() ) ;
		    		String cardName = lineScanner.next() ;
		    		String set = lineScanner.next() ;
		    		double price = Double.parseDouble( lineScanner.next() ) ;
		    		// Parsed only to consume the flag field; the value is not used.
		    		Boolean.parseBoolean( lineScanner.next() ) ;
		    		
		    		TreeMap<String, String> setMap = new TreeMap<String, String>();
		    		// The remaining tokens are read in pairs of set name and value; an odd count
		    		// makes the second next() throw.
		    		while(lineScanner.hasNext())
		    		{
		    			setMap.put(lineScanner.next(),lineScanner.next());	    			
		    		}
		    		WishlistCardInfo cardInfo = new WishlistCardInfo(cardID, cardName, set, quantity, uiHandler, setMap) ;
		    		cardInfo.setPrice(price) ;
		    		// Loaded cards are tagged with the first list's ID, which recalculateTotal and
		    		// traderCardInformationRemoved check.
		    		cardInfo.setOwnerID( R.id.trader_card_list_view_1 ) ;
		    		cardInfo.setPriceChangeListener(this) ;
		    		
		    		m_tradeCards_1.add(cardInfo) ;
		    	}
		    	scan.close() ;
	    	}
    	}
    	catch (Exception e) 
    	{
			// Closing the scanner before the retry releases the file before the second reader
			// opens it.
			if( scan != null )
				scan.close() ;
			LoadWishlistFromFileNew() ;
    	}
    }
    
    /**
     * Same parsing as the ':' reader but split on m_Separator, the form SaveWishlistFromFile
     * writes.
     */
    private void LoadWishlistFromFileNew()
    {
    	// Declared outside the loop so the line being parsed when an error occurs can be attached
    	// to the report.
    	String line = "" ;
    	File f = null ;
    	Scanner scan = null ;
    	try
    	{
	    	f = new File( WISHLIST_FULL_PATH , WISHLIST_FILENAME ) ;
	    	if( f.exists() )
	    	{
		    	scan = new Scanner( f ) ;
		    	while( scan.hasNextLine() )
		    	{
		    		line = scan.nextLine() ;
		    		
		    		Scanner lineScanner = new Scanner( line ) ;
		    		lineScanner.useDelimiter( WishlistActivity.m_Separator ) ;
		    		
					String cardID = lineScanner.next() ;
		    		int quantity = Integer.parseInt( lineScanner.next() ) ;
		    		String cardName = lineScanner.next() ;
		    		String set = lineScanner.next() ;
		    		double price = Double.parseDouble( lineScanner.next() ) ;
		    		Boolean.parseBoolean( lineScanner.next() ) ;
		    		
		    		TreeMap<String, String> setMap = new TreeMap<String, String>();
		    		while(lineScanner.hasNext())
		    		{
		    			setMap.put(lineScanner.next(),lineScanner.next());	    			
		    		}
		    		WishlistCardInfo cardInfo = new WishlistCardInfo(cardID, cardName, set, quantity, uiHandler, setMap) ;
		    		cardInfo.setPrice(price) ;
		    		cardInfo.setOwnerID( R.id.trader_card_list_view_1 ) ;
		    		cardInfo.setPriceChangeListener(this) ;
		    		
		    		m_tradeCards_1.add(cardInfo) ;
		    	}
		    	scan.close() ;
	    	}
    	}
    	catch (Exception e) 
    	{
			
    		ErrorReporter.getInstance().putCustomData("Load Wishlist: ", WISHLIST_FULL_PATH) ;
    		ErrorReporter.getInstance().putCustomData("Trouble Line: ", line) ;
    		ErrorReporter.getInstance().handleSilentException(e) ;
    		
    		e.printStackTrace() ;
    		
    		if( scan != null )
    			scan.close() ;
    		// Any read or parse failure deletes the file after reporting it, so the next start
    		// begins with an empty wishlist.
    		f.delete() ;
    	}
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause() ;
    	// Saves only when finishing; onDestroy saves again, so a normal finish writes the same
    	// contents twice.
    	if( isFinishing() )
    	{
    		// Save the wishlist if we are closing the window
    		SaveWishlistFromFile() ;
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy() ;
    	// Runs on every destroy, including recreation, so the file follows the static list even
    	// when the activity is rebuilt.
    	SaveWishlistFromFile() ;
    }
    
    protected void onResume()
    {
    	super.onResume() ;
    	
    	// Refreshes the total on return, for example from the card edit screen.
    	recalculateTotal( R.id.trader_card_list_view_1 ) ;
    }
    
    /**
     * Copies the name, chosen set and amount into finals on the UI thread, then queries the
     * database on a background thread and posts the new card to the list. An empty amount or one
     * at or below zero becomes 1, so "0" and "-3" both add one copy. An empty name does nothing.
     * The add button is disabled during the lookup and re-enabled on both the found and not-found
     * paths.
     */
    private void addCardsToTrade( final int tradeID )
    {
    	final ArrayList<WishlistCardInfo> cardList = m_tradeCards_1 ;
    	
    	final WishlistCardListAdapter adapter = (WishlistCardListAdapter)m_cardsListView1.getAdapter() ;
    	final View addBtn = m_addBtn1 ;
    	final View listView = m_cardsListView1 ;
    	
    	// Read before the caller clears the input boxes; that clearing also empties
    	// m_selectedSetName through the text watcher, so the set is copied now too.
    	final String cardNameToSearch = cardNameEditBox.getText().toString() ;
    	final String setNameToSearch = m_selectedSetName ;
    	
    	String amount = cardAmountEditBox.getText().toString() ;
    	if( amount.length() <= 0 )
    		amount = "1" ;
    	
    	int amt = Integer.parseInt(amount) ;
    	if( amt <= 0 )
    		amt = 1 ;
    	final int searchAmount = amt ;
    	
		if( cardNameToSearch.length() > 0 )
		{
			addBtn.setEnabled(false) ;
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					// The lock keeps this open, query and close from overlapping with the
					// suggestion load or another add on the shared helper.
					synchronized( localHelper )
					{
					localHelper.tryDBOpen() ;
					
					final String sanetizedName = MTGLocalDatabaseHelper.sanetizeString(cardNameToSearch) ;
					// Both values pass through sanetizeString before going inside the quoted
					// condition: a name alone gives "cardName = 'X' ", and a chosen set appends
					// "AND setName = 'Y' ".
					final String searchQuery = "cardName = '" + sanetizedName + "' " +
											   ( setNameToSearch.length() > 0 ?
											   "AND " +
											   "setName = '" + MTGLocalDatabaseHelper.sanetizeString(setNameToSearch) + "' " : "" ) ;
					
					Cursor cursor = localHelper.getCardInfoCursorWithSet(searchQuery) ;
					if( cursor != null && cursor.getCount() > 0 )
					{
						TreeMap<String, String> setsMap = new TreeMap<String, String>() ;
						
						String cardName = "" ;
						String cardID = "" ;
						String set = "" ;
						
						int counter = 0;
						
						double startTime = System.currentTimeMillis() ;
						
						// Each row is one printing: column 11 holds its set name, stored
						// unsanitized in the map with column 0 as the value. Name and ID come from
						// the first row, while set keeps the last row's name, so rows for sets A
						// then B give a map with both and a current set of B.
						while( cursor.moveToNext() )
						{
							set = MTGLocalDatabaseHelper.unSanetizeString( cursor.getString( 11 ) ) ;
							String setShort = cursor.getString( 0 ) ;
							
							setsMap.put(set, setShort);
							
							if ( counter <= 0 )
							{
								cardName = MTGLocalDatabaseHelper.unSanetizeString(cursor.getString(1));
								cardID = cursor.getString(0);
								counter ++;
							}
						}
												
						final WishlistCardInfo cardInfo = new WishlistCardInfo( cardID , cardName , set , searchAmount , uiHandler , setsMap );
						// recalculateTotal and traderCardInformationRemoved use the owner ID to
						// match the card to this list.
						cardInfo.setOwnerID(listView.getId()) ;
						cardInfo.setPriceChangeListener(WishlistActivity.this);

						// The shared list is changed on the UI thread together with the
						// notify.
						uiHandler.post(new Runnable() 
						{
							@Override
							public void run()
							{
								cardList.add(cardInfo) ;
								addBtn.setEnabled(true) ;
								adapter.notifyDataSetChanged() ;
							}
						});
						
						// The price arrives after the card is already listed. Then priceChange
						// recomputes the totals.
						cardInfo.searchPrice() ;
					}
					else
					{
						// The not-found path only re-enables the button and shows a toast; the
						// list is unchanged.
						uiHandler.post(new Runnable() 
						{
							@Override
							public void run()
							{
								addBtn.setEnabled(true) ;
								MTGToastManager.getInstance().displayTextToast("No Card Found", WishlistActivity.this) ;
							}
						});
					}
					
					if( cursor != null )
						cursor.close() ;
					localHelper.close();
					}
				}
			}).start( );
		}
    }
    
    /**
     * Clears the inputs right after the lookup starts; the lookup already holds its own copies of
     * the values.
     */
    private void addCardToWhishlist()
    {
    		addCardsToTrade( R.id.trader_card_list_view_1 ) ;
    		cardNameEditBox.setText("") ;
    		cardAmountEditBox.setText("1") ;
    	
    }
    
    @Override
    public void onClick( View v )
    {
    	if (v.getId() == R.id.trader_card_add_btn_1)
    	{
               addCardToWhishlist();
    	} 
    	else if (v.getId() == R.id.trader_card_add_btn_2)
    	{
    		// Same add and input reset as the first button, with the second list's ID.
    		addCardsToTrade( R.id.trader_card_list_view_2 ) ;
    		cardNameEditBox.setText("") ;
    		cardAmountEditBox.setText("1") ;
    	} 
    	else if (v.getId() == R.id.trader_card_clear_btn)
    	{
    		
    		// Clear the data from the views
    		m_tradeCards_1.clear() ;
    		
    		// restores data to default value
    		m_dTotal_1 = 0 ;
        	m_dProfitMargin = 0 ;
    		
    		
    		//Update the UI
    		// Reset the wishlist total
    		m_tradeTotal_1.setText("$0.00") ;
    		// Make the Profit 0
    		m_profitText.setText("$0.00") ;
    		// Back to the black background and white text that recalculateTotal uses for a zero
    		// margin.
    		m_profitText.setBackgroundColor(Color.BLACK) ;
    		m_profitText.setTextColor(Color.WHITE);
    		
    		((WishlistCardListAdapter)m_cardsListView1.getAdapter()).notifyDataSetChanged() ;
    		
    		cardAmountEditBox.setText("1") ;
    		cardNameEditBox.setText("") ;
    		// Re-enabled even while a lookup is pending; that lookup still posts its card to the
    		// cleared list when it ends. The file is rewritten only when the activity finishes or
    		// is destroyed.
    		m_addBtn1.setEnabled(true) ;
    	
    	}
    	else if (v.getId() == R.id.wishlist_card_email_btn)
    	{
    		
    		// The recipient array holds one empty address, the chooser title and the subject are
    		// the same text, and the body lists every card with its set.
    		sendEmail(this,new String[]{""}, "MTG Doctor - Wishlist","MTG Doctor - Wishlist" ,wishlistToText(true));
    		
    	}
    }

    /**
     * Builds one line per card from the quantity, " x ", the name and, when includeSet is true,
     * the current set in brackets, e.g. "4 x Card (Set)\n"; an empty list gives an empty string.
     */
    public String wishlistToText(boolean includeSet) {
        StringBuilder builder = new StringBuilder();
        String separator = " x ";
          
        for(WishlistCardInfo info : m_tradeCards_1)
        {
            builder.append(info.getQuantity());
            builder.append(separator);
            builder.append(info.getCardName());
            if(includeSet)
            {
            builder.append(" (" + info.getCurrentSet() + ")");    
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser, so the user picks the app that sends it.
     */
    public static void sendEmail(Context context, String[] recipientList,String title, String subject, String body){

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        
        context.startActivity(Intent.createChooser(emailIntent, title));
    }

	/**
	 * Called by a card when its price changes; synchronized on the activity, so price reports that
	 * arrive together recompute the totals one at a time.
	 */
	@Override
	public synchronized void priceChange(WishlistCardInfo priceInfo)
	{
		recalculateTotal( priceInfo.getOwnerID() ) ;
	}
	
	/**
	 * For the first list it sums price times quantity from scratch: 2 copies at 1.25 and 1 at 3.0
	 * give 5.5. The formatted "5.50" is parsed back through Double.valueOf, so the view shows
	 * "$5.5". For any ID the profit view then shows the first list's total: green above zero, red
	 * below, black at zero.
	 */
	private void recalculateTotal( int id )
	{
		if( id == R.id.trader_card_list_view_1 )
		{
			m_dTotal_1 = 0.0 ;
			for (WishlistCardInfo info : m_tradeCards_1)
			{
					m_dTotal_1 += info.getPrice() * info.getQuantity() ;
			}
			m_tradeTotal_1.setText( "$" + Double.valueOf( df2.format( m_dTotal_1 ) )) ;
			m_adapterList_1.notifyDataSetChanged() ;
		}
		
		m_dProfitMargin = m_dTotal_1 ;
		if( m_dProfitMargin > 0 )
		{
			m_profitText.setBackgroundColor(Color.GREEN) ;
			m_profitText.setTextColor(Color.BLACK);
		}
		else if( m_dProfitMargin < 0 )
		{
			m_profitText.setBackgroundColor(Color.RED) ;
			m_profitText.setTextColor(Color.WHITE);
		}
		else 
		{
			m_profitText.setBackgroundColor(Color.BLACK) ;
			m_profitText.setTextColor(Color.WHITE);
		}
		m_profitText.setText("$" +  Double.valueOf( df2.format( m_dProfitMargin ))) ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only taps in the first list open the edit screen, with this activity as both context and
		// observer.
		if( parent.getId() == R.id.trader_card_list_view_1 ) 
		{
			WishlistCardInfo info = m_tradeCards_1.get( position ) ;
			WishlistCardEditAcitivity.openTraderCardEditWindow(this, info, this) ;
		}
	} 

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	/**
	 * A null card is ignored. The card is removed only if its owner is the first list, and the
	 * totals are recomputed for its owner either way.
	 */
	@Override
	public void traderCardInformationRemoved(WishlistCardInfo info)
	{
		if( info != null )
		{
			if( info.getOwnerID() == R.id.trader_card_list_view_1 )
			{
				m_tradeCards_1.remove(info) ;
				m_adapterList_1.notifyDataSetChanged() ;
			}
			recalculateTotal(info.getOwnerID()) ;
		}
	}

	@Override
	public void reloadPrice(WishlistCardInfo priceInfo)
	{
		// Starts a new price lookup for the card; the result comes back through priceChange.
		priceInfo.searchPrice() ;
	}
}
