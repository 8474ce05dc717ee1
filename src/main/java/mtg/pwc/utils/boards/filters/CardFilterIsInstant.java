/*
 * Matches cards that report being instants; a null card always yields false.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsInstant implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return cardOfInterest == null ? false : cardOfInterest.isCardInstant();
	}
}
