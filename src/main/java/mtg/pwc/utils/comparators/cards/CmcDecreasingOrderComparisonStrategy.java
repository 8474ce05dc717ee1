/*
 * Sorts cards from highest to lowest converted mana cost, ties by descending multiverse ID, with
 * null cards first.
 */
package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

public class CmcDecreasingOrderComparisonStrategy implements
		ICardComparisonStrategy {

	@Override
	public int compareCards(MTGCard card1, MTGCard card2) {
		int result;

		if (card1 == null)
			result = -1;
		else if (card2 == null)
			result = 1;
		else {
			// The swapped arguments reverse the order: costs 5 and 2 give compare(2, 5) < 0,
			// placing the card costing 5 first.
			result = Double.compare(card2.getConvertedManaCost(),
					card1.getConvertedManaCost());
			if (result == 0)
				result = card2.getMultiverseID().compareTo(card1.getMultiverseID());
		}

		return result;
	}

}
