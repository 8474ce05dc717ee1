package gdg.mtg.mtgdoctor.gamesim.analytics;

import java.util.ArrayList;
import java.util.HashMap;

import mtg.pwc.utils.MTGCard;

/**
 * SAS (Strategy Pattern'ish) that indicates whether pile/deck is array of colors mismatch (eg. RR spell w/ G/R land base)
 *
 */
public class ColorScrewStrategy implements IPileAnalyticsStrategy 
{
	/**
	 * A pile is color screwed when fewer than 40% of its spells can find every colored symbol they
	 * need.
	 */
	private static final double MANA_BASE_COLOR_SCREW_UPPER_BOUND = 0.40; // 40% upperbound

	@Override
	public boolean execute(ArrayList<MTGCard> cardsPile, int start, int end) 
	{
		ArrayList<MTGCard> manaProcucingCards = new ArrayList<MTGCard>(); // Cards that produce mana
		ArrayList<MTGCard> fetchLandCards = new ArrayList<MTGCard>(); // fetch land cards
		ArrayList<MTGCard> spellCards = new ArrayList<MTGCard>(); // Cards that cost mana
		
		// First, separate spell cards and land cards
		int i = start;
		// end is exclusive. Every non-land lands in spellCards, including mana producing ones.
		for(; i < end; ++i)
		{
			MTGCard tempCard = cardsPile.get(i);
			if(tempCard.isCardLand())
			{
				if(tempCard.isCardFetchLand()) // if card is fetch land, add to fetch land card array (they have additional and separate considerations)
				{
					fetchLandCards.add(tempCard);
				}
				else
				{
					manaProcucingCards.add(tempCard); // otherwise, add to mana producer land card array
				}
				
			}
			else
				spellCards.add(tempCard); // Card is a spell card
		}
		
		double spellsNotSatisfied = 0.0; // Spells not satisfied
		
		// Now, determine color screwness
		for(i = 0; i < spellCards.size(); ++i)
		{
			// Spells are checked in pile order. A castable mana producer joins the base, so only
			// spells after it can use it.
			MTGCard spellCardInQuestion = spellCards.get(i); // card we are running colored mana test on
			HashMap<String, Integer> cardSymbolCount = spellCardInQuestion.getManaSymbolsString(); // all colored symbols
		
			boolean canCast = true; // set false once any symbol cannot be satisfied
			// For each colored symbol, loop through to see if mana base can support
			for(String symbols : cardSymbolCount.keySet())
			{
				double colorsNeeded = cardSymbolCount.get(symbols); // # colors needed
				
				// A symbol with a zero count is skipped and never makes the spell unsatisfied.
				if(colorsNeeded <= 0)
					continue;
				
				// Check first large land base
				int k = 0;
				// Each source counts once per symbol and is never used up. Two spells needing the
				// same color can both rely on the same land.
				for(; k < manaProcucingCards.size() && !(colorsNeeded <= 0); ++k)
				{
					MTGCard tempCard = manaProcucingCards.get(k);
					
					if(tempCard.canProduceManaColor(symbols))
					{
						colorsNeeded -= 1.0;
					}
					// If mana producing creature
					else if(!tempCard.isBasicLand() && spellCardInQuestion.isCardCreature() &&
							(tempCard.canProduceColorOnlyCreatures(symbols) || 
								tempCard.canProduceMultiColorOnlyCreatures()))
					{
						colorsNeeded -= 1.0;
					}
					else if(!tempCard.isBasicLand() && spellCardInQuestion.isCardArtifact() &&
							(tempCard.canProduceColorOnlyArtifiacts(symbols) || 
								tempCard.canProduceMultiColorOnlyArtifacts()))
					{
						colorsNeeded -= 1.0;
					}
				}
				
				// Check through fetch land cards
				for(k = 0; k < fetchLandCards.size() && !(colorsNeeded <= 0); ++k)
				{
					MTGCard tempCard = fetchLandCards.get(k);
					
					// Fetch lands are tried only after regular sources, and only non-basic ones
					// count.
					if(!tempCard.isBasicLand())
					{
						if(tempCard.canLandFetchColor(symbols))
							colorsNeeded -= 1.0;
					}
				}
				
				// Can't satisfy, incrememnt spellsNotSatisfied counter and do not add to mana base
				if(colorsNeeded > 0.0)
				{					
					// One unmet symbol marks the whole spell unsatisfied. The break skips its
					// remaining symbols, so each spell counts at most once.
					spellsNotSatisfied += 1.0;
					canCast = false;
					break;
				}
				
			}
			
			// Now, add to mana base (since we were considered to be able to cast spell)
			if(canCast && spellCardInQuestion.canProduceMana())
				manaProcucingCards.add(spellCardInQuestion);
		}
		
		// Example: 10 spells with 7 unsatisfied gives 1 - 0.7 = 0.3 < 0.40, so the result is true.
		// With no spells, 0/0 is NaN and the result is false.
		return 1.0 - spellsNotSatisfied/spellCards.size() < MANA_BASE_COLOR_SCREW_UPPER_BOUND; // true if color screwed deck
	}
}
