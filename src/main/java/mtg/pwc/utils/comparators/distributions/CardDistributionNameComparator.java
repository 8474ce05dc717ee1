package mtg.pwc.utils.comparators.distributions;

import java.util.Comparator;

import mtg.pwc.utils.MTGCard;

/**
 * Singleton comparator in order to support comparison between two cards based
 * on name of said card
 * 
 */
public class CardDistributionNameComparator implements Comparator<MTGCard> {

	private CardDistributionNameComparator() {

	}

	public static CardDistributionNameComparator getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public int compare(MTGCard lhs, MTGCard rhs) {
		// Null cards sort last. Equal names compare as 0, with no multiverse ID tie-break unlike
		// the card strategies.
		return lhs == null ? 1 : rhs == null ? -1 : lhs.getCardName()
				.compareTo(rhs.getCardName());
	}

	private static class Holder {
		private static final CardDistributionNameComparator INSTANCE = new CardDistributionNameComparator();
	}

}
