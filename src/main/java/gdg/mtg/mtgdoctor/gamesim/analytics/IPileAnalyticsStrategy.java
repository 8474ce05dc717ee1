package gdg.mtg.mtgdoctor.gamesim.analytics;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;

/**
 * SAS (Strategy Pattern'ish) for pile analytics
 *
 */
public interface IPileAnalyticsStrategy 
{
	/**
	 * Examines cards from start up to end (exclusive). True means the check flags the pile.
	 */
	public boolean execute(ArrayList<MTGCard> cardsPile, int start, int end);
}
