package gdg.mtg.mtgdoctor.introPacks;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;
import mtg.pwc.utils.loaders.MTGPrebuiltDeck;

/**
 * Click listener responsible for loading a single deck
 *
 */
public class LoadDeckClickListener implements View.OnClickListener 
{
	private Context m_context; // basic context
	
	private String m_sSet; // prebuilt set name
	private String m_sDeckName; // prebuilt deck name
	
	private Handler m_uiHandler; // handler for posting runnables back to UI thread
	
	public LoadDeckClickListener(Context context, String set, String deck)
	{
		super();
		
		m_context = context;
		m_sSet = set;
		m_sDeckName = deck;
		m_uiHandler = new Handler();
	}
	
	/**
	 * Loads the deck
	 * @param set - prebuilt set name
	 * @param deckName - prebuilt deck name
	 */
	private void loadDeck(String set, String deckName)
	{
		// Same worker-thread order as the set loaders: lock and show progress, load, close the
		// helpers, then dismiss.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				LoadIntroPacksActivity.startProgress();
				
				MTGLocalDatabaseHelper dbLocal = new MTGLocalDatabaseHelper(m_context); // basic DB helper used to check for missing local cards
				dbLocal.tryDBOpen(); // try opening the local db
				
				MTGDatabaseHelper db = new MTGDatabaseHelper(m_context); // basic DB helper
				
				// Retrieve list of prebuilt decks  
				ArrayList<MTGPrebuiltDeck> deckList = null;
				
				// Initialize deck list depending on the type of deck we are loading
				if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK))
				{
					deckList = MTGPreBuiltDeckLoader.getInstance().getDecksInSet(set);
				}
				else if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK))
				{
					deckList = MTGPreBuiltDeckLoader.getInstance().getEventDecksInSet(set);
				}
				
				// Iterate through prebuilt deck list until you get to the deecired one
				for(int i = 0; i < deckList.size(); ++i)
				{
					// Decks are matched by name within the set, and only the first match loads.
					MTGPrebuiltDeck tempDeck = deckList.get(i); // get a deck
					
					// Found the deck we wanted, load it up
					if(tempDeck.getDeckName().equals(deckName))
					{
						// m_sDeckName equals deckName here because onClick passes it unchanged.
						LoadIntroPacksActivity.updateMessage("Loading deck \"" + m_sDeckName + "\" from \"" + 
								set + "\"");
						
						MTGPreBuiltDeckLoader.getInstance().loadDeckHelper(
								db, dbLocal, 
								set,
								tempDeck.getDeckName(), tempDeck.getDeckDescription(),
								tempDeck.getCardsInDeck(), tempDeck.getCardsInSideboard());
						
						// Update number of decks currently loaded in Deck Manager Activity
						long deckCount = MTGDeckManager.getInstance().getDeckCount();
						// The count changes only when a matching deck was found and loaded. If no
						// name matches, nothing loads and the count stays.
						++deckCount; // upate count to reflect additional deck added
						MTGDeckManager.getInstance().setDeckCount(deckCount);
						
						// Stopping at the first match keeps a duplicated name from loading twice.
						break;
					}
				}
				
				dbLocal.close();
				db.close();
				
				// Runs whether or not a deck matched, so the dialog always closes.
				LoadIntroPacksActivity.finishProgress();
			}
		});
		thread.start(); // start the thread		
	}
	
	@Override
	public void onClick(View v) 
	{
		loadDeck(m_sSet, m_sDeckName);
	}

}
