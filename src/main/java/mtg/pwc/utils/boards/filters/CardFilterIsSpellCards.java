/*
 * Matches non-null cards that are neither creatures, lands nor planeswalkers, so non-creature
 * artifacts and enchantments pass.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsSpellCards implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return (cardOfInterest != null) && !cardOfInterest.isCardCreature() && !cardOfInterest.isCardLand() && !cardOfInterest.isCardPlaneswalker();

	}

}
