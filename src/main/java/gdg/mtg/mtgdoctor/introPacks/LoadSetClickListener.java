package gdg.mtg.mtgdoctor.introPacks;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;
import mtg.pwc.utils.loaders.MTGPrebuiltDeck;

/**
 * Click listener for loading all of the Intro Packs/Event Decks of a single set,
 * depending on user preference selectd
 *
 */
public class LoadSetClickListener implements View.OnClickListener 
{
	private Context m_context; // basic context
	private String m_sSet; // name of the set to load
	private Handler m_uiHandler; // UI handler used for posting runnables back to UI thread
	
	public LoadSetClickListener(Context context, String set)
	{
		super();
		
		m_context = context;
		m_sSet = set;
		m_uiHandler = new Handler();
	}

	/**
	 * Loads all decks of the specified set
	 * @param set - name of the set to load
	 */
	private void loadSet(String set)
	{
		// Each click starts a separate worker thread.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// Progress starts before loading so orientation stays locked and the dialog stays
				// shown for the whole run.
				LoadIntroPacksActivity.startProgress();
				
				MTGLocalDatabaseHelper dbLocal = new MTGLocalDatabaseHelper(m_context); // basic DB helper used to check for missing local cards
				dbLocal.tryDBOpen(); // try opening the local db
				
				MTGDatabaseHelper db = new MTGDatabaseHelper(m_context); // basic DB helper
				
				// Retrieve list of prebuilt decks  
				ArrayList<MTGPrebuiltDeck> deckList = null;
				
				// Initialize deck list depending on the type of deck we are loading
				if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK))
				{
					// Picks the list that matches the type chosen when the activity opened.
					deckList = MTGPreBuiltDeckLoader.getInstance().getDecksInSet(set);
				}
				else if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK))
				{
					deckList = MTGPreBuiltDeckLoader.getInstance().getEventDecksInSet(set);
				}
				
				// Iterate through all the decks within the set
				for(int i = 0; i < deckList.size(); ++i)
				{
					MTGPrebuiltDeck tempDeck = deckList.get(i);
					
					// The counter is 1-based, e.g. the second of 4 decks shows "2/4".
					LoadIntroPacksActivity.updateMessage("Loading decks from \"" + set + "\" " + (i+1) + "/" +
							deckList.size());
					
					MTGPreBuiltDeckLoader.getInstance().loadDeckHelper(
							db, dbLocal, 
							set,
							tempDeck.getDeckName(), tempDeck.getDeckDescription(),
							tempDeck.getCardsInDeck(), tempDeck.getCardsInSideboard());
				}
				
				// Helpers close before finishProgress, which dismisses the dialog and releases the
				// orientation lock.
				dbLocal.close();
				db.close();
				
				LoadIntroPacksActivity.finishProgress();
			}
		});
		thread.start(); // start the thread		
	}
	
	@Override
	public void onClick(View v) 
	{
		loadSet(m_sSet);
	}

	

}
