/*
 * Shared delegate that forwards compareCards to a swappable strategy, starting with A-to-Z name
 * order; changing the strategy affects every caller of getInstance.
 */
package mtg.pwc.utils.comparators.cards;

import mtg.pwc.utils.MTGCard;

/**
 * Singleton class managing our card comparisons
 * 
 */
public class ManagerCardComparison implements ICardComparisonStrategy {

	private ICardComparisonStrategy mComparisonStrategy;

	private ManagerCardComparison() {
		mComparisonStrategy = new AtoZCardNameComparisonStrategy();
	}

	public static ManagerCardComparison getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public int compareCards(MTGCard card1, MTGCard card2) {
		// After setComparisonStrategy(null), every pair compares equal.
		return mComparisonStrategy == null ? 0 : mComparisonStrategy
				.compareCards(card1, card2);
	}

	public void setComparisonStrategy(ICardComparisonStrategy strat) {
		mComparisonStrategy = strat;
	}

	/**
	 * Lazy holder: the instance is built on the first getInstance call.
	 */
	private static class Holder {
		private static final ManagerCardComparison INSTANCE = new ManagerCardComparison();
	}

}
