/*
 * Keeps the app's current selection (the active deck, card, board tracker, multiverse ID and a
 * deck count) so screens can hand it to one another, plus a fixed list of missing cards searched
 * by name. The deck, card, tracker and ID live in static fields, so they belong to the class
 * rather than to the instance that getInstance creates on its first call. Replacing the active
 * deck releases the old one. finalize clears the singleton, the deck and the card, so the next
 * getInstance builds a fresh instance.
 */
package mtg.pwc.utils;

import java.util.ArrayList;

import mtg.pwc.utils.boards.IMTGBoardCardTracker;

public class MTGDeckManager
{
	private static MTGDeckManager m_Instance = null;
	/**
	 * Shared by any instance; apart from finalize, setActiveDeck is the only place it changes.
	 */
	private static MTGDeck m_currentDeck = null;
	private static MTGCard m_currentCard = null; 
	private static IMTGBoardCardTracker m_currentTracker = null;
	/**
	 * Starts as an empty string rather than null, so callers can compare it without a null check.
	 */
	private static String m_currentMultiversID = "";
	
	/**
	 * An instance field, so a fresh instance created after finalize rebuilds the list in its
	 * constructor.
	 */
	private ArrayList<MTGMissingCardInfo> m_missingCards;  
	
	private MTGDeckManager()
	{
		// Each entry pairs an ID string with a card name. List order is the search order used by
		// isMissingCardName, so the first name match wins.
		m_missingCards = new ArrayList<MTGMissingCardInfo>();
		
		MTGMissingCardInfo info = new MTGMissingCardInfo("265715", "Unsummon");
		m_missingCards.add(info);

		MTGMissingCardInfo info1 = new MTGMissingCardInfo("245184", "Shock");
		m_missingCards.add(info1);

		MTGMissingCardInfo info2 = new MTGMissingCardInfo("213731", "Inkmoth Nexus");
		m_missingCards.add(info2);

		MTGMissingCardInfo info3 = new MTGMissingCardInfo("249723", "Island");
		m_missingCards.add(info3);

		MTGMissingCardInfo info4 = new MTGMissingCardInfo("249728", "Mountain");
		m_missingCards.add(info4);

		MTGMissingCardInfo info5 = new MTGMissingCardInfo("249731", "Plains");
		m_missingCards.add(info5);

		MTGMissingCardInfo info6 = new MTGMissingCardInfo("249738", "Swamp");
		m_missingCards.add(info6);

		MTGMissingCardInfo info7 = new MTGMissingCardInfo("249721", "Forest");
		m_missingCards.add(info7);

		MTGMissingCardInfo info8 = new MTGMissingCardInfo("109755", "Pendelhaven");
		m_missingCards.add(info8);

		MTGMissingCardInfo info9 = new MTGMissingCardInfo("212635", "Mirari");
		m_missingCards.add(info9);

		MTGMissingCardInfo info10 = new MTGMissingCardInfo("23096", "Skizzik");
		m_missingCards.add(info10);

		MTGMissingCardInfo info11 = new MTGMissingCardInfo("212629", "Masticore");
		m_missingCards.add(info11);

		MTGMissingCardInfo info12 = new MTGMissingCardInfo("194980", "Tinker");
		m_missingCards.add(info12);

		MTGMissingCardInfo info13 = new MTGMissingCardInfo("83483", "Wildfire");
		m_missingCards.add(info13);

		MTGMissingCardInfo info14 = new MTGMissingCardInfo("4547", "Firestorm");
		m_missingCards.add(info14);

		MTGMissingCardInfo info15 = new MTGMissingCardInfo("159089", "Contagion");
		m_missingCards.add(info15);
		
		MTGMissingCardInfo info16 = new MTGMissingCardInfo("247315", "Earthquake");
		m_missingCards.add(info16);
		
		MTGMissingCardInfo info17 = new MTGMissingCardInfo("202501", "Balance");
		m_missingCards.add(info17);
		
		MTGMissingCardInfo info18 = new MTGMissingCardInfo("184597", "Reinforcements");
		m_missingCards.add(info18);
		
		MTGMissingCardInfo info19 = new MTGMissingCardInfo("243426", "White Knight");
		m_missingCards.add(info19);
		
		
		MTGMissingCardInfo info20 = new MTGMissingCardInfo("228262", "Armageddon");
		m_missingCards.add(info20);
		

		MTGMissingCardInfo info21 = new MTGMissingCardInfo("21149", "Pestilence");
		m_missingCards.add(info21);
		
		MTGMissingCardInfo info22 = new MTGMissingCardInfo("202486", "Terror");
		m_missingCards.add(info22);
		
		MTGMissingCardInfo info23 = new MTGMissingCardInfo("109725", "The Rack");
		m_missingCards.add(info23);
		
		MTGMissingCardInfo info24 = new MTGMissingCardInfo("129744", "Spirit Link");
		m_missingCards.add(info24);
		
		MTGMissingCardInfo info25 = new MTGMissingCardInfo("266274", "Clone");
		m_missingCards.add(info25);
		
		MTGMissingCardInfo info26 = new MTGMissingCardInfo("202472", "Stasis");
		m_missingCards.add(info26);
		
		MTGMissingCardInfo info27 = new MTGMissingCardInfo("201161", "Recall");
		m_missingCards.add(info27);
		
		MTGMissingCardInfo info28 = new MTGMissingCardInfo("202571", "Savannah");
		m_missingCards.add(info28);
		
		MTGMissingCardInfo info29 = new MTGMissingCardInfo("202424", "Tundra");
		m_missingCards.add(info29);
		
		MTGMissingCardInfo info30 = new MTGMissingCardInfo("600", "Black Lotus");
		m_missingCards.add(info30);
		
		MTGMissingCardInfo info31 = new MTGMissingCardInfo("247533", "Sol Ring");
		m_missingCards.add(info31);
		
		MTGMissingCardInfo info32 = new MTGMissingCardInfo("129578", "Goblin King");
		m_missingCards.add(info32);
		
		MTGMissingCardInfo info33 = new MTGMissingCardInfo("207906", "Heart Sliver");
		m_missingCards.add(info33);

		MTGMissingCardInfo info34 = new MTGMissingCardInfo("46078", "Crazed Goblin");
		m_missingCards.add(info34);

		
		
	}
	
	/**
	 * A linear scan that ignores case, so shock finds the Shock entry. A name with no match, or a
	 * null name, gives null.
	 */
	public MTGMissingCardInfo isMissingCardName(String name)
	{
		MTGMissingCardInfo result = null;
		
		for(int i=0; i<m_missingCards.size(); i++)
		{
			if(m_missingCards.get(i).cardName.equalsIgnoreCase(name))
			{
				result = m_missingCards.get(i);
				break;
			}
		}
		
		
		return result;
	}
	
	@Override
	public void finalize()
	{
		m_missingCards = null;
		m_Instance = null;
		m_currentCard = null; 
		if(m_currentDeck != null)
			m_currentDeck.releaseMemory();
		m_currentDeck = null;
	}
	
	public static MTGDeckManager getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new MTGDeckManager();
		}
		
		return m_Instance;
	}
	
	/**
	 * A replaced deck gets m_bShouldDispose set and releaseMemory called before its reference is
	 * dropped. Passing the current deck again skips this, and passing null releases the current
	 * deck and leaves none active.
	 */
	public void setActiveDeck(MTGDeck deck)
	{
		if(m_currentDeck != null && m_currentDeck != deck)
		{
			m_currentDeck.m_bShouldDispose = true;
			m_currentDeck.releaseMemory();
		}
		m_currentDeck = deck;
	}
	
	public MTGDeck getActiveDeck()
	{
		return m_currentDeck;
	}
	
	
	
	/**
	 * Only stores the reference; unlike setActiveDeck, it does not release the previous card.
	 */
	public void setActiveCard(MTGCard card)
	{
		m_currentCard = card;
		
	}
	
	public MTGCard getActiveCard()
	{
		return m_currentCard;
	}
	
	/**
	 * The board model's counterpart of the active card: the tracker being edited.
	 */
	public void setActiveTracker(IMTGBoardCardTracker tracker)
	{
		m_currentTracker = tracker;
	}
	
	public IMTGBoardCardTracker getActiveTracker()
	{
		return m_currentTracker;
	}
	
	public String getActiveMultiverseID()
	{
		return m_currentMultiversID;
	}
	
	public void setActiveMultiverseID(String multiverseID)
	{
		m_currentMultiversID = multiverseID;
	}
	
	
	
	

	/**
	 * Zero until setDeckCount is called; as an instance field it starts at zero again in each new
	 * instance.
	 */
	private long mDeckCount;





	public void setDeckCount(long deckCount)
	{
		mDeckCount = deckCount;
	}


	public long getDeckCount()
	{
		return this.mDeckCount;
	}

}
