/*
 * Sorts cards by name A to Z, ties by multiverse ID, with null cards placed last.
 */
package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

public class AtoZCardNameComparisonStrategy implements
		ICardComparisonStrategy {

	@Override
	public int compareCards(MTGCard card1, MTGCard card2) {
		int result;

		if (card2 == null)
			result = -1;
		else if (card1 == null)
			result = 1;
		else {
			result = card1.getCardName().compareTo(card2.getCardName());
			// Equal names fall back to the ID, so printings that share a name still get an order.
			if (result == 0)
				result = card1.getMultiverseID().compareTo(card2.getMultiverseID());
		}

		return result;
	}

}
