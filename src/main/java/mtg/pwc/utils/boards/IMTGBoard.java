package mtg.pwc.utils.boards;

import java.util.Map;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.IMTGDeck;
import mtg.pwc.utils.boards.group.IBoardGrouping;

/**
 * A board of cards (main board, side board), kept as one tracker per card name.
 */
public interface IMTGBoard extends Iterable<IMTGBoardCardTracker> {
	IMTGDeck getOwner();

	Map<IMTGCard, Integer> getEnchantmentCards();
	Map<IMTGCard, Integer> getSorceryCards();
	Map<IMTGCard, Integer> getInstantCards();
	Map<IMTGCard, Integer> getArtifactCards();
	Map<IMTGCard, Integer> getPlaneswalkerCards();
	Map<IMTGCard, Integer> getLandCards();
	Map<IMTGCard, Integer> getCreatureCards();
	Map<IMTGCard, Integer> getSpellsCards();
	/** Each tracker's primary card with the tracker's total copies. */
	Map<IMTGCard, Integer> flattenBoard();

	IBoardGrouping getGrouper();

	int addCardCopies(IMTGCard card, int copies);
	int setCardCopies(IMTGCard card, int copies);
	int getCardAmount(IMTGCard card);
	int getTotalCardAmount(IMTGCard card);

	boolean hasCard(String cardName);
	IMTGBoardCardTracker getTracker(String cardName);
}
