package gdg.mtg.mtgdoctor.gamesim.analytics;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;

/**
 * Singleton class that analyzes piles/decks for different fall-outs in deck construction
 *
 */
public class CardPileAnalyzer 
{
	/**
	 * Created lazily by getInstance. Neither strategy keeps per-call state in fields, so one
	 * shared instance serves every caller.
	 */
	private static CardPileAnalyzer m_Intance = null; // Instance
	
	private IPileAnalyticsStrategy m_manaScrewed = null; // SAS (Strategy Pattern'ish) that indicates whether pile/deck has enough mana
	private IPileAnalyticsStrategy m_colorScrewed = null; // SAS (Strategy Pattern'ish) that indicates whether pile/deck is array of colors mismatch (eg. RR spell w/ G/R land base)
	
	private CardPileAnalyzer()
	{
		m_manaScrewed = new ManaScrewStrategy();
		m_colorScrewed = new ColorScrewStrategy();
	}
	
	/**
	 * Retrieves singleton instance
	 * @return
	 */
	public static CardPileAnalyzer getInstance()
	{
		// The first call builds the instance, and later calls return that same one.
		if(m_Intance == null)
			m_Intance = new CardPileAnalyzer();

		return m_Intance;
	}
	
	/**
	 * Public mana screw pile tester
	 * @param cardsPile - CardPile input (could be pile, deck, anything in the form of cards)
	 * @param start - start index
	 * @param end - end index
	 * @return
	 */
	public boolean isManaScrewPile(ArrayList<MTGCard> cardsPile, int start, int end)
	{
		// Examines cardsPile from start (inclusive) to end (exclusive). Both must lie within the
		// list, or ArrayList.get throws IndexOutOfBoundsException.
		return m_manaScrewed.execute(cardsPile, start, end);
	}

	/**
	 * Public color screw pile tester
	 * @param cardsPile - CardPile input (could be pile, deck, anything in the form of cards)
	 * @param start - start index
	 * @param end - end index
	 * @return
	 */
	public boolean isColorScrewPile(ArrayList<MTGCard> cardsPile, int start, int end)
	{
		// Uses the same start/end range rule as isManaScrewPile.
		return m_colorScrewed.execute(cardsPile, start, end);
	}
}
