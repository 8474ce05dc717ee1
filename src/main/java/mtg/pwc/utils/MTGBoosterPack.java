package mtg.pwc.utils;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * A booster pack of one set: its cards, or the search infos of its cards until they are loaded.
 */
public class MTGBoosterPack
{
	private String m_setName;
	private List<MTGCardSearchInfo> m_cardInfos;
	private List<MTGCard> m_cards;
	private boolean m_boosterOpen = false;

	public MTGBoosterPack(String setName, List<MTGCard> cards)
	{
		this(setName, null, cards);
	}

	public MTGBoosterPack(String setName, List<MTGCardSearchInfo> cardInfos, List<MTGCard> cards)
	{
		m_setName = setName;
		m_cardInfos = cardInfos;
		m_cards = cards != null ? cards : new ArrayList<MTGCard>();
	}

	/**
	 * Turns the pack's search infos into cards, by multiverse id and else by name, once.
	 */
	public void loadCardFromSearchInfo(MTGDatabaseHelper helper)
	{
		if (m_cardInfos == null)
			return;

		for (MTGCardSearchInfo info : m_cardInfos)
		{
			MTGCard card = helper.loadCardByMultiverseID(info.getID());
			if (card == null)
				card = helper.loadCard(info.getCardName());
			if (card != null)
				m_cards.add(card);
		}
		m_cardInfos = null;
	}

	public List<MTGCard> getCards()
	{
		return m_cards;
	}

	public String getSetName()
	{
		return m_setName;
	}

	public boolean isBoosterOpen()
	{
		return m_boosterOpen;
	}

	public void setBoosterOpen(boolean open)
	{
		m_boosterOpen = open;
	}
}
