/*
 * Sorts cards by name Z to A, ties by descending multiverse ID, with null cards first.
 */
package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

public class ZtoACardNameComparisonStrategy implements
		ICardComparisonStrategy {

	@Override
	public int compareCards(MTGCard card1, MTGCard card2) {
		int result;

		if (card1 == null)
			result = -1;
		else if (card2 == null)
			result = 1;
		else {
			// Comparing card2 to card1 reverses the natural order, so "Zebra" sorts before
			// "Apple".
			result = card2.getCardName().compareTo(card1.getCardName());
			if (result == 0)
				result = card2.getMultiverseID().compareTo(card1.getMultiverseID());
		}

		return result;
	}

}
