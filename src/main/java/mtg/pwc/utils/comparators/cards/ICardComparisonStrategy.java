package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

/**
 * Interface that needs to be implemented when trying to compare two cards
 * together
 * 
 */
public interface ICardComparisonStrategy {

	/**
	 * Compare two cards
	 * 
	 * @param card1
	 * @param card2
	 * @return a negative number, zero or a positive number if card1 is less
	 *         as, equal to or bigger than card2
	 */
	public int compareCards(MTGCard card1, MTGCard card2);

}
