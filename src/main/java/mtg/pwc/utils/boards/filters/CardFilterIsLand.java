/*
 * Matches cards that report being lands; a null card always yields false.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsLand implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return cardOfInterest == null ? false : cardOfInterest.isCardLand();
	}

}
