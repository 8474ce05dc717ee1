/*
 * Matches any non-null card that is not a land; null yields false.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsNotLand implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return (cardOfInterest != null) && !cardOfInterest.isCardLand();
	}
}
