/*
 * Runs a two-sided trade calculator. The user types a card name and quantity and presses one
 * side's add button, then a worker thread finds the card in the local database and appends a
 * TraderCardInfo to that side's list. Each side's total is the sum of price times quantity, and
 * the profit shown is side two minus side one, colored by its sign. Card lists, totals and
 * adapters are static, so a new activity instance in the same process reuses them and re-registers
 * itself as every card's price listener. Tapping a listed card opens TraderCardEditAcitivity,
 * which reports back through traderCardInformationRemoved and reloadPrice.
 */
package gdg.mtg.mtgdoctor.trader;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.TreeMap;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TraderActivity  extends Activity implements View.OnClickListener, TraderCardInfoObserver, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TraderCardEditActivityObeserver
{
	private AutoCompleteTextView cardNameEditBox;			// input box for card name
	private EditText cardAmountEditBox;						// input box for card amount
	
	/**
	 * Shared by the name-loading thread and every add thread; each one locks on this object, so
	 * open, query and close from different threads never interleave.
	 */
	private MTGLocalDatabaseHelper localHelper;
	/**
	 * Created in onCreate on the main thread, so runnables that worker threads post here run on
	 * the UI thread, where views and adapter data may be changed.
	 */
	private Handler uiHandler;
	
	private TextView m_tradeTotal_1, m_tradeTotal_2;			// trade total displays
	private ListView m_cardsListView_1, m_cardsListView_2;							// display for cards being traded
	private TextView m_profitText;							// profit calculation
	
	// buttons for adding cards to each trade
	View m_addBtn1;
	View m_addBtn2;

	
	/**
	 * Static, so the trade outlives one activity instance in the same process; the static adapter
	 * wraps this same list object, so every change must be followed by notifyDataSetChanged.
	 */
	private static ArrayList<TraderCardInfo> m_tradeCards_1;
	private static ArrayList<TraderCardInfo> m_tradeCards_2;
	private static double 					 m_dTotal_1;
	private static double 					 m_dTotal_2;
	/**
	 * After any recalculateTotal this equals m_dTotal_2 minus m_dTotal_1.
	 */
	private static double					 m_dProfitMargin;
	/**
	 * Set when a suggestion is picked. The next addCardsToTrade reads it and then resets it to
	 * empty, so one pick applies to at most one add.
	 */
	private static String					m_selectedSetName;
	/**
	 * The name text at the moment of picking; the remembered set is used only if the add runs with
	 * exactly this text.
	 */
	private String							m_selectedCardName = "";
	
	private static TraderCardListAdapter m_adapterList_1;
	private static TraderCardListAdapter m_adapterList_2;
	
	/**
	 * Two decimals with '.' forced as separator in onCreate, so 3.5 shows as "3.50" in any locale.
	 */
	private DecimalFormat df2;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.trader_master_view);
		this.uiHandler = new Handler();
		this.cardNameEditBox = (AutoCompleteTextView) this.findViewById(R.id.trader_card_name_input);
		// Cleared on every creation; m_selectedCardName is instance state and starts empty, so no
		// earlier set pick carries over.
		m_selectedSetName = "";
		
		this.cardNameEditBox.requestFocus();
		this.cardNameEditBox.setHint("Card Name");
		
		this.cardNameEditBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				View selectedView = view;	
				TextView setView = (TextView) selectedView.findViewById(R.id.card_set);
				String setName = setView.getText().toString();
				// Remembers the set printed in the picked suggestion row; the next add matches
				// both card name and this set while the name is left as picked.
				m_selectedSetName = setName;
				m_selectedCardName = cardNameEditBox.getText().toString();
			}		
		});
		
		this.cardAmountEditBox = (EditText) this.findViewById(R.id.trader_card_quantity_input);
		
		this.localHelper = new MTGLocalDatabaseHelper(this);
		
		m_addBtn1 = this.findViewById(R.id.trader_card_add_btn_1);
		m_addBtn1.setOnClickListener(this);
		m_addBtn2 = this.findViewById(R.id.trader_card_add_btn_2);
		m_addBtn2.setOnClickListener(this);
		View clearBtn = this.findViewById(R.id.trader_card_clear_btn);
		clearBtn.setOnClickListener(this);
		
		this.m_tradeTotal_1 = (TextView)this.findViewById(R.id.trader_trade_total_1);
		this.m_tradeTotal_2 = (TextView)this.findViewById(R.id.trader_trade_total_2);
		
		
		this.m_cardsListView_1 = (ListView)this.findViewById(R.id.trader_card_list_view_1);
		// Reuses the list and adapter if an earlier instance built them, which keeps the current
		// trade; otherwise both start empty. The adapter gets the application context rather than
		// this activity.
		if(this.m_tradeCards_1 == null)
		{
			this.m_tradeCards_1 = new ArrayList<>();
		}
		if(this.m_adapterList_1 == null)
		{
			this.m_adapterList_1 = new TraderCardListAdapter(this.getApplicationContext(), this.m_tradeCards_1);
		}
			
		
		this.m_cardsListView_1.setAdapter(this.m_adapterList_1);
		this.m_cardsListView_1.setOnItemClickListener(this);
		this.m_cardsListView_1.setClickable(true);
		
		this.m_cardsListView_2 = (ListView)this.findViewById(R.id.trader_card_list_view_2);
		if(this.m_tradeCards_2 == null)
		{
			this.m_tradeCards_2 = new ArrayList<>();
		}
		if(this.m_adapterList_2 == null)
		{
			this.m_adapterList_2 = new TraderCardListAdapter(this.getApplicationContext(), this.m_tradeCards_2);
		}
			
		
		this.m_cardsListView_2.setAdapter(this.m_adapterList_2);
		this.m_cardsListView_2.setOnItemClickListener(this);
		this.m_cardsListView_2.setClickable(true);
		
		// Cards added by an earlier instance still report to that instance; rebinding routes their
		// price updates to this one.
		for(TraderCardInfo info : m_tradeCards_1)
			info.setPriceChangeListener(this);
		for(TraderCardInfo info : m_tradeCards_2)
			info.setPriceChangeListener(this);
		
		this.m_profitText = (TextView)this.findViewById(R.id.trader_profit_margnin_text);
		
		// Profit is zeroed here, and the recalculateTotal calls at the end rebuild both totals and
		// the profit from the kept lists.
		this.m_dProfitMargin = 0.0;
		this.df2 = new DecimalFormat("0.00");
		
		// Without these symbols the formatter would follow the device locale, and the output could
		// use a comma as the decimal mark.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		this.df2.setDecimalFormatSymbols(dfs);
		
		// asynchronously grab card names
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				final Cursor initialCursor;
				// The cursor is fetched under the lock and the helper is closed right away; the
				// cursor itself is then handed to the UI thread for the suggestion adapter.
				synchronized(localHelper)
				{
				localHelper.tryDBOpen();
				
				initialCursor = localHelper.getCardNamesCursor("");
				
				localHelper.close();
				}
				
				uiHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						CardNameCursorAdapter adapter = new CardNameCursorAdapter(getApplicationContext(), initialCursor);
						cardNameEditBox.setAdapter(adapter);
						// Suggestions appear only after two characters have been typed.
						cardNameEditBox.setThreshold(2);
					}
				});				
			}	
		}).start();
		
		// Fills both totals and the profit text from the static lists, so a recreated screen shows
		// the trade that already exists.
		recalculateTotal(R.id.trader_card_list_view_1);
		recalculateTotal(R.id.trader_card_list_view_2);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		recalculateTotal(R.id.trader_card_list_view_1);
		recalculateTotal(R.id.trader_card_list_view_2);
	}
	
	/**
	 * tradeID is a list view id, and any id other than list one's selects side two. An empty or
	 * non-positive quantity becomes 1, and text that is not an integer makes parseInt throw. The
	 * name, quantity and set are copied into finals before the worker starts, so the caller may
	 * clear the inputs as soon as this returns.
	 */
	private void addCardsToTrade(int tradeID)
	{
		final ArrayList<TraderCardInfo> cardList;
		final TraderCardListAdapter adapter;
		final View  addBtn;
		final View listView;
		
		if(tradeID == R.id.trader_card_list_view_1)
		{
			cardList = this.m_tradeCards_1;
			adapter = (TraderCardListAdapter)this.m_cardsListView_1.getAdapter();
			addBtn = this.m_addBtn1;
			listView = this.m_cardsListView_1;
		}else
		{
			cardList = this.m_tradeCards_2;
			adapter = (TraderCardListAdapter)this.m_cardsListView_2.getAdapter();
			addBtn = this.m_addBtn2;	
			listView = this.m_cardsListView_2;
		}
		
		
		final String cardNameToSearch = this.cardNameEditBox.getText().toString();
		String amount = this.cardAmountEditBox.getText().toString();
		
		if(amount.length() <= 0)
		{
			amount = "1";
		}
		
		int amt = Integer.parseInt(amount);
		
		if(amt <= 0)
			amt = 1;
		
		final int searchAmount = amt;
		// Example: pick a name from set A, then edit the name before adding; the names no longer
		// match, so no set filter is applied.
		final String selectedSetName = cardNameToSearch.equals(m_selectedCardName) ? m_selectedSetName : "";
		m_selectedSetName = "";
		
		// make sure we're searching for a valid string
		if(cardNameToSearch.length() > 0)
		{
			// Stays disabled until the worker posts a result, so the same side cannot start a
			// second lookup for this add in the meantime.
			addBtn.setEnabled(false);
			
			// open the database.
			
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					synchronized(localHelper)
					{
					localHelper.tryDBOpen();
					
					String sanetizedCardName = MTGLocalDatabaseHelper.sanetizeString(cardNameToSearch);
					// A WHERE fragment built from the sanitized name and, when present, the
					// sanitized set name.
					String searchQuery = "cardName = '" + sanetizedCardName + "' ";
					if(selectedSetName.length() > 0)
						searchQuery += "AND setName = '" + MTGLocalDatabaseHelper.sanetizeString(selectedSetName) + "' ";
						
					Cursor cursor = localHelper.getCardInfoCursorWithSet(searchQuery);

					if(cursor != null && cursor.getCount() > 0)
					{
						// Maps each matching row's unsanitized set name to column 0, so it holds
						// one entry per set. The edit screen's set spinner lists its keys.
						TreeMap<String, String> setsMap = new TreeMap<>(); 
						
						String cardName = "";
						String cardID = "";
						String set = "";
						int i = 0;
						
						double start = System.currentTimeMillis();
						
						while(cursor.moveToNext())
						{
							set = MTGLocalDatabaseHelper.unSanetizeString( cursor.getString(11) );
							String setShort = cursor.getString(0);
							
							setsMap.put(set, setShort);
							
							// Only the first row supplies the name and id; set keeps the value
							// from the last row read.
							if(i <= 0)
							{
								cardName = MTGLocalDatabaseHelper.unSanetizeString(cursor.getString(1));
								cardID = cursor.getString(0);
								
								++i;
							}
						}
						
						System.out.println("Search Time: " + (System.currentTimeMillis() - start));
						
						// ownerID stores the list view id, which priceChange and
						// traderCardInformationRemoved use to find the card's side.
						final TraderCardInfo cardInfo = new TraderCardInfo(cardID, cardName,  set, searchAmount, uiHandler, setsMap) ;
						cardInfo.setOwnerID(listView.getId());
						cardInfo.setPriceChangeListener( TraderActivity.this );
						
						uiHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								addBtn.setEnabled(true);
								// The list is changed only on the UI thread, because the adapter
								// reads it there.
								cardList.add(cardInfo);
								adapter.notifyDataSetChanged();	
								
								System.out.println("Search Time: " + (System.currentTimeMillis() - start));
							}
							
						});																				
					
						// The lookup's result is posted after the card is listed, so the card first
						// shows with its initial price. priceChange then refreshes the total.
						cardInfo.searchPrice();
						
					}else
					{
						// No matching rows: the button is re-enabled and a toast is shown, and no
						// card is added.
						uiHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								addBtn.setEnabled(true);
								MTGToastManager.getInstance().displayTextToast("No Card Found", TraderActivity.this);
							}
												
						});
					}
					
					// Cleanup stays inside the lock, so the next thread to take it finds the
					// helper already closed.
					if(cursor != null)
						cursor.close();
					localHelper.close();
					}
				}// end run	
			}).start();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clearing the inputs right after the call is fine because addCardsToTrade has already
		// read both fields.
		if(v.getId() == R.id.trader_card_add_btn_1)
		{
			this.addCardsToTrade( R.id.trader_card_list_view_1 );
			this.cardNameEditBox.setText("");
			this.cardAmountEditBox.setText("1");
		}else if(v.getId() == R.id.trader_card_add_btn_2)
		{
			this.addCardsToTrade( R.id.trader_card_list_view_2 );
			this.cardNameEditBox.setText("");
			this.cardAmountEditBox.setText("1");
		}
		else if(v.getId() == R.id.trader_card_clear_btn)
		{
			// The lists are emptied in place rather than replaced, because the static adapters
			// hold these same list objects.
			this.m_tradeCards_1.clear();
			this.m_tradeCards_2.clear();
			
			this.m_dTotal_1 = 0.0;
			this.m_dTotal_2 = 0.0;
			
			this.m_dProfitMargin = 0.0;
			
			this.m_tradeTotal_1.setText("$0.00");	
			this.m_tradeTotal_2.setText("$0.00");
			this.m_profitText.setText("$0.00");
			this.m_profitText.setBackgroundColor(Color.BLACK);
			this.m_profitText.setTextColor(Color.WHITE);
			
			TraderCardListAdapter adapter_1 = (TraderCardListAdapter)this.m_cardsListView_1.getAdapter();
			adapter_1.notifyDataSetChanged();
			
			TraderCardListAdapter adapter_2 = (TraderCardListAdapter)this.m_cardsListView_2.getAdapter();
			adapter_2.notifyDataSetChanged();
			
			this.cardAmountEditBox.setText("1");
			this.cardNameEditBox.setText("");	
			this.m_addBtn1.setEnabled(true);
			this.m_addBtn2.setEnabled(true);
		}
	}

	/**
	 * Reached through the price listener set on each card, and recomputes only the side that owns
	 * the card.
	 */
	@Override
	public synchronized void priceChange(TraderCardInfo priceInfo)
	{
		this.recalculateTotal(priceInfo.getOwnerID());
	}

	/**
	 * Example: side one holds two copies at 1.25, so its total is 2.50; side two holds one copy at
	 * 4.00, so profit is 1.50 and shows green. An id that matches neither list recomputes no total
	 * but still refreshes the profit.
	 */
	private void recalculateTotal(int id)
	{	
		if(id == R.id.trader_card_list_view_1)
		{
			m_dTotal_1 = 0.0;
			
			for(TraderCardInfo info : this.m_tradeCards_1)
			{
				double price = info.getPrice();
				int quantity = info.getQuantity();
				
				this.m_dTotal_1 += (price * quantity);
			}
			
			this.m_tradeTotal_1.setText("$" + this.df2.format(this.m_dTotal_1));
			this.m_adapterList_1.notifyDataSetChanged();
		}else if(id == R.id.trader_card_list_view_2)
		{
			m_dTotal_2 = 0.0;
			
			for(TraderCardInfo info : this.m_tradeCards_2)
			{
				double price = info.getPrice();
				int quantity = info.getQuantity();
				
				this.m_dTotal_2 += (price * quantity);
			}
			
			this.m_tradeTotal_2.setText("$" + this.df2.format(this.m_dTotal_2));
			this.m_adapterList_2.notifyDataSetChanged();
		}
				
		// recalculate profit lol
		
		this.m_dProfitMargin = this.m_dTotal_2 - this.m_dTotal_1;
		
		if(this.m_dProfitMargin > 0.0)
		{
			this.m_profitText.setBackgroundColor(Color.GREEN);
			this.m_profitText.setTextColor(Color.BLACK);
		}else if(this.m_dProfitMargin < 0.0)
		{
			this.m_profitText.setBackgroundColor(Color.RED);
			this.m_profitText.setTextColor(Color.WHITE);
		}else
		{
			this.m_profitText.setBackgroundColor(Color.BLACK);
			this.m_profitText.setTextColor(Color.WHITE);
		}
		
		this.m_profitText.setText("Profit: $" + this.df2.format(this.m_dProfitMargin));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes straight into the backing list, which the adapter shows in the same
		// order.
		TraderCardEditActivityObeserver observer = this;
		
		if(parent.getId() == R.id.trader_card_list_view_1)
		{
			TraderCardInfo info = this.m_tradeCards_1.get(position);
			TraderCardEditAcitivity.openTraderCardEditWindow(this, info, observer);
		}else if(parent.getId() == R.id.trader_card_list_view_2)
		{
			TraderCardInfo info = this.m_tradeCards_2.get(position);
			TraderCardEditAcitivity.openTraderCardEditWindow(this, info, observer);
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
		
	}

	/**
	 * Removal uses the list's equality match on the owner's side and then recomputes that side; a
	 * null card is ignored.
	 */
	@Override
	public void traderCardInformationRemoved(TraderCardInfo info)
	{
		if(info != null)
		{
			if(info.getOwnerID() == R.id.trader_card_list_view_1)
			{
				m_tradeCards_1.remove(info);
				m_adapterList_1.notifyDataSetChanged();
			}else if(info.getOwnerID() == R.id.trader_card_list_view_2)
			{
				m_tradeCards_2.remove(info);
				m_adapterList_2.notifyDataSetChanged();
			}
		
			this.recalculateTotal(info.getOwnerID());
		}
	}

	/**
	 * Starts a new lookup; the new price reaches the totals through priceChange.
	 */
	@Override
	public void reloadPrice(TraderCardInfo priceInfo)
	{
		priceInfo.searchPrice();
	}
	
}// end class
