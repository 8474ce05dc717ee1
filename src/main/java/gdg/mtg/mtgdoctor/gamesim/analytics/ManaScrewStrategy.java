package gdg.mtg.mtgdoctor.gamesim.analytics;

import java.util.ArrayList;
import java.util.Collections;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.comparators.ManaProducersComparator;
import mtg.pwc.utils.manacost.MTGCostUnitManager;

/**
 * SAS (Strategy Pattern'ish) that indicates whether pile/deck has enough mana
 *
 */
public class ManaScrewStrategy implements IPileAnalyticsStrategy
{
	private static final double MANA_BASE_SCREW_UPPER_BOUND = 0.40; //40% upperbound 
	
	@Override
	public boolean execute(ArrayList<MTGCard> cardsPile, int start, int end) 
	{
		ArrayList<MTGCard> finalManaProducers = new ArrayList<MTGCard>(); // Final mana base, consisting of "true" mana producers
		ArrayList<MTGCard> spellsToCast = new ArrayList<MTGCard>(); // Cards that cost mana
		ArrayList<MTGCard> spellsToCastProducers = new ArrayList<MTGCard>(); // Cards that both cost mana AND produce mana
		
		// First, gather cards that produce mana
		for(int i = start; i < end; ++i)
		{
			// end is exclusive.
			MTGCard card = cardsPile.get(i);
			
			// Lands join the mana base with no cost check.
			if(card.isCardLand())
				finalManaProducers.add(card); // lands are "true" mana producers
			else
			{
				if(card.canProduceMana())
					spellsToCastProducers.add(card); // spell cards that produce mana go into array for consideration of whether they are "true" mana producers
				else
					spellsToCast.add(card); // Card is just a spell card
			}
		}
		
		// Castable producers count toward the numerator but not the denominator, so the ratio can
		// exceed 1. Example: 10 plain spells, 3 castable plus 1 castable producer gives 4/10 =
		// 0.4, which is not below 0.40, so the result is false. With no plain spells the result is
		// false (Infinity or NaN).
		int possibleCardCast = 0; // You can count "true" mana producers as spells that could be cast
		
		// This is here to always see if we can cast new land in the presence of others
		Collections.sort(finalManaProducers, new ManaProducersComparator());
		
		// Iterate through all cards that cost mana AND produce mana
		for(MTGCard cardInQuestion : spellsToCastProducers)
		{
			// If can cast card, assume we can reliably trust it in the mana base (eg. black lotus, manregia, etc.)
			// Thus, add to mana base
			if(MTGCostUnitManager.getInstance().canCardBeCast(cardInQuestion, finalManaProducers))
			{
				// Adding the card now lets later producers and all plain spells pay with it.
				// Producers are tried in pile order, so one only helps those after it.
				if(cardInQuestion.canProduceMana()) // paranoid measures again
					finalManaProducers.add(cardInQuestion);
					
				++possibleCardCast;
			}
		}
		
		// Iterate through all cards that cost mana
		for(MTGCard cardInQuestion : spellsToCast)
		{
			// Check if we can cast card, if we can, then it is satisfied w/ mana base
			if(MTGCostUnitManager.getInstance().canCardBeCast(cardInQuestion, finalManaProducers))
				++possibleCardCast;
		}
				
		// Return true if ratio of castable cards to non-producing spells is less than specified threshold
		return possibleCardCast*1.0/spellsToCast.size() < MANA_BASE_SCREW_UPPER_BOUND;
	}
}
