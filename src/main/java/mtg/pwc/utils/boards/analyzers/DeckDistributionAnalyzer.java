package mtg.pwc.utils.boards.analyzers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGPair;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.comparators.LandSuggestionComparator;

/**
 * Analyzes the distributions of a board and caches the results of the last analyzed board
 */
public class DeckDistributionAnalyzer {

	/**
	 * The single instance is created eagerly and shared by all callers, and so is its cache.
	 */
	private static DeckDistributionAnalyzer INSTANCE = new DeckDistributionAnalyzer();

	/**
	 * Weak references let the board and the result maps be collected once no caller holds them. A
	 * collected entry just forces a fresh computation.
	 */
	private WeakReference<IMTGBoard> mLastAnalyzed;
	private WeakReference<Map<String, Integer>> mLastCardTypeDistribution;
	private WeakReference<Map<String, Integer>> mLastManaImprovedDistribution;
	private WeakReference<Map<String, Integer>> mLastManaDistribution;
	private WeakReference<Map<String, ArrayList<IMTGCard>>> mLastManaSymbolCardDistribution;
	private WeakReference<Map<String, Integer>> mLastCardRarityDistribution;
	private WeakReference<Map<String, Integer>> mLastBasicLandDistribution;
	private WeakReference<Map<Integer, Integer>> mLastManaCurveDistribution;
	private WeakReference<Map<Integer, List<MTGPair<IMTGCard, Integer>>>> mLastManaCurveImprovedDistribution;

	private DeckDistributionAnalyzer() {

	}

	/**
	 * Get a reference to the single instance of this class
	 * 
	 * @return the single instance of this class
	 */
	public static DeckDistributionAnalyzer getInstance() {
		return INSTANCE;
	}

	/**
	 * Gets the card type distribution for the given board
	 * 
	 * @param boardToAnalyze the board containing cards to analyze
	 * 
	 * @return the card type distribution map for the given board
	 */
	public Map<String, Integer> getCardTypeDistribution(IMTGBoard boardToAnalyze) {
		// Each getter keeps its own cached map, but all getters share one last-analyzed board. A
		// cached map is returned only while that board equals the given one and the map has not
		// been collected. The same map instance is returned again, so any change a caller makes to
		// it shows up in later cached results.
		Map<String, Integer> cached = (mLastCardTypeDistribution == null) ? null : mLastCardTypeDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		Map<String, Integer> distribution = new TreeMap<>();
		// default values
		distribution.put("Creature", 0);
		distribution.put("Sorcery", 0);
		distribution.put("Enchantment", 0);
		distribution.put("Instant", 0);
		distribution.put("Artifact", 0);
		distribution.put("Land", 0);
		distribution.put("Planeswalker", 0);
		distribution.put("Conspiracy", 0);
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			// The checks run in this order, and each card counts under its first matching type
			// only. For example, a card that is both creature and artifact counts as Creature.
			if (card.isCardCreature()) {
				int counter = distribution.get("Creature");
				distribution.put("Creature", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardEnchantment()) {
				int counter = distribution.get("Enchantment");
				distribution.put("Enchantment", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardInstant()) {
				int counter = distribution.get("Instant");
				distribution.put("Instant", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardSorcery()) {
				int counter = distribution.get("Sorcery");
				distribution.put("Sorcery", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardArtifact()) {
				int counter = distribution.get("Artifact");
				distribution.put("Artifact", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardLand()) {
				int counter = distribution.get("Land");
				distribution.put("Land", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardPlaneswalker()) {
				int counter = distribution.get("Planeswalker");
				distribution.put("Planeswalker", counter += tracker.getTotalCardAmount(card) * 1);
			} else if (card.isCardConspiracy()) {
				int counter = distribution.get("Conspiracy");
				distribution.put("Conspiracy", counter += tracker.getTotalCardAmount(card) * 1);
			}
		}
		mLastCardTypeDistribution = new WeakReference<>(distribution);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return distribution;
	}

	/**
	 * Gets the card rarity distribution for given board
	 * 
	 * @param boardToAnalyze the board containing cards to analyze
	 * 
	 * @return the rarity distribution of given board
	 */
	public Map<String, Integer> getCardRarityDistribution(IMTGBoard boardToAnalyze) {
		Map<String, Integer> cached = (mLastCardRarityDistribution == null) ? null : mLastCardRarityDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		TreeMap<String, Integer> distribution = new TreeMap<>();
		// default values
		distribution.put("Common", 0);
		distribution.put("Uncommon", 0);
		distribution.put("Rare", 0);
		distribution.put("Mythic Rare", 0);
		distribution.put("Timeshifted", 0);
		distribution.put("Unknown", 0);
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			// Mythic rare is tested before rare, so a card matching both is counted once. Cards
			// with land rarity are counted as Common.
			if (card.isMythicRare()) {
				increaseCountInMap(distribution, "Mythic Rare", tracker.getTotalCardAmount(card));
			} else if (card.isRare()) {
				increaseCountInMap(distribution, "Rare", tracker.getTotalCardAmount(card));
			} else if (card.isUnCommon()) {
				increaseCountInMap(distribution, "Uncommon", tracker.getTotalCardAmount(card));
			} else if (card.isCommon() || card.isLandRarity()) {
				increaseCountInMap(distribution, "Common", tracker.getTotalCardAmount(card));
			} else {
				increaseCountInMap(distribution, "Unknown", tracker.getTotalCardAmount(card));
			}
		}
		mLastCardRarityDistribution = new WeakReference<>(distribution);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return distribution;
	}

	/**
	 * Gets the BasicLand distribution from the given BasicLands board
	 * 
	 * @param boardToAnalyze the BasicLands board
	 * 
	 * @return the distribution of basic lands
	 */
	public Map<String, Integer> getBasicLandDistribution(IMTGBoard boardToAnalyze) {
		Map<String, Integer> cached = (mLastBasicLandDistribution == null) ? null : mLastBasicLandDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		TreeMap<String, Integer> distribution = new TreeMap<>();
		// default values
		distribution.put(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0], 0);
		distribution.put(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0], 0);
		distribution.put(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0], 0);
		distribution.put(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0], 0);
		distribution.put(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0], 0);
		distribution.put(EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[0], 0);
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			if (card.isBasicLand()) {
				String cardName = card.getCardName();
				// Only the first land name of each type is a key. An exact, case-sensitive name
				// match counts directly.
				if (distribution.containsKey(cardName)) {
					int counter = distribution.get(cardName);
					counter += tracker.getTotalCardAmount(card) * 1;
					distribution.put(card.getCardName(), counter);
				} else {
					// other colorless land names are counted under the first colorless land name
					String colorlessKey = EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[0];
					// Other names are compared case-insensitively against the colorless land names
					// and counted under the first one. A basic land matching neither is not
					// counted.
					for(String landName : EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()){
						if(landName.equalsIgnoreCase(cardName)){
							int counter = distribution.get(colorlessKey);
							counter += tracker.getTotalCardAmount(card) * 1;
							distribution.put(colorlessKey, counter);
							break;
						}
					}
				}
			}
		}
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		mLastBasicLandDistribution = new WeakReference<>(distribution);
		return distribution;
	}

	/**
	 * Gets the distribution of the mana symbols used in the given board
	 * 
	 * @param boardToAnalyze the board containing cards to hold
	 * 
	 * @return a map containing the color pips for each color used
	 */
	public Map<String, Integer> getManaDistribution(IMTGBoard boardToAnalyze) {
		Map<String, Integer> cached = (mLastManaDistribution == null) ? null : mLastManaDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		Map<String, Integer> m_distributionMap = new TreeMap<>();
		// default values
		m_distributionMap.put(EManaCostTypes.COST_TYPE_BLACK.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_WHITE.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_RED.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_BLUE.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_GREEN.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), 0);
		m_distributionMap.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), 0);
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			// Each color adds pips times copies. Example: 3 copies of a card with 2 Blue pips add
			// 6 to Blue. Putting to existing keys changes no structure, so the keySet iteration
			// stays valid.
			for (String s : m_distributionMap.keySet()) {
				int counter = m_distributionMap.get(s);
				int newMana = card.getManaAMount(s);
				m_distributionMap.put(s, counter += tracker.getTotalCardAmount(card) * newMana);
			}
		}
		mLastManaDistribution = new WeakReference<>(m_distributionMap);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return m_distributionMap;
	}

	/**
	 * Gets the distribution of the mana symbols used in the given board
	 * 
	 * @param boardToAnalyze the board containing cards to hold
	 * 
	 * @return a map containing the color pips for each color used
	 */
	public Map<String, Integer> getManaDistributionImproved(IMTGBoard boardToAnalyze) {
		Map<String, Integer> cached = (mLastManaImprovedDistribution == null) ? null : mLastManaImprovedDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		Map<String, Integer> distributionMap = new TreeMap<>();
		// default values
		distributionMap.put(EManaCostTypes.COST_TYPE_BLACK.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_WHITE.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_RED.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_BLUE.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_GREEN.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), 0);
		distributionMap.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), 0);
		// basic cost
		ArrayList<IMTGBoardCardTracker> basicCost = new ArrayList<>();
		// split cost
		ArrayList<IMTGBoardCardTracker> splitCost = new ArrayList<>();
		// life cost
		ArrayList<IMTGBoardCardTracker> lifeCost = new ArrayList<>();
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			// Split-cost cards are held back and counted after the plain and life-cost cards. This
			// is because their handling depends on which colors those cards already use.
			if (card.containtsSplitMana()) {
				splitCost.add(tracker);
			} else if (card.containtsPaidWithLifeMana()) {
				lifeCost.add(tracker);
				// Life-cost cards are counted the same way as basic-cost cards.
				for (String s : distributionMap.keySet()) {
					int counter = distributionMap.get(s);
					int newMana = card.getManaAMount(s);
					distributionMap.put(s, counter += tracker.getTotalCardAmount(card) * newMana);
				}
				// basic cost
			} else {
				basicCost.add(tracker);
				for (String s : distributionMap.keySet()) {
					int counter = distributionMap.get(s);
					int newMana = card.getManaAMount(s);
					distributionMap.put(s, counter += tracker.getTotalCardAmount(card) * newMana);
				}
			}
		}
		// With no split-cost cards the plain counts are final, and no sorting or second pass is
		// needed.
		if (splitCost.size() <= 0) {
			mLastAnalyzed = new WeakReference<>(boardToAnalyze);
			mLastManaImprovedDistribution = new WeakReference<>(distributionMap);
			return distributionMap;
		}
		// pass the distribution map through the land suggestion sort
		distributionMap = sortDistroMap(distributionMap);
		// add splitcost mana productions to distribution map to keep track of
		// mana priorities (most used mana)
		for (IMTGBoardCardTracker tracker : splitCost) {
			IMTGCard card = tracker.getPrimaryCard();
			boolean bSplitCardHandled = false;
			// A split card adds only to colors that already have a positive count. Example: Black
			// 4, Red 0, and a split card with 1 Black: Black becomes 4 + copies × 1, and Red is
			// untouched. Adding with put on existing keys changes no structure, so iterating
			// keySet is not disturbed.
			for (String s : distributionMap.keySet()) {
				int counter = distributionMap.get(s);
				if (counter > 0) {
					int newMana = card.getManaAMount(s);
					if (newMana > 0) {
						// here we wrote it to the map
						bSplitCardHandled = true;
					}
					distributionMap.put(s, counter += tracker.getTotalCardAmount(card) * newMana);
				}
			}
			// No already-used color took any of this card's mana. Its amounts go to the zero slots
			// instead. Example: Black 4, Red 0, and a split card with 1 Red: Red becomes copies ×
			// 1. Cards are handled in board order, so a color filled here counts as used for later
			// split cards.
			if (!bSplitCardHandled) {
				// mana must be a color that is not already in the distribution
				// add it to every slot that is still empty
				for (String s : distributionMap.keySet()) {
					int counter = distributionMap.get(s);
					if (counter <= 0) {
						int newMana = card.getManaAMount(s);
						distributionMap.put(s, counter += tracker.getTotalCardAmount(card) * newMana);
					}
				}
			}
		}
		// done handling split mana costs
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		mLastManaImprovedDistribution = new WeakReference<>(distributionMap);
		return distributionMap;
	}

	/**
	 * Gets the details of the mana usage in the given board, which includes which cards use which colored mana
	 * 
	 * @param boardToAnalyze the board containing cards to analyze
	 * 
	 * @return a detailed mana usage map for the given board
	 */
	public Map<String, ArrayList<IMTGCard>> getManaSymbolsCardDistribution(IMTGBoard boardToAnalyze) {
		Map<String, ArrayList<IMTGCard>> cached = (mLastManaSymbolCardDistribution == null) ? null : mLastManaSymbolCardDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		TreeMap<String, ArrayList<IMTGCard>> distribution = new TreeMap<>();
		// default values
		distribution.put(EManaCostTypes.COST_TYPE_BLACK.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_WHITE.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_RED.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_BLUE.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_GREEN.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), new ArrayList<IMTGCard>());
		distribution.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), new ArrayList<IMTGCard>());
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			for (String s : distribution.keySet()) {
				int newMana = card.getManaAMount(s);
				// add the full amount that the card costs
				if (newMana > 0) {
					ArrayList<IMTGCard> cardsPerSymbol = distribution.get(s);
					int counter = tracker.getTotalCardAmount(card);
					for (int i = 0; i < counter; i++) {
						cardsPerSymbol.add(card);
					}
					distribution.put(s, cardsPerSymbol);
				}

			}
		}
		mLastManaSymbolCardDistribution = new WeakReference<>(distribution);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return distribution;
	}

	/**
	 * Gets the entire mana curve for the given board, which includes counters showing how many cards cost a specific
	 * number of mana
	 * 
	 * @param boardToAnalyze the board containing cards to analyze
	 * 
	 * @return a map containing the complete mana curve for the give board
	 */
	public Map<Integer, Integer> getManaCurve(IMTGBoard boardToAnalyze) {
		Map<Integer, Integer> cached = (mLastManaCurveDistribution == null) ? null : mLastManaCurveDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		// treemap which sorts the map by natural order of keys, hence the numbers are ascending
		TreeMap<Integer, Integer> manaCurve = new TreeMap<>();
		// put predefined values into the map so the chart has a constant size and has all mana costs in it
		for (int i = 0; i < 100; i++) {
			manaCurve.put(i, 0);
		}
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			if (card.isCardLand()) {
				// ignore lands
			} else {
				// The cast drops any fraction, so a cost of 2.5 is counted under 2.
				int cardConvertedCost = (int) card.getConvertedManaCost();
				int counter = manaCurve.get(cardConvertedCost);
				counter += tracker.getTotalCardAmount(card);
				manaCurve.put(cardConvertedCost, counter);
			}
		}
		mLastManaCurveDistribution = new WeakReference<>(manaCurve);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return manaCurve;
	}

	/**
	 * Gets the entire mana curve for the given board, which includes counters showing how many cards cost a specific
	 * number of mana
	 * 
	 * @param boardToAnalyze the board containing cards to analyze
	 * 
	 * @return a map containing the complete mana curve for the give board
	 */
	public Map<Integer, List<MTGPair<IMTGCard, Integer>>> getManaCurveImproved(IMTGBoard boardToAnalyze) {
		Map<Integer, List<MTGPair<IMTGCard, Integer>>> cached = (mLastManaCurveImprovedDistribution == null) ? null : mLastManaCurveImprovedDistribution.get();
		if (isLastAnalyzed(boardToAnalyze) && cached != null) {
			return cached;
		}
		// treemap which sorts the map by natural order of keys, hence the numbers are ascending
		Map<Integer, List<MTGPair<IMTGCard, Integer>>> manaCurve = new TreeMap<>();
		// put predefined values into the map so the chart has a constant size and has all mana costs in it
		for (int i = 0; i < 100; i++) {
			manaCurve.put(i, new ArrayList<MTGPair<IMTGCard, Integer>>());
		}
		for (IMTGBoardCardTracker tracker : boardToAnalyze) {
			IMTGCard card = tracker.getPrimaryCard();
			if (card.isCardLand()) {
				// ignore lands
			} else {
				int cardConvertedCost = (int) card.getConvertedManaCost();
				List<MTGPair<IMTGCard, Integer>> cardsWithCost = manaCurve.get(cardConvertedCost);
				int counter = tracker.getTotalCardAmount(card);
				// There is one pair per tracker, holding the card and its total copies, not one
				// entry per copy.
				MTGPair<IMTGCard, Integer> cardInfoPair = new MTGPair<IMTGCard, Integer>(card, counter);
				cardsWithCost.add(cardInfoPair);
				manaCurve.put(cardConvertedCost, cardsWithCost);
			}
		}
		mLastManaCurveImprovedDistribution = new WeakReference<>(manaCurve);
		mLastAnalyzed = new WeakReference<>(boardToAnalyze);
		return manaCurve;
	}

	/**
	 * Sorts the keys of the given distribution with the land suggestion comparator and copies the entries
	 * 
	 * @param distro map of amounts that should be sorted
	 * 
	 * @return a copy of the distro map
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Integer> sortDistroMap(Map<String, Integer> distro) {
		// convert keyset to arraylist
		ArrayList<String> mapKeyList = new ArrayList<>();
		for (String s : distro.keySet()) {
			mapKeyList.add(s);
		}
		// create comparator
		LandSuggestionComparator comp = new LandSuggestionComparator(distro);
		// sort keyset by value
		Collections.sort(mapKeyList, comp);
		TreeMap<String, Integer> outMap = new TreeMap<>();
		// copy into the output map
		for (String s : mapKeyList) {
			outMap.put(s, distro.get(s));
		}
		return outMap;
	}

	/**
	 * Increases the count in the tree map for a key
	 * 
	 * @param mMap           the map which contains the values to increase
	 * @param key            the key to which the count should be increase
	 * @param multiplier     the multiplier determining how much the count should be increased
	 */
	private void increaseCountInMap(TreeMap<String, Integer> mMap, String key, int multiplier) {
		// Keys that are not preset are ignored. Only the default keys can ever be incremented.
		if (mMap.containsKey(key)) {
			int count = mMap.get(key);
			mMap.put(key, count += 1 * multiplier);
		}
	}

	/**
	 * Determines if the last board that was analyzed equals the board currently being analyzed
	 * 
	 * @param board to compare to
	 * 
	 * @return true if the last analyzed board equals the given board, false if not
	 */
	private boolean isLastAnalyzed(IMTGBoard board) {
		if (this.mLastAnalyzed != null) {
			IMTGBoard lastAnalyzed = mLastAnalyzed.get();
			if(lastAnalyzed!= null){
				// This uses equals, not identity, so a different board that equals the last one is
				// served from the cache. A collected reference means no match.
				if (lastAnalyzed.equals(board)) {
					return true;
				}
			}
		}
		// results cached for another board no longer apply
		mLastCardTypeDistribution = null;
		mLastManaImprovedDistribution = null;
		mLastManaDistribution = null;
		mLastManaSymbolCardDistribution = null;
		mLastCardRarityDistribution = null;
		mLastBasicLandDistribution = null;
		mLastManaCurveDistribution = null;
		mLastManaCurveImprovedDistribution = null;
		return false;
	}

}
