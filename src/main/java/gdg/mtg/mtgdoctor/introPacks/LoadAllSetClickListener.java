package gdg.mtg.mtgdoctor.introPacks;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Set;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;
import mtg.pwc.utils.loaders.MTGPrebuiltDeck;

/**
 * Click listener for grabbing all of the Intro Packs/Event Decks depending on user preference selectd 
 * (Sets do not have to be one at a time)
 *
 */
public class LoadAllSetClickListener implements View.OnClickListener 
{
	private Context m_context; // basic context
	
	private Handler m_uiHandler; // ui handler for posting runnables
	
	public LoadAllSetClickListener(Context context)
	{
		super();
		
		m_context = context;
		m_uiHandler = new Handler();
	}
	
	/**
	 * Loads all the decks from the selected type (taken from IntroPacks activities)
	 */
	private void loadAllDecks()
	{
		// Loading runs off the UI thread. The progress calls post their UI work through the
		// activity's handler.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// Locks orientation and shows the dialog before any database work starts.
				LoadIntroPacksActivity.startProgress();
				
				MTGLocalDatabaseHelper dbLocal = new MTGLocalDatabaseHelper(m_context); // basic DB helper used to check for missing local cards
				dbLocal.tryDBOpen(); // try opening the local db
				
				MTGDatabaseHelper db = new MTGDatabaseHelper(m_context); // basic DB helper
				Set<String> decksSets = null; // decks to iterate through
				
				int totalAmountOfDecks = 0; // total # deck
				int progressSoFar = 0; // # decks that have been loaded so far
				
				// Depending on the deck type, initialize decks sets accordingly
				if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK))
				{
					decksSets = MTGPreBuiltDeckLoader.getInstance().getPreBuiltDecks().keySet();
					// The total comes from the loader rather than from summing the per-set lists.
					// The overall counter only reaches it when both agree.
					totalAmountOfDecks = MTGPreBuiltDeckLoader.getInstance().getTotalPrebuiltDecks();
				}
				else if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK))
				{
					decksSets = MTGPreBuiltDeckLoader.getInstance().getEventDecks().keySet();
					totalAmountOfDecks = MTGPreBuiltDeckLoader.getInstance().getTotalEventDecks();
				}
				
				// Iterate through each set
				for(String set : decksSets)
				{
					ArrayList<MTGPrebuiltDeck> deckList = null; // decks within a single set
					
					// Depending on the deck type, initialize deck set accordingly
					if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK))
					{
						// The type is checked again for each set. Set names come from the same
						// type's map chosen above.
						deckList = MTGPreBuiltDeckLoader.getInstance().getDecksInSet(set);
					}
					else if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK))
					{
						deckList = MTGPreBuiltDeckLoader.getInstance().getEventDecksInSet(set);
					}
					
					// For each deck in the deck list, prceed to load
					for(int i = 0; i < deckList.size(); ++i)
					{
						MTGPrebuiltDeck tempDeck = deckList.get(i);
						
						// Incremented before the message, so counts are 1-based. Example: the
						// first deck of 3 in a set, with 20 decks in total, shows "1/3" and
						// "Overall Progress 1/20".
						++progressSoFar; // increment progress so far
						LoadIntroPacksActivity.updateMessage("Loading decks from \"" + 
								set + "\" " + (i+1) + "/" + deckList.size() + 
								"\n Overall Progress " + progressSoFar + "/" + totalAmountOfDecks);
						
						MTGPreBuiltDeckLoader.getInstance().loadDeckHelper(
								db, dbLocal, 
								set,
								tempDeck.getDeckName(), tempDeck.getDeckDescription(),
								tempDeck.getCardsInDeck(), tempDeck.getCardsInSideboard());
					}
				}
				
				// Helpers close before finishProgress, so the dialog and orientation lock stay
				// until every deck has been handed to the loader.
				dbLocal.close();
				db.close();
				
				// Posted to the UI thread. It dismisses the dialog and releases the orientation
				// lock.
				LoadIntroPacksActivity.finishProgress();
			}
		});
		thread.start(); // start the thread		
	}
	
	@Override
	public void onClick(View v) 
	{
		loadAllDecks();
	}

}
