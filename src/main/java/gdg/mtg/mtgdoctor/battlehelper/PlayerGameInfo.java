/*
 * Keeps one player's counters for a game in an enum-keyed map, notices the moment life falls to
 * zero or poison reaches ten, and records a single win or loss into an attached deck history. The
 * life and poison change methods compare the new value with the previous one, so the listener
 * hears about a loss only when a threshold is crossed. playerLost and playerWon share one
 * game-ended flag, so only the first of them in a game alters the history. resetGameInfo clears
 * that flag along with the counters, and a static count numbers the default names across all
 * instances.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import java.util.HashMap;

import mtg.pwc.utils.MTGDeckHistory;

public class PlayerGameInfo 
{
    public enum COUNTERS {LIFE, PLANESWALKER, POISON, PLUS_COUNTER, CHARGE_COUNTER, QUEST_COUNTER};
    
	/**
	 * Every key is put by the constructor and by resetGameInfo and none is removed, so the
	 * unboxing gets below always find a value.
	 */
	private HashMap<COUNTERS, Integer> m_hmCounters;
	
	/**
	 * Life after the last change, so that changeLife can tell a crossing from a further drop.
	 */
	private int m_nPrevHealth;
	private int m_nPrevPoison;
	/**
	 * Set by the first playerLost or playerWon call and cleared only by resetGameInfo.
	 */
	private boolean m_bHasGameEnded;
	/**
	 * Shared by all instances; reset() sets it back to zero so that the next player created is
	 * named "Player 1".
	 */
	private static int m_nPlayerCount = 0;
	private String m_sPlayerName;
	private int m_nDeckSelectionIndex = 0;
	
	private MTGDeckHistory m_deckHistory;
	
	private PlayerGameInfoListener m_listener;
	
	public PlayerGameInfo()
	{
	    m_hmCounters = new HashMap<PlayerGameInfo.COUNTERS, Integer>();
	    
		m_nPrevHealth = 20;
		m_nPrevPoison = 0;
		m_bHasGameEnded = false;
		
		m_hmCounters.put(COUNTERS.LIFE, 20);
		m_hmCounters.put(COUNTERS.PLANESWALKER, 0);
		m_hmCounters.put(COUNTERS.POISON, 0);
		m_hmCounters.put(COUNTERS.PLUS_COUNTER, 0);
		m_hmCounters.put(COUNTERS.CHARGE_COUNTER, 0);
		m_hmCounters.put(COUNTERS.QUEST_COUNTER, 0);
		
		m_nPlayerCount++;

		// For example, the third player created since the last reset gets the name "Player 3".
		m_sPlayerName = "Player " + m_nPlayerCount;
	}
	
	public String getPlayerName()
	{
		return m_sPlayerName;
	}
	
	public void setPlayerName(String sName)
	{
		m_sPlayerName = sName;
	}

	public void changeLife(int nVal)
	{
		int nLife = m_hmCounters.get(COUNTERS.LIFE);
		nLife += nVal;
		m_hmCounters.put(COUNTERS.LIFE, nLife);
		
		// Fires only on the crossing: going from 3 to -2 reports a loss, but a further drop from
		// -2 to -5 does not, because m_nPrevHealth is already at or below zero.
		if (nLife <= 0 && m_nPrevHealth > 0 && m_listener != null)
		{
			m_listener.playerLost(this);
		}
		
		m_nPrevHealth = nLife; 
	}

	public void playerLost()
	{
		// Only the first end-of-game call in a game is counted; with no history attached, nothing
		// is recorded and the flag stays unset.
		if (m_deckHistory != null && !m_bHasGameEnded)
		{
			m_bHasGameEnded = true;
			m_deckHistory.setLosses(m_deckHistory.getLosses() + 1);
		}	
	}
	
	public void playerWon()
	{
		if (m_deckHistory != null && !m_bHasGameEnded)
		{	
			m_bHasGameEnded = true;
			m_deckHistory.setWins(m_deckHistory.getWins() + 1);
		}
	}
	
	public int getLife()
	{
		return m_hmCounters.get(COUNTERS.LIFE);
	}
	
	public void changePlanesWalker(int nVal)
	{
		int nPlanes = m_hmCounters.get(COUNTERS.PLANESWALKER);
		nPlanes += nVal;
		m_hmCounters.put(COUNTERS.PLANESWALKER, nPlanes);
	}

	public int getPlanesWalker()
	{
		return m_hmCounters.get(COUNTERS.PLANESWALKER);
	}

	public void changePoison(int nVal)
	{
		int nPoison = m_hmCounters.get(COUNTERS.POISON);
		nPoison += nVal;
		m_hmCounters.put(COUNTERS.POISON, nPoison);
		
		// Same crossing rule as life: going from 9 to 10 reports a loss, and going from 10 to 11
		// does not.
		if (nPoison >= 10 && m_nPrevPoison < 10 && m_listener != null)
		{
			m_listener.playerLost(this);
		}
		
		m_nPrevPoison = nPoison;
	}

	public int getPoison()
	{
		return m_hmCounters.get(COUNTERS.POISON);
	}
	
	/**
	 * Restarts only the default numbering; players that already exist keep their names.
	 */
	public static void reset()
	{
		m_nPlayerCount = 0;
	}
	
	public void resetGameInfo()
	{
		m_hmCounters.put(COUNTERS.LIFE, 20);
		m_hmCounters.put(COUNTERS.PLANESWALKER, 0);
		m_hmCounters.put(COUNTERS.POISON, 0);
		m_hmCounters.put(COUNTERS.PLUS_COUNTER, 0);
		m_hmCounters.put(COUNTERS.CHARGE_COUNTER, 0);
		m_hmCounters.put(COUNTERS.QUEST_COUNTER, 0);
		
		m_nPrevHealth = 20;
		m_nPrevPoison = 0;
		m_bHasGameEnded = false;
	}
	
	public void setDeckSelectionIndex(final int nIndex)
	{
		m_nDeckSelectionIndex = nIndex;
	}
	
	public int getDeckSelectedIndex()
	{
		return m_nDeckSelectionIndex;
	}
	
	public void setDeckHistory(final MTGDeckHistory hist)
	{
		m_deckHistory = hist;
	}
	
	public MTGDeckHistory getDeckHistory()
	{
		return m_deckHistory;
	}
	
	public void setGameInfoListener(PlayerGameInfoListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Uses the same thresholds as the listener checks: life of 0 or less, or poison of 10 or more.
	 */
	public boolean isPlayerGameOver()
	{
		return (getLife() <= 0 || getPoison() >= 10);
	}
}
