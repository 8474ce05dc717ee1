/*
 * Contract for a per-set layout that draws a booster pack's cards from a builder's rarity pools.
 */
package gdg.mtg.mtgdoctor.booster.strategy;

import gdg.mtg.mtgdoctor.booster.MTGBoosterPackBuilder;

import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;

public interface BoosterGenerationStrategy {

	public MTGBoosterPack boosterGeneratorMTG(MTGBoosterPackBuilder builder,
			List<MTGCard> foundCards);
	
}
