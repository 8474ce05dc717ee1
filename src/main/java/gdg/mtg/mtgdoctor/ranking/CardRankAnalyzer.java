package gdg.mtg.mtgdoctor.ranking;

import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.MTGCard;

/**
 * This is the analyzer class that is supposed to return the rank of a specific
 * MTG Card.
 */
public class CardRankAnalyzer {

	/**
	 * Created on first call to getInstance, then shared.
	 */
	private static CardRankAnalyzer m_instance = null;

	private Map<String, Float> m_abilityBonusMap;

	private CardRankAnalyzer() {

		// Keys are matched by exact, case-sensitive String equality, so a lookup must use these
		// spellings.
		m_abilityBonusMap = new HashMap<String, Float>();

		m_abilityBonusMap.put("Hexproof", 1.0f);
		m_abilityBonusMap.put("Indestructible", 0.0f);
		m_abilityBonusMap.put("Double Strike", 0.0f);
		m_abilityBonusMap.put("Unblockable", 0.0f);
		m_abilityBonusMap.put("Infect", 0.0f);
		m_abilityBonusMap.put("Protection from all colors", 0.0f);
		m_abilityBonusMap.put("Protection from everything", 0.0f);
		m_abilityBonusMap.put("Shroud", 0.0f);
		m_abilityBonusMap.put("Flaying", 1.0f);
		m_abilityBonusMap.put("Deathtouch", 0.0f);
		m_abilityBonusMap.put("Lifelink", 1.0f);
		m_abilityBonusMap.put("Regeneration", 0.0f);
		m_abilityBonusMap.put("Flash", 0.0f);
		m_abilityBonusMap.put("Protection from red", 0.0f);
		m_abilityBonusMap.put("Protection from blue", 0.0f);
		m_abilityBonusMap.put("Protection from green", 0.0f);
		m_abilityBonusMap.put("Protection from white", 0.0f);
		m_abilityBonusMap.put("Protection from black", 0.0f);
		m_abilityBonusMap.put("Trample", 0.0f);
		m_abilityBonusMap.put("First Strike", 0.5f);
		m_abilityBonusMap.put("Haste", 0.0f);
		m_abilityBonusMap.put("Landwalk", 1.0f);
		m_abilityBonusMap.put("Wither", 0.0f);
		m_abilityBonusMap.put("Cannot be countered", 0.0f);
		m_abilityBonusMap.put("Vigilance", 0.0f);
		m_abilityBonusMap.put("Defender", 1.0f);
		m_abilityBonusMap.put("Heroic", 0.0f);
		m_abilityBonusMap.put("Reach", 0.0f);
		m_abilityBonusMap.put("Life gain", 1.0f);
		m_abilityBonusMap.put("Mana Producer", 1.0f);

	}

	/**
	 * Retruns the singleton instance.
	 * 
	 * @return CardRankAnalyzer instance.
	 */
	public static CardRankAnalyzer getInstance() {
		if (m_instance == null) {
			m_instance = new CardRankAnalyzer();
		}

		return m_instance;
	}

	/**
	 * Returns the rank of a specific card.
	 * 
	 * @param card
	 *            card to return the rank for.
	 * @return card rank, currently always 0.
	 */
	public float getCardRank(MTGCard card) {
		return 0.0f;
	}

	private float getCMCInfluence(MTGCard card) {
		// The converted mana cost is returned unchanged, widened to float.
		return card.getConvertedManaCost();
	}

	private float getToughnessPowerInfluence(MTGCard card) {
		// Dividing by 2.0f keeps the fraction, so power 3 and toughness 2 give 2.5 rather than 2.
		return (card.getPower() + card.getToughness()) / 2.0f;
	}

	private float getAbilityInfluence(MTGCard card) {
		float abilityInfluence = 0.0f;

		// TODO: add calculation for card's abilities.

		return abilityInfluence;
	}
}
