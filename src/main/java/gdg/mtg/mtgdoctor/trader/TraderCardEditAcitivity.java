/*
 * Shows an edit dialog for one card in the trade. The card and the observer arrive through static
 * fields that openTraderCardEditWindow sets before starting the activity, and if no card is set
 * the activity finishes at once. The user can change the quantity or price, restore the start
 * price, switch to another set from the card's set map, remove the card, or open its full details
 * by id. Edits go straight into the shared TraderCardInfo, while removal and price reloads go
 * through the observer to the trade screen, whose onResume recomputes the totals.
 */
package gdg.mtg.mtgdoctor.trader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;

import java.util.ArrayList;
import java.util.Set;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TraderCardEditAcitivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private EditText m_priceEdit;
	private EditText m_quantityEdit;
	
	private Button   m_removeBtn;
	private Button   m_resetBtn;
	private Button   m_updateBtn;
	private Button	 m_viewCardBtn;
	
	/**
	 * Static, because the Intent carries no extras; the next instance reads whatever the last
	 * openTraderCardEditWindow call stored.
	 */
	private static TraderCardInfo m_currInfo;
	public static TraderCardEditActivityObeserver m_observer;
	
	private Spinner m_setSpinner;
	
	/**
	 * The set map's keys in iteration order; spinner positions index straight into this array.
	 */
	String[] m_Sets;
	
	/**
	 * Spinner position of the card's current set. A selection event at this position is not
	 * treated as a change.
	 */
	private int startIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		if(m_currInfo == null)
		{
			this.finish();
			return;
		}
		
		this.setContentView(R.layout.trader_card_edit_view);
		
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // set width to full
		
		this.setTitle(m_currInfo.getCardName());
		
		this.m_quantityEdit = (EditText)this.findViewById(R.id.trader_card_quantity_input);
		this.m_quantityEdit.setText("" + m_currInfo.getQuantity());
		
		this.m_priceEdit = (EditText)this.findViewById(R.id.trader_card_new_price_input);
		this.m_priceEdit.setText("" + m_currInfo.getPrice());
		
		this.m_removeBtn = (Button)this.findViewById(R.id.trader_card_remove_btn);
		this.m_removeBtn.setOnClickListener(this);
		this.m_resetBtn = (Button)this.findViewById(R.id.trader_card_reset_price_btn);
		this.m_resetBtn.setOnClickListener(this);
		
		this.m_updateBtn = (Button)this.findViewById(R.id.trader_card_update_btn);
		this.m_updateBtn.setOnClickListener(this);
		
		this.m_viewCardBtn = (Button)this.findViewById(R.id.trader_card_info_btn);
		this.m_viewCardBtn.setOnClickListener(this);
		
		this.m_setSpinner = (Spinner)this.findViewById(R.id.trader_card_set_spinner);
		this.loadSetIntoSpinner();
	}
	
	public void loadSetIntoSpinner()
	{	
		Set<String> setKeys = this.m_currInfo.getSetMap().keySet();
		
		this.m_Sets = setKeys.toArray(new String[0]);
		
		ArrayAdapter<String> setSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, this.m_Sets);
		setSpinnerAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		
		this.m_setSpinner.setAdapter(setSpinnerAdapter);
		
		// The match ignores case; if no set matches, startIndex stays 0.
		for(int i = 0; i < this.m_Sets.length; ++i)
		{
			if(this.m_currInfo.getCurrentSet().equalsIgnoreCase(m_Sets[i]))
			{
				this.m_setSpinner.setSelection(i);
				startIndex = i;
				break;
			}
		}
		
		// The listener is attached after the initial selection has been set.
		this.m_setSpinner.setOnItemSelectedListener(this);
	}
	
	public static void openTraderCardEditWindow(Activity caller, TraderCardInfo info, TraderCardEditActivityObeserver observer)
	{
		Intent i = new Intent(caller, TraderCardEditAcitivity.class);
		m_currInfo = info;
		m_observer = observer;
		caller.startActivity(i);
	}
	
	// close the window if they touch outside of the dialog.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Either test closes the dialog: an outside-touch event, or a touch point that falls
		// outside the decor view's hit rectangle.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		    finish();
		}
		
		Rect dialogBounds = new Rect(); 
		
		this.getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) { 
		    finish();
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v)
	{
		// Runs the database lookup on the UI thread and opens details only for the first card
		// found with this id.
		if(v.getId() == R.id.trader_card_info_btn)
		{
			// open the database.
			MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(this);
			helper.tryDBOpen();
			
			ArrayList<MTGCard> outCards = new ArrayList<>();
			helper.getCardsByMultiverseID(new String[] { m_currInfo.getCardID() }, outCards);
			
			
			System.out.println("Card ID: " + m_currInfo.getCardID());
			System.out.println("Cards Found: " + outCards.size());
			
			if(outCards.size() > 0)
			{
				MTGDeckManager.getInstance().setActiveCard( outCards.get(0) );
				CardSearchAddViewActivity_v2.openSearchActivity(outCards.get(0), this);
			}	
			
			helper.close();
		}else if(v.getId() == R.id.trader_card_remove_btn)
		{
			if(m_observer != null)
			{
				m_observer.traderCardInformationRemoved(m_currInfo);
			}
			
			this.finish();
		}else if(v.getId() == R.id.trader_card_reset_price_btn)
		{
			// Only the field shows the start price, and it is stored once Update is pressed. A
			// start price of zero or less asks the observer for a new price lookup.
			this.m_priceEdit.setText("" + m_currInfo.getStartPrice());
			
			if(m_currInfo.getStartPrice() <= 0.0)
			{
				if(m_observer != null)
				{
					m_observer.reloadPrice(m_currInfo);
				}
			}
		}else if(v.getId() == R.id.trader_card_update_btn)
		{
			String price = this.m_priceEdit.getText().toString();
			String quatity = this.m_quantityEdit.getText().toString();
	
			// Empty fields count as price 0.0 and quantity 0; text that fails to parse leaves the
			// card unchanged and the dialog open.
			if(price.length() <= 0)
			{
				price = "0.0";
			}
			
			if(quatity.length() <= 0)
			{
				quatity = "0";
			}
			
			double dPrice;
			int nQuantity;
			try
			{
				dPrice = Double.parseDouble(price);
				nQuantity = Integer.parseInt(quatity);
			}
			catch (NumberFormatException e)
			{
				return;
			}
			
			m_currInfo.setPrice(dPrice);
			m_currInfo.setQuantity(nQuantity);
			
			if(m_observer != null)
			{
				// Example: quantity 0 removes the card. Quantity 2 with price 0 keeps it and asks
				// for a new price, while a positive price is simply kept.
				if(nQuantity <= 0)
				{
					m_observer.traderCardInformationRemoved(m_currInfo);
				}else if(dPrice <= 0.0)
				{
					m_observer.reloadPrice(m_currInfo);
				}
			}
			
			this.finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Picking a different set saves the typed quantity, switches the current set, starts a new
		// price lookup and closes the dialog.
		if(parent.getId() == R.id.trader_card_set_spinner)
		{
			if(position >= 0 && position < this.m_Sets.length)
			{
				if(this.startIndex != position)
				{
					String quantity = m_quantityEdit.getText().toString();
					
					if(quantity.length() <= 0)
					{
						quantity = "0";
					}
					
					// Unlike Update, non-numeric text here reaches parseInt without a catch.
					m_currInfo.setQuantity(Integer.parseInt(quantity));
					
					System.out.println("Selected Set: " + m_Sets[position]);
					m_currInfo.setCurrentSet(m_Sets[position]);
					m_currInfo.searchPrice();
					this.finish();
				}
				
				
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	
		
	}
	
}// end class
