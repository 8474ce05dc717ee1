/*
 * Recognises either half of a split card and expands it to the full "First // Second" name. The
 * constructor fills two maps, one keyed by the first half and one by the second, so a lookup by
 * either half takes a single map hit. Matching is exact and case-sensitive.
 */
package mtg.pwc.utils;

import java.util.Map;
import java.util.TreeMap;

public class MTGCardInformationManager 
{

	private static MTGCardInformationManager m_Instance = null;

	private Map<String, String> m_split_cards;
	private Map<String, String> m_split_cards_reverse;

	private MTGCardInformationManager()
	{
		
		m_split_cards = new TreeMap<String, String>();
		m_split_cards_reverse = new TreeMap<String, String>();
		
		addSplitCard("Alive", "Well");
		addSplitCard("Armed", "Dangerous");
		addSplitCard("Far", "Away");
		addSplitCard("Beck", "Call");
		addSplitCard("Catch", "Release");
		addSplitCard("Down", "Dirty");
		addSplitCard("Flesh", "Blood");
		addSplitCard("Give", "Take");
		addSplitCard("Breaking", "Entering");
		addSplitCard("Turn", "Burn");
		addSplitCard("Profit", "Loss");
		addSplitCard("Protect", "Serve");
		addSplitCard("Ready", "Willing");
		addSplitCard("Toil", "Trouble");
		addSplitCard("Wear", "Tear");

	}

	/**
	 * Both maps must be filled together; a half present in only one map would expand one way but
	 * not the other.
	 */
	private void addSplitCard(String firstName, String secondName) {
		m_split_cards.put(firstName, secondName);
		m_split_cards_reverse.put(secondName, firstName);

	}

	public static MTGCardInformationManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new MTGCardInformationManager();
		}

		return m_Instance;

	}

	public boolean isSplitCard(String cardName) {

		return m_split_cards.containsKey(cardName)
				|| m_split_cards_reverse.containsKey(cardName);
	}

	/**
	 * Far and Away both give "Far // Away"; a name in neither map comes back unchanged.
	 */
	public String getSplitCardName(String cardName) {
		String desiredValue;
		if (m_split_cards.containsKey(cardName)) {
			cardName += " // " + m_split_cards.get(cardName);
		} else if (m_split_cards_reverse.containsKey(cardName)) {
			desiredValue = m_split_cards_reverse.get(cardName);
			cardName = desiredValue + " // " + cardName;
		}

		return cardName;
	}

}
