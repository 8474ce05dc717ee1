package mtg.pwc.utils.eventhandlers.events;

import gdg.mtg.mtgdoctor.battlehelper.PlayerGameInfo;

import mtg.pwc.utils.eventhandlers.MTGEvent;

/**
 * 
 * Event denoting that a player was removed during a BattleHelper game
 * 
 */
public class BattleHelperPlayerRemovedEvent extends MTGEvent {

	/**
	 * Holds the PlayerGameInfo exactly as passed in. The constructor does not check it for null.
	 */
	private PlayerGameInfo m_playerRemove;

	public BattleHelperPlayerRemovedEvent(PlayerGameInfo infoRemoved) {
		m_playerRemove = infoRemoved;
	}

	public PlayerGameInfo getPlayerRemoved() {
		return m_playerRemove;
	}

}
