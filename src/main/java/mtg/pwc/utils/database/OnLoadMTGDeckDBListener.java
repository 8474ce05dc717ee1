package mtg.pwc.utils.database;

import mtg.pwc.utils.MTGCard;

/**
 * Told of each card as a deck loads from the user database.
 */
public interface OnLoadMTGDeckDBListener
{
	void onLoadCard(boolean isSideboard, int curr, int max, MTGCard card);
}
