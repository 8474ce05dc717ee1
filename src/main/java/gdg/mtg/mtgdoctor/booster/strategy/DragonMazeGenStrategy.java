package gdg.mtg.mtgdoctor.booster.strategy;

import gdg.mtg.mtgdoctor.booster.MTGBoosterPackBuilder;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;

public class DragonMazeGenStrategy implements BoosterGenerationStrategy,
		BoosterCardRequirement
{
	/**
	 * Rejects every Guildgate, so the ten regular commons never include one.
	 */
	class GuilGateScapeRequirements implements BoosterCardRequirement
	{
		@Override
		public boolean meetsRequirement(MTGCard cardToCheck)
		{
			return cardToCheck.getCardName().contains("Guildgate") ? false : true; 
		}
	}
	
	@Override
	public MTGBoosterPack boosterGeneratorMTG(MTGBoosterPackBuilder builder, List<MTGCard> foundCards)
	{
		List<MTGCard> boosterCards = new ArrayList<>();
		// Add 10 commons; make sure they aren't Guildgates
		builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 10, boosterCards, new GuilGateScapeRequirements());
		// add 3 uncommons
		builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 3, boosterCards);
		// add rare or mythic
		int chance = builder.getRandomPicker().nextInt(8) + 1;
		// The roll is 1 to 8, so a mythic comes only on an 8, and only if the set has mythics.
		// Otherwise the slot gets a rare.
		if(chance > 7 && builder.getMythicCardListMTG().size() > 0)
		{
			builder.addRandomCardFromListMTG(builder.getMythicCardListMTG(), 1, boosterCards);
		}
		else
		{
			builder.addRandomCardFromListMTG(builder.getRareCardListMTG(), 1, boosterCards);
		}
		// add extra common,rare,mythic
		if(chance < 6)
		{
			// The same roll picks the extra card: 1 to 5 gives a common, 6 a rare, 7 or 8 a
			// mythic. Each must pass meetsRequirement below.
			builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 1, boosterCards, this);
		}
		else if(chance < 7)
		{
			builder.addRandomCardFromListMTG(builder.getRareCardListMTG(), 1, boosterCards, this);
		}
		else
		{
			builder.addRandomCardFromListMTG(builder.getMythicCardListMTG(), 1, boosterCards, this);
		}
		// generate a 15th card to fulfill requirements - just a common
		if(boosterCards.size() < 15)
		{
			// Runs only when fewer than 15 cards were added above.
			builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 1, boosterCards, this);
		}
		MTGBoosterPack booster = new MTGBoosterPack(builder.getLastSetName(), null, boosterCards);
		return booster;
	}
	
	/**
	 * Meets requirements if card is a Guildgate, or if card is a land and is rare or mythic
	 */
	@Override
	public boolean meetsRequirement(MTGCard cardToCheck)
	{
		return cardToCheck.getCardName().contains("Guildgate") || (cardToCheck.isCardLand() && (cardToCheck.isRare() || cardToCheck.isMythicRare()));
	}

}
