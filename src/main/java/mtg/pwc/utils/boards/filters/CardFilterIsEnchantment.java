/*
 * Matches cards that report being enchantments; null yields false without calling the card.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsEnchantment implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return cardOfInterest == null ? false : cardOfInterest.isCardEnchantment();
	}

}
