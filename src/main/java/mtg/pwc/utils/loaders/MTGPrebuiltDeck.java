/*
 * Holds a prebuilt deck's set, name, description, main cards and sideboard cards, fixed at
 * construction and read back through getters.
 */
package mtg.pwc.utils.loaders;

public class MTGPrebuiltDeck
{
	private String m_sDeckName;
	private String m_sSetName;
	private String m_sDeckDesc;
	private String[] m_arrCardsInDeck;
	private String[] m_arrCardsInSideboard;

	/**
	 * Set name comes before deck name here; arrays are kept as passed, so the caller's later
	 * changes show through.
	 */
	public MTGPrebuiltDeck(String setName, String deckName, String deckDesc,
			String[] cards, String[] sideboard)
	{
		super();
		m_sDeckName = deckName;
		m_sSetName = setName;
		m_sDeckDesc = deckDesc;
		m_arrCardsInDeck = cards;
		m_arrCardsInSideboard = sideboard;
	}

	public String getDeckName()
	{
		return m_sDeckName;
	}

	public String getSetName()
	{
		return m_sSetName;
	}

	public String getDeckDescription()
	{
		return m_sDeckDesc;
	}

	public String[] getCardsInDeck()
	{
		return m_arrCardsInDeck;
	}

	public String[] getCardsInSideboard()
	{
		return m_arrCardsInSideboard;
	}
}
