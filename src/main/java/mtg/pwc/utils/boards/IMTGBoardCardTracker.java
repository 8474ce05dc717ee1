package mtg.pwc.utils.boards;

import java.util.List;

import mtg.pwc.utils.IMTGCard;

/**
 * Keeps the copies of every version of one card name on a board.
 */
public interface IMTGBoardCardTracker extends Iterable<IMTGCard>, Comparable<IMTGBoardCardTracker> {
	IMTGBoard getOwner();
	/** The board that owned the tracker before the last setOwner. */
	IMTGBoard getPrevOwner();
	void setOwner(IMTGBoard owner);

	boolean hasCardWithId(String multiverseId);
	String getCardName();
	IMTGCard getPrimaryCard();

	int getCardAmount(IMTGCard card);
	int getCardVersionCount();
	int getTotalCardAmount(IMTGCard card);
	int addCardCopies(IMTGCard card, int copies);
	int setCardCopies(IMTGCard card, int copies);
	void removeCard(IMTGCard card);
	void removeAllCards(IMTGCard card);

	List<IMTGCard> getCards();
	/** Versions whose copies were set to 0 since they were last added. */
	List<IMTGCard> getRemovedCards();

	boolean setCommander(boolean isCommander);
	boolean isCommander();
}
