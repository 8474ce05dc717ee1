/*
 * Process-wide single instance that owns the ordered list of players, the player picked for
 * editing, a cached list of deck names, and the listener given to each player. A new player
 * receives the current listener when it is created, and setPlayerGameInfoListener pushes a
 * replacement listener to every existing player. playerLost records that player's loss, then scans
 * all players; when exactly one player is not game-over, it records a win for that player. Each
 * history it touches is saved through the database helper.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import mtg.pwc.utils.database.MTGDatabaseHelper;

public class PlayerGameInfoTracker 
{
	private ArrayList<PlayerGameInfo> m_piPlayersInfo;
	
	private static PlayerGameInfoTracker m_Instance = null;
	
	private PlayerGameInfo m_piCurrentInfo;
	
	private String[] m_decksList = null;
	
	private PlayerGameInfoListener m_listener;
	
	private PlayerGameInfoTracker()
	{
		m_piPlayersInfo = new ArrayList<PlayerGameInfo>();
	}
	
	/**
	 * Created on the first call, and the same object is returned afterwards.
	 */
	public static PlayerGameInfoTracker getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new PlayerGameInfoTracker();
		}
		
		return m_Instance; 
	}
	
	public void addNewPlayer()
	{
		if (m_piPlayersInfo != null)
		{
			PlayerGameInfo info = new PlayerGameInfo();
			info.setGameInfoListener(m_listener);
			m_piPlayersInfo.add(info);
		}
	}
	
	public void removePlayer(PlayerGameInfo info)
	{
		if (m_piPlayersInfo != null)
		{
			m_piPlayersInfo.remove(info);
		}
	}
	
	public void removeAllPlayers()
	{
		if (m_piPlayersInfo == null)
		{
			m_piPlayersInfo = new ArrayList<PlayerGameInfo>();
		} 
		
		m_piPlayersInfo.clear();
		
		// Also restarts the default naming, so the next added player is "Player 1" again.
		PlayerGameInfo.reset();
	}
	
	public void resetAllPlayers()
	{
		// Clears counters and game-ended flags, but keeps names, deck selections and histories.
		Iterator<PlayerGameInfo> itr = m_piPlayersInfo.iterator();
		
		while (itr.hasNext())
		{
			itr.next().resetGameInfo();
		}
	}
	
	public PlayerGameInfo getPlayerInfo(int nIndex)
	{
		// An index past the end yields null; for example, with 2 players, index 2 returns null.
		return (m_piPlayersInfo != null && m_piPlayersInfo.size() > nIndex)?m_piPlayersInfo.get(nIndex):null;
	}
	
	public int GetActivePlayers()
	{
		return (m_piPlayersInfo == null)?0:m_piPlayersInfo.size();
	}
	
	public void setCurrentInfo(PlayerGameInfo info)
	{
		m_piCurrentInfo = info;
	}
	
	public PlayerGameInfo getCurrentPlayerInfo()
	{
		return m_piCurrentInfo;
	}

	/**
	 * The database is read only on the first call; later calls return the same cached array.
	 */
	public String[] loadDeckList(Context cont)
	{
		String[] list = null;
		
		if (m_decksList != null)
		{
			list = m_decksList;	
		}
		else
		{
			MTGDatabaseHelper db = new MTGDatabaseHelper(cont);
			
			m_decksList = db.getDecksNames();
			
			db.close();
			
			list = m_decksList;
		}
		
		return list;
	}
	
	public void setPlayerGameInfoListener(PlayerGameInfoListener listener)
	{
		m_listener = listener;
		for (PlayerGameInfo info : m_piPlayersInfo)
		{
			info.setGameInfoListener(m_listener);
		}
	}
	
	public void playerLost(Context con, PlayerGameInfo info)
	{
		info.playerLost();
		
		MTGDatabaseHelper db = new MTGDatabaseHelper(con);
		db.upsertDeckHistory(info.getDeckHistory());
		
		System.out.println("Player Lost: " + (info.getDeckHistory() != null?info.getDeckHistory().getDeckName():"No Deck"));
		
		//get remaining player 
		int nStillPlaying = -1;
		// nCount starts at the number of players and drops by one for each game-over player,
		// including the loser if it meets a threshold; nStillPlaying ends at the last player still
		// in.
		int nCount = m_piPlayersInfo.size();
		
		System.out.println("Count Start: " + nCount);
		
		for (int nIndex = 0; nIndex < m_piPlayersInfo.size(); ++nIndex)
		{
			PlayerGameInfo tempInfo = m_piPlayersInfo.get(nIndex);
			if (tempInfo.isPlayerGameOver())
			{
				nCount--;
			}
			else
			{
				nStillPlaying = nIndex;
			}
		}
		
		// With three players of whom two are over, nCount is 1 and the survivor at nStillPlaying
		// gets the win; with two or more still in, nothing more is recorded.
		if (nCount == 1)
		{	
			PlayerGameInfo tempInfo = m_piPlayersInfo.get(nStillPlaying);
			tempInfo.playerWon();
			db.upsertDeckHistory(tempInfo.getDeckHistory());
			
			System.out.println("Player Won: " + (tempInfo.getDeckHistory() != null?tempInfo.getDeckHistory().getDeckName():"No Deck"));
		}
		
		db.close();
	}
}
