/*
 * Sorts cards from lowest to highest converted mana cost, ties by ascending multiverse ID, with
 * null cards last.
 */
package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

public class CmcIncreasingOrderComparisonStrategy implements
		ICardComparisonStrategy {

	@Override
	public int compareCards(MTGCard card1, MTGCard card2) {
		int result;

		if (card2 == null)
			result = -1;
		else if (card1 == null)
			result = 1;
		else {
			// Costs 2 and 5 give a negative result, so the cheaper card comes first.
			result = Double.compare(card1.getConvertedManaCost(),
					card2.getConvertedManaCost());
			if (result == 0)
				result = card1.getMultiverseID().compareTo(card2.getMultiverseID());
		}

		return result;
	}

}
