package gdg.mtg.mtgdoctor.decks.tasks.listeners;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * Told, on the UI thread, when a fetch of a card's image or price starts and ends.
 */
public interface FetchCardInformationListener {
	void onFetchInfoStart(IMTGBoardCardTracker tracker, IMTGCard cardBeingFetched);
	void onFetchInfoEnd(IMTGBoardCardTracker tracker, IMTGCard cardBeingFetched);
}
