/*
 * Builds a standard booster from the builder's rarity lists: ten commons, three uncommons, a rare
 * or mythic and a land, with an extra common standing in when the set has no lands.
 */
package gdg.mtg.mtgdoctor.booster.strategy;

import gdg.mtg.mtgdoctor.booster.MTGBoosterPackBuilder;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;

public class NormalBoosterGenStrategy implements BoosterGenerationStrategy {

	@Override
	public MTGBoosterPack boosterGeneratorMTG(MTGBoosterPackBuilder builder, List<MTGCard> foundCards)
	{
		List<MTGCard> boosterCards = new ArrayList<>();
		// 10 commons, plus one more in place of the land if the set has no lands
		if(builder.getLandCardListMTG().size() > 0 == false) {
			builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 1, boosterCards);
		}
		builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 10, boosterCards);

		// three uncommons
		builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 3, boosterCards);
		
		// Rare Slot
		int rareChance = builder.getRandomPicker().nextInt(8) + 1;
		// rareChance is 1 to 8; only 8, one pack in eight, yields a mythic, and only when the
		// mythic list is non-empty.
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
		// Either path gives 15 cards: 10+3+1+1 with lands, 11+3+1 without.
		MTGBoosterPack booster = new MTGBoosterPack(builder.getLastSetName(), null, boosterCards);
		
		return booster;
	}
	
}
