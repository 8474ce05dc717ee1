/*
 * Shows and edits the owned and foil quantities of one collection card entry. The entry arrives
 * through a static field that openCardEntryWindow sets before it starts the activity. onCreate
 * fills the two fields and starts a background thread that loads the card image and price into the
 * two fragments. The set button parses both fields, writes them to the entry, upserts the entry
 * into the database and returns RESULT_OK to the caller.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.CardImageFragment;
import mtg.pwc.utils.fragments.PricingInfoFragment;

public class CollectionCardEntryActivity extends FragmentActivity implements View.OnClickListener
{
	private EditText m_edCardQty;
	private EditText m_edCardFoilQty;
	
	private View m_btnSet;
	
	private CardImageFragment m_cardImageFrag;
	private PricingInfoFragment m_cardPricingInfo;
	
	/**
	 * Shared by every instance and set only by openCardEntryWindow, so it must be assigned before
	 * the activity starts; it still holds the last entry after the activity closes.
	 */
	private static MTGCollectionCardEntry m_cardEntry;
	
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.collection_card_entry_main);
		
		// Without an entry nothing can be shown, so the activity closes before any view is looked
		// up.
		if ( m_cardEntry == null )
			finish();
		else
		{
			FragmentManager manager = getSupportFragmentManager();
			m_cardImageFrag = (CardImageFragment) manager.findFragmentById( R.id.col_fragment_card_entry_image );
			m_cardPricingInfo = (PricingInfoFragment) manager.findFragmentById( R.id.col_frament_card_entry_pricing );
			
			m_edCardQty = (EditText) findViewById( R.id.col_et_card_qty );
			m_edCardFoilQty = (EditText) findViewById( R.id.col_et_card_foil_qty );
			
			m_btnSet = findViewById( R.id.col_btn_set_info );
			m_btnSet.setOnClickListener(this);
			setTitle( m_cardEntry.getCardName() );

			int qty = m_cardEntry.getCardQty();
			// A stored quantity of zero or less is shown as 1. For example, an entry holding 0
			// shows "1", and pressing set without editing saves 1.
			m_edCardQty.setText("" + ((qty > 0) ? qty : 1 ) );
			ViewFuncHelper.getInstance().moveCursorToEnd( m_edCardQty );
			m_edCardFoilQty.setText("" + m_cardEntry.getCardFoilQty());
			ViewFuncHelper.getInstance().moveCursorToEnd( m_edCardFoilQty );
			
			new Thread( new Runnable()
			{
				public void run()
				{
					// The image lookup uses the multiverse ID with every "MIA" removed, while the
					// price search below gets the full ID.
					m_cardImageFrag.fetchImage( m_cardEntry.getMultiverseID().replace( "MIA", "" ));
					String cardName = OnlineTCGPlayerPriceFetcher.getInstance().getSearchNameForCard(m_cardEntry.getMultiverseID(), m_cardEntry.getCardName(), m_cardEntry.getCardSet(), m_cardEntry.getCardRarity(), MTGCard.isBasicLand( m_cardEntry.getCardName() ), m_cardEntry.getCardCollectorNumber() );
					m_cardPricingInfo.fetchCardPrice(cardName, m_cardEntry.getCardSet() );
				}
			}).start();
		}
	}
	
	public static void openCardEntryWindow( Activity backReturn, MTGCollectionCardEntry cardEntry )
	{
		m_cardEntry = cardEntry;
		Intent openCard = new Intent( backReturn, CollectionCardEntryActivity.class );
		// Request code 100 is what the caller sees in onActivityResult.
		backReturn.startActivityForResult(openCard, 100);
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.col_btn_set_info )
		{
			int qty = 0;
			String tempQty = m_edCardQty.getText().toString();
			// An empty field becomes 0. So does a string of 10 or more characters, which keeps the
			// parse within nine digits (at most 999,999,999, which fits in an int).
			if ( tempQty.length() > 0 && tempQty.length() < 10 )
				qty = Integer.parseInt( tempQty );
			
			int foilQty = 0;
			tempQty = m_edCardFoilQty.getText().toString();
			if (tempQty.length() > 0 && tempQty.length() < 10)
				foilQty = Integer.parseInt( tempQty );
			
			m_cardEntry.setCardQty(qty);
			m_cardEntry.setCardFoilQty(foilQty);
			
			MTGDatabaseHelper helper = new MTGDatabaseHelper( this );
			helper.upsertCollectionCardEntry(m_cardEntry);
			helper.close();
			
			// Hands the launching intent back as the result, so the caller gets no extra data,
			// only RESULT_OK.
			setResult( RESULT_OK, getIntent() );
			finish();
		}
	}
}
