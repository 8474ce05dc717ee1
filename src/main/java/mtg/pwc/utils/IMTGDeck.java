package mtg.pwc.utils;

import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * A deck as the board model sees it: the owner of its boards.
 */
public interface IMTGDeck {
	String getName();
	/** The main board tracker of the commander, or null when none is known. */
	IMTGBoardCardTracker getCommander();
	boolean isCommanderDeck();
	/** Null or empty clears the commander. */
	void setCommanderId(String multiverseID);
}
