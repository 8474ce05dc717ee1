/*
 * Fills an Innistrad-style booster from the builder's rarity lists, reserving one common slot for
 * a dual card; the class is itself the requirement passed for that slot.
 */
package gdg.mtg.mtgdoctor.booster.strategy;

import gdg.mtg.mtgdoctor.booster.MTGBoosterPackBuilder;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;

public class InnistradGenStrategy implements BoosterGenerationStrategy, BoosterCardRequirement {

	@Override
	public MTGBoosterPack boosterGeneratorMTG(MTGBoosterPackBuilder builder, List<MTGCard> foundCards)
	{
		List<MTGCard> boosterCards = new ArrayList<>();
		// 10 commons; land, 9 others
		if(builder.getLandCardListMTG().size() > 0 == false) {
			// Without lands this common takes the land slot, so 1+9+1+3+1 and 9+1+3+1+1 (with
			// lands) both reach 15.
			builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 1, boosterCards);
		}
		builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 9, boosterCards);
		// add an extra common that is a dual card
		builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(),1, boosterCards, this);
		
		// three uncommons
		builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 3, boosterCards);
		
		// Rare Slot
		int rareChance = builder.getRandomPicker().nextInt(8) + 1;
		// rareChance is 1 to 8; only 8, one pack in eight, gives a mythic, and only if mythics
		// exist.
		if(rareChance > 7 && builder.getMythicCardListMTG().size() > 0)
		{
			builder.addRandomCardFromListMTG(builder.getMythicCardListMTG(), 1, boosterCards);
		}
		else
		{
			builder.addRandomCardFromListMTG(builder.getRareCardListMTG(), 1, boosterCards);
		}
		
		// land
		if(builder.getLandCardListMTG().size() > 0)
		{			
			builder.addRandomCardFromListMTG(builder.getLandCardListMTG(), 1, boosterCards);			
		}
		
		MTGBoosterPack booster = new MTGBoosterPack(builder.getLastSetName(), null, boosterCards);
		
		return booster;
	}

	
	@Override
	public boolean meetsRequirement(MTGCard cardToCheck) {

		// Only dual cards pass, keeping the reserved common slot dual.
		return (cardToCheck instanceof MTGDualCard);
	}
	
}
