/*
 * Looks up a card by the typed name, first in the local database and then through the online
 * builder, and saves any online hit locally. A background thread does the search and posts every
 * view change back to the UI thread. The result is held in a static field. The add buttons put the
 * requested number of copies into the active deck's main deck or sideboard. onPause writes the
 * active deck back when anything was added. Tapping a dual card flips its image, and a long press
 * opens the card's details page in a browser.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.database.MTGDatabaseHelper;

@Deprecated
public class DeckAddCardSearchActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener
{
	EditText cardNameEditBox;
	/**
	 * Set after copies are added and cleared after onPause saves the deck, so a pause with no
	 * changes skips the database write.
	 */
	private boolean isDirty = false;
	/**
	 * Null before any search, during a search and after a failed one, and the add, flip and
	 * long-press handlers do nothing while it is null.
	 */
	private static MTGCard foundCard;
	/**
	 * Reassigned in onCreate and onResume so the search thread opens the database with the
	 * application context.
	 */
	private static Context context;
	ImageView m_cardImageView;
	View m_progressLayout;
	View m_searchBtn;
	View m_searchContenteLayout;
	/**
	 * Filled on the search thread so that the posted runnable can set it on the image view.
	 */
	Drawable m_drCardImageDrawable = null;

	@Override
	public void onCreate(Bundle savedInstances)
	{
		super.onCreate(savedInstances);

		setContentView(R.layout.deck_add_card);
		isDirty = false;
		
		cardNameEditBox = (EditText)findViewById(R.id.deck_search_card_edit);
		cardNameEditBox.setOnFocusChangeListener(this);
		
		m_searchBtn =findViewById(R.id.deck_search_card_button);
		m_searchBtn.setOnClickListener(this);
		
		View addButton = findViewById(R.id.deck_add_card_button);
		addButton.setOnClickListener(this);
		View sbAddButton = findViewById(R.id.deck_add_sb_button);
		sbAddButton.setOnClickListener(this);
		
		m_progressLayout = findViewById(R.id.deck_add_card_progress_layout);
		m_cardImageView = (ImageView)findViewById(R.id.deck_add_card_image);
		m_cardImageView.setOnLongClickListener(this);
		m_cardImageView.setOnClickListener(this);
		m_cardImageView.setClickable(true);
		
		m_searchContenteLayout = findViewById(R.id.deck_add_card_control_layout);
		
		context = getApplicationContext();		
	}

	@Override
	public void onClick(View v)
	{
		int clickId = v.getId();
		
		if( clickId == R.id.deck_add_card_button || clickId == R.id.deck_add_sb_button)
		{
			if( foundCard == null  )
			{
				return;
			}
			//take amount field and add those to the deck
			TextView amountToAdd = (TextView)findViewById(R.id.deck_amount_add_card_edit);
			// An empty amount field parses as "0" and hits the early return below, while "3" adds
			// three copies.
			int amount = Integer.parseInt(amountToAdd.getText().toString().length() > 0 ? amountToAdd.getText().toString() : "0" );
			
			if( amount <= 0 )
			{
				return;
			}
			if( clickId == R.id.deck_add_card_button )
			{
				MTGDeckManager.getInstance().getActiveDeck().addCopiesToDeck(foundCard, amount);
				Toast.makeText(this, "Card(s) Added To Main Deck", Toast.LENGTH_SHORT).show();
			}
			else if(clickId == R.id.deck_add_sb_button )
			{
				MTGDeckManager.getInstance().getActiveDeck().addCopiesToSideboard(foundCard, amount);
				Toast.makeText(this, "Card(s) Added To Sideboard", Toast.LENGTH_SHORT).show();
			}
			isDirty = true;
			
			//select the text for quick entry
			EditText text = (EditText)findViewById(R.id.deck_amount_add_card_edit);
			// Focus returns to the amount field so the next amount can be typed straight away.
			text.requestFocus();
		}
		
		if( clickId == R.id.deck_search_card_button )
		{
			if(cardNameEditBox.getText().toString().length() <= 0  )
			{
				showMessageFloat("Enter Card Name");
				return;
			}
			else
			{
				m_progressLayout.setVisibility(View.VISIBLE);
				m_searchContenteLayout.setVisibility(View.GONE);
				// Cleared before the thread starts, so pressing an add button during the search
				// adds nothing.
				foundCard = null;
				Thread cardSearch = new Thread(new Runnable()
				{
					
					@Override
					public void run() 
					{
						// Views may only be changed on the UI thread, so the button is disabled by
						// posting to its queue. It stays disabled until the search ends.
						m_searchBtn.post(new Runnable(){
							public void run(){
								m_searchBtn.setEnabled(false);
							}
						});
						
						String cardName = cardNameEditBox.getText().toString();
						MTGDatabaseHelper db = new MTGDatabaseHelper(context);
						
						// look in the local database first, then fall back to the online builder
						foundCard = null;
						foundCard = db.loadCard(cardName);
						
						if( foundCard == null )
						{
							// The builder is given the app's data directory as its temporary
							// search directory before each online build.
							OnlineMTGCardBuilder.getInstance().setTempSerchDir(getApplicationContext().getApplicationInfo().dataDir);
							foundCard = OnlineMTGCardBuilder.getInstance().buildCard(cardName);							
							if( foundCard != null )
							{
								// Only online hits are stored, so a later search for the same name
								// is answered by loadCard.
								db.storeCard(foundCard);
							}
						}
						db.close();
						
						m_searchBtn.post(new Runnable(){
							public void run(){
								m_searchBtn.setEnabled(true);
							}
						});
						m_progressLayout.post(new Runnable(){
							public void run(){
								m_progressLayout.setVisibility(View.GONE);								
							}
						});
						if( foundCard == null )
						{
							m_searchBtn.post(new Runnable(){
								public void run(){
									showMessageFloat("\"" +cardNameEditBox.getText().toString() + "\"" + " could not be found.");
								}
							});
						}
						else
						{
							// The image is fetched here on the search thread, not inside the
							// posted runnable.
							m_drCardImageDrawable = foundCard.getCardImage();
							
							m_cardImageView.post(new Runnable(){
								public void run(){
									m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
								}
							});
							
							m_searchContenteLayout.post(new Runnable(){
								public void run(){
									m_searchContenteLayout.setVisibility(View.VISIBLE);								
								}
							});
						}
					}
				});
				cardSearch.start();
			}
		}
		
		// A tap on the image flips a dual card between its two faces, and it does nothing for
		// other cards.
		if( clickId == R.id.deck_add_card_image )
		{
			if( foundCard != null )
			{
				if( foundCard instanceof MTGDualCard )
				{
					// The size is read before the drawable is swapped and then set as the minimum,
					// so the view keeps at least its current size for either face.
					int width = m_cardImageView.getWidth();
					int height = m_cardImageView.getHeight();
					
					//flip to other card
					MTGDualCard dual = (MTGDualCard)foundCard;
					
					dual.setFlipped(!dual.getFlipped());
					m_cardImageView.setBackgroundDrawable(null);
					m_cardImageView.setBackgroundDrawable(dual.getCardImage());
					m_cardImageView.setMinimumWidth(width);
					m_cardImageView.setMinimumHeight(height);
				}
			}
		}
	}
	
	public void showMessageFloat(String s)
	{
		Toast.makeText(this, s ,Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Saving on every pause with changes keeps a rotation or a later process kill from
		// losing added cards.
		if( isDirty == true ) //save the active deck when there are changes
		{
			// The whole active deck is written, not just the cards added since the last save.
			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			db.updateDeck(MTGDeckManager.getInstance().getActiveDeck());
			db.close();
			isDirty = false;
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		context = getApplicationContext();
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if( v.getId() == R.id.deck_search_card_edit && hasFocus == true )
		{
			// Focusing the search field hides the last result and resets the amount to 1 for the
			// next card.
			m_searchContenteLayout.setVisibility(View.GONE);
			((EditText)findViewById(R.id.deck_amount_add_card_edit)).setText("1");
		}
	}

	@Override
	public boolean onLongClick(View v) 
	{
		boolean handled = false;

		// Returns true only in this case, so other long presses are left to default handling.
		if( v.getId() == R.id.deck_add_card_image && foundCard != null)
		{
			// The page address is built from the card's multiverse ID and opened with ACTION_VIEW.
			String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + foundCard.getMultiverseID();
			
			Intent gathererCard = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(gathererLink));
			startActivity(gathererCard);	
			
			handled = true;
		}
		
		return handled;
	}
}
