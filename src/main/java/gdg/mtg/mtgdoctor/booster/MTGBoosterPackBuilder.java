/*
 * Builds randomized booster packs for one card set, chosen by its index in the set list from
 * CardSetInformationManager, through a single shared instance. The search-info path loads a set's
 * cards from the database, or fetches them online and stores them when none are found, splits them
 * into rarity lists and fills each pack with commons, uncommons, a rare or mythic and a land. The
 * local-card path splits full MTGCard objects the same way and hands pack building to a strategy
 * chosen by set name, which calls back into the public draw methods, rarity getters and shared
 * Random. The rarity lists, last set name and strategy are instance state, so the subsets must be
 * prepared before any pack is generated or any getter is read.
 */
package gdg.mtg.mtgdoctor.booster;

import gdg.mtg.mtgdoctor.booster.strategy.BoosterCardRequirement;
import gdg.mtg.mtgdoctor.booster.strategy.BoosterGenerationStrategy;
import gdg.mtg.mtgdoctor.booster.strategy.DragonMazeGenStrategy;
import gdg.mtg.mtgdoctor.booster.strategy.InnistradGenStrategy;
import gdg.mtg.mtgdoctor.booster.strategy.NormalBoosterGenStrategy;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * 
 * MTGBoosterPackBuilder is the Singleton that builds the Booster packs. It also
 * has a number of different methods for getting booster sets to be built.
 * 
 */
public class MTGBoosterPackBuilder
{

	/**
	 * Set names indexed by the setNameIndex arguments; filled at construction and refilled by
	 * getSets when null.
	 */
	private String[] boosterChoices;
	private static MTGBoosterPackBuilder m_Instance = null;
	/**
	 * Search-info cards of the current set split by rarity, replaced on each call of
	 * prepareCardSubsets.
	 */
	private List<MTGCardSearchInfo> commonsCards;
	private List<MTGCardSearchInfo> uncommonsCards;
	private List<MTGCardSearchInfo> rareCards;
	private List<MTGCardSearchInfo> mythicCards;
	private List<MTGCardSearchInfo> landCards;

	/**
	 * Full cards of the current set split by rarity for the strategy path; null until
	 * prepareCardSubsetsMTG first runs.
	 */
	private List<MTGCard> commonsCardsMTG;
	private List<MTGCard> uncommonsCardsMTG;
	private List<MTGCard> rareCardsMTG;
	private List<MTGCard> mythicCardsMTG;
	private List<MTGCard> landCardsMTG;

	/**
	 * Set name handed to each new MTGBoosterPack and exposed to strategies through getLastSetName.
	 */
	private String lastSetName;

	/**
	 * Helper used by buildCardFromSearch, set by the generator methods before they draw cards.
	 */
	private MTGDatabaseHelper m_dbHelper = null;
	private BoosterGenerationStrategy m_boosterGenStrat;
	/**
	 * One Random shared by every draw here and by strategies through getRandomPicker.
	 */
	private Random randomPicker = new Random();

	private MTGBoosterPackBuilder()
	{
		buildBoosterSet();
	}

	public static MTGBoosterPackBuilder getInstance()
	{
		// The first call builds the instance and loads the set list; later calls return that same
		// object.
		if (m_Instance == null)
			m_Instance = new MTGBoosterPackBuilder();

		return m_Instance;
	}

	@Deprecated
	private void buildBoosterSet()
	{
		boosterChoices = CardSetInformationManager.getInstance().buildBoosterSet();
	}

	public String[] getSets()
	{
		if (boosterChoices == null)
		{
			buildBoosterSet();
		}

		return boosterChoices;
	}

	/**
	 * Index 0 yields an empty string, so no set filter is added. Any other index yields a query
	 * fragment, e.g. "Innistrad" becomes &set=%5B%22Innistrad%22%5D once the brackets and quotes
	 * are URL-encoded.
	 */
	private String getCardSetURLSearchString(int setIndex)
	{
		String output = "";

		if (setIndex == 0)
			output = "";
		else
		{
			String name = getSets()[setIndex];
			try
			{
				String tempText = "&";
				tempText += URLEncoder.encode("set", "UTF-8");
				tempText += "=";
				tempText += URLEncoder.encode("[\"" + name + "\"]", "UTF-8");

				output = tempText;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				output = "";
			}
		}

		return output;
	}

	public void getBoostersFromSet(MTGDatabaseHelper helper, List<MTGBoosterPack> boostersOut, int setNameIndex, int boosterAmount)
	{
		List<MTGCardSearchInfo> foundCards = new ArrayList<MTGCardSearchInfo>();
		// The index must be valid for getSets(), otherwise the array access throws.
		lastSetName = getSets()[setNameIndex];
		foundCards = helper.loadSetInformationFromDB(lastSetName);
		if (foundCards != null && foundCards.size() > 0)
		{
			System.out.println("Cards Found");
		}
		else
		{
			// Cards are fetched online only when the database has none for the set, and they are
			// stored right away so the next call finds them locally.
			foundCards = OnlineMTGCardBuilder.getInstance().buildCardList(getCardSetURLSearchString(setNameIndex));
			System.out.println("Went Online");
			helper.storeSearchInfo(foundCards);
		}

		prepareCardSubsets(foundCards);

		int i = 0;
		// The pack count is capped by the number of cards found, so asking for 24 packs from a
		// 20-card set gives at most 20.
		for (; i < boosterAmount && i < foundCards.size(); ++i)
		{
			long milis = System.currentTimeMillis();

			MTGBoosterPack pack = boosterGeneratorOptimized(foundCards, helper);
			if (pack != null)
				boostersOut.add(pack);
		}
	}

	public void getBoostersFromSet(MTGLocalDatabaseHelper helper, List<MTGBoosterPack> boostersOut, int setNameIndex, int boosterAmount)
	{
		List<MTGCard> foundCards = new ArrayList<MTGCard>();
		// Index 0 builds nothing and leaves boostersOut unchanged.
		if (setNameIndex != 0)
		{
			lastSetName = getSets()[setNameIndex];
			foundCards = helper.getCardsFromSets(new String[]
			{ lastSetName });
			if (foundCards != null && foundCards.size() > 0)
			{
				System.out.println("Cards Found");

				prepareCardSubsetsMTG(foundCards);

				// The exact set name picks the strategy; any name other than these two uses the
				// normal layout.
				if (lastSetName.equals("Innistrad"))
				{
					m_boosterGenStrat = new InnistradGenStrategy();
				}
				else if (lastSetName.equals("Dragon's Maze"))
				{
					m_boosterGenStrat = new DragonMazeGenStrategy();
				}
				else
				{
					m_boosterGenStrat = new NormalBoosterGenStrategy();
				}

				int i = 0;
				for (; i < boosterAmount && i < foundCards.size(); ++i)
				{
					long milis = System.currentTimeMillis();

					MTGBoosterPack pack = boosterGeneratorMTG(foundCards);
					if (pack != null)
						boostersOut.add(pack);
				}
			}
		}
	}

	private void prepareCardSubsets(List<MTGCardSearchInfo> foundCards)
	{
		commonsCards = new ArrayList<MTGCardSearchInfo>();
		uncommonsCards = new ArrayList<MTGCardSearchInfo>();
		rareCards = new ArrayList<MTGCardSearchInfo>();
		mythicCards = new ArrayList<MTGCardSearchInfo>();
		landCards = new ArrayList<MTGCardSearchInfo>();

		boolean first = false;

		/*
		 * Card Search information is broken into lists of each rarity, so the cards
		 * can be pulled at random.
		 */
		for (int index = 0; index < foundCards.size(); ++index)
		{
			MTGCardSearchInfo tempInfo = foundCards.get(index);

			if (tempInfo != null)
			{
				if (first == false)
					lastSetName = tempInfo.getSetName();

				// The first matching rarity wins, and a card that matches none of these checks
				// goes into no list.
				if (tempInfo.isCommon())
					commonsCards.add(tempInfo);
				else if (tempInfo.isUnCommon())
					uncommonsCards.add(tempInfo);
				else if (tempInfo.isRare())
					rareCards.add(tempInfo);
				else if (tempInfo.isMythicRare())
					mythicCards.add(tempInfo);
				else if (tempInfo.isLand())
					landCards.add(tempInfo);
			}
		}
	}

	private void prepareCardSubsetsMTG(List<MTGCard> foundCards)
	{
		commonsCardsMTG = new ArrayList<MTGCard>();
		uncommonsCardsMTG = new ArrayList<MTGCard>();
		rareCardsMTG = new ArrayList<MTGCard>();
		mythicCardsMTG = new ArrayList<MTGCard>();
		landCardsMTG = new ArrayList<MTGCard>();

		/*
		 * Cards are broken into lists of each rarity, so the cards can be pulled
		 * at random. Basic lands and land-rarity cards go to their own list.
		 */
		for (int i = 0; i < foundCards.size(); ++i)
		{
			MTGCard tempInfo = foundCards.get(i);
			if (tempInfo != null)
			{
				// The land check comes before the rarity checks, so a common basic land goes to
				// the land list and never to commons.
				if (tempInfo.isLandRarity() || tempInfo.getCardType().contains("Basic Land"))
				{
					landCardsMTG.add(tempInfo);
				}
				else
				{
					if (tempInfo.isCommon())
						commonsCardsMTG.add(tempInfo);
					else if (tempInfo.isUnCommon())
						uncommonsCardsMTG.add(tempInfo);
					else if (tempInfo.isRare())
						rareCardsMTG.add(tempInfo);
					else if (tempInfo.isMythicRare())
						mythicCardsMTG.add(tempInfo);
				}
			}
		}
	}

	/**
	 * Builds full MTGCard objects for each drawn slot. There are 15 slots at most either way: 10
	 * commons, 3 uncommons, 1 rare or mythic and 1 land, or an extra common in place of the land.
	 */
	private MTGBoosterPack boosterGenerator(List<MTGCardSearchInfo> foundCards, MTGDatabaseHelper helper)
	{
		m_dbHelper = helper;

		List<MTGCard> boosterCards = new ArrayList<MTGCard>();

		if (landCards.size() <= 0)
		{
			// if there aren't land cards, an extra common fills the land slot.
			addRandomCardFromList(commonsCards, 1, boosterCards);
		}

		addRandomCardFromList(commonsCards, 10, boosterCards);
		addRandomCardFromList(uncommonsCards, 3, boosterCards);

		/*
		 * A random number decides if a mythic is used instead of the rare.
		 */

		if (randomPicker.nextInt(8) + 1 > 7 && mythicCards.size() > 0) // Mythic replaces the rare one time in eight
		{
			addRandomCardFromList(mythicCards, 1, boosterCards);
		}
		else
		{
			addRandomCardFromList(rareCards, 1, boosterCards);
		}

		if (landCards.size() > 0)
			addRandomCardFromList(landCards, 1, boosterCards);

		MTGBoosterPack booster = new MTGBoosterPack(lastSetName, boosterCards);
		return booster;
	}

	private void addRandomCardFromList(List<MTGCardSearchInfo> fromCardsList, int cardAmount, List<MTGCard> cardsOut)
	{
		if (fromCardsList != null && cardsOut != null)
		{
			int rarityCounter = 0;
			// Draws are made with replacement and capped at the list's size, so repeats use up
			// attempts. A 3-card list asked for 10 gives at most 3 cards, and an empty list never
			// reaches nextInt.
			for (int j = 0; j < fromCardsList.size() && rarityCounter < cardAmount; ++j)
			{
				int randomIndex = fromCardsList.size();
				randomIndex = randomPicker.nextInt(randomIndex);
				MTGCardSearchInfo tempInfo = fromCardsList.get(randomIndex);
				// Skip cards already in the booster.
				if (!isCardInBooster(tempInfo.getCardName(), cardsOut))
				{
					MTGCard tempCard = buildCardFromSearch(tempInfo);
					if (tempCard != null)
					{
						cardsOut.add(tempCard);
						++rarityCounter;
					}
				}
			}
		}
	}

	/**
	 * Same slot layout as boosterGenerator, but it keeps the search entries and does no per-card
	 * lookups; the pack gets null as its third argument.
	 */
	private MTGBoosterPack boosterGeneratorOptimized(List<MTGCardSearchInfo> foundCards, MTGDatabaseHelper helper)
	{
		m_dbHelper = helper;

		List<MTGCardSearchInfo> boosterCards = new ArrayList<MTGCardSearchInfo>();

		if (landCards.size() <= 0)
		{
			// if there aren't land cards, an extra common fills the land slot.
			addRandomCardFromListOptimized(commonsCards, 1, boosterCards);
		}

		addRandomCardFromListOptimized(commonsCards, 10, boosterCards);
		addRandomCardFromListOptimized(uncommonsCards, 3, boosterCards);

		/*
		 * A random number decides if a mythic is used instead of the rare.
		 */

		if (randomPicker.nextInt(8) + 1 > 7 && mythicCards.size() > 0) // Mythic replaces the rare one time in eight
		{
			addRandomCardFromListOptimized(mythicCards, 1, boosterCards);
		}
		else
		{
			addRandomCardFromListOptimized(rareCards, 1, boosterCards);
		}

		if (landCards.size() > 0)
			addRandomCardFromListOptimized(landCards, 1, boosterCards);

		MTGBoosterPack booster = new MTGBoosterPack(lastSetName, boosterCards, null);
		return booster;
	}

	/**
	 * Same bounded draw as addRandomCardFromList, but the picked search entry is added directly.
	 */
	private void addRandomCardFromListOptimized(List<MTGCardSearchInfo> fromCardsList, int cardAmount, List<MTGCardSearchInfo> cardsInfoOut)
	{
		if (fromCardsList != null && cardsInfoOut != null)
		{
			int rarityCounter = 0;
			for (int j = 0; j < fromCardsList.size() && rarityCounter < cardAmount; ++j)
			{
				int randomIndex = fromCardsList.size();
				randomIndex = randomPicker.nextInt(randomIndex);
				MTGCardSearchInfo tempInfo = fromCardsList.get(randomIndex);
				// Skip cards already in the booster, by search info.
				if (!isCardInBoosterOptimized(tempInfo.getCardName(), cardsInfoOut))
				{
					cardsInfoOut.add(tempInfo);
					++rarityCounter;

				}
			}
		}
	}

	private MTGBoosterPack boosterGeneratorMTG(List<MTGCard> foundCards)
	{
		return m_boosterGenStrat.boosterGeneratorMTG(this, foundCards);
	}

	/**
	 * Used by the strategies; it follows the same rules, so it can return fewer than cardAmount
	 * cards when the list is small or draws repeat.
	 */
	public void addRandomCardFromListMTG(List<MTGCard> fromCardsList, int cardAmount, List<MTGCard> cardsInfoOut)
	{
		if (fromCardsList != null && cardsInfoOut != null)
		{
			int rarityCounter = 0;
			for (int j = 0; j < fromCardsList.size() && rarityCounter < cardAmount; ++j)
			{
				int randomIndex = fromCardsList.size();
				randomIndex = randomPicker.nextInt(randomIndex);
				MTGCard tempInfo = fromCardsList.get(randomIndex);
				// Skip cards already in the booster.
				if (!isCardInBooster(tempInfo.getCardName(), cardsInfoOut))
				{
					cardsInfoOut.add(tempInfo);
					++rarityCounter;
				}
			}
		}
	}
	
	/** cardAmount random cards of the list, drawn as addRandomCardFromListMTG draws them. */
	public List<MTGCard> getRandomCardsFromListMTG(List<MTGCard> fromCardsList, int cardAmount)
	{
		List<MTGCard> cardsOut = new ArrayList<MTGCard>();
		addRandomCardFromListMTG(fromCardsList, cardAmount, cardsOut);
		return cardsOut;
	}

	/**
	 * A card that fails the requirement uses up an attempt just as a duplicate does, so a strict
	 * requirement on a short list can leave slots unfilled.
	 */
	public void addRandomCardFromListMTG(List<MTGCard> fromCardsList, int cardAmount, List<MTGCard> cardsInfoOut, BoosterCardRequirement req)
	{
		if (fromCardsList != null && cardsInfoOut != null)
		{
			int rarityCounter = 0;
			for (int j = 0; j < fromCardsList.size() && rarityCounter < cardAmount; ++j)
			{
				int randomIndex = fromCardsList.size();
				randomIndex = randomPicker.nextInt(randomIndex);
				MTGCard tempInfo = fromCardsList.get(randomIndex);
				// Skip cards already in the booster or not meeting the requirement.
				if (!isCardInBooster(tempInfo.getCardName(), cardsInfoOut) && req.meetsRequirement(tempInfo))
				{
					cardsInfoOut.add(tempInfo);
					++rarityCounter;
				}
			}
		}
	}


	/**
	 * Duplicates are matched by card name only, so two printings with the same name count as the
	 * same card.
	 */
	private boolean isCardInBooster(String cardName, List<MTGCard> booster)
	{
		for (int i = 0; i < booster.size(); ++i)
		{
			if (booster.get(i).getCardName().equals(cardName))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isCardInBoosterOptimized(String cardName, List<MTGCardSearchInfo> boosterSearchInfo)
	{
		for (int i = 0; i < boosterSearchInfo.size(); ++i)
		{
			if (boosterSearchInfo.get(i).getCardName().equals(cardName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Lookup order is multiverse ID, then card name, then an online fetch by ID, whose result is
	 * stored back into the database.
	 */
	private MTGCard buildCardFromSearch(MTGCardSearchInfo info)
	{
		MTGCard cardOut = null;
		if (m_dbHelper != null)
		{
			cardOut = m_dbHelper.loadCardByMultiverseID(info.getID());
		}
		if (cardOut == null)
		{
			cardOut = m_dbHelper.loadCard(info.getCardName());
		}
		if (cardOut == null)
		{
			cardOut = OnlineMTGCardBuilder.getInstance().buildCardById(info.getID());
			if (m_dbHelper != null)
				m_dbHelper.storeCard(cardOut);
		}
		return cardOut;
	}

	

	/**
	 * These return the live lists, not copies, so changes made by a caller affect later draws;
	 * each is null until prepareCardSubsetsMTG has run.
	 */
	public List<MTGCard> getCommonCardListMTG()
	{
		return commonsCardsMTG;
	}

	public List<MTGCard> getLandCardListMTG()
	{
		return landCardsMTG;
	}

	public List<MTGCard> getUncommonCarListMTG()
	{
		return uncommonsCardsMTG;
	}

	public List<MTGCard> getRareCardListMTG()
	{
		return rareCardsMTG;
	}

	public List<MTGCard> getMythicCardListMTG()
	{
		return mythicCardsMTG;
	}

	/**
	 * Exposed so that strategies draw from the same random sequence as this builder.
	 */
	public java.util.Random getRandomPicker()
	{
		return randomPicker;
	}

	public String getLastSetName()
	{
		return lastSetName;
	}

}
