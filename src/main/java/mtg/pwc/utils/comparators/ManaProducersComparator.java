package mtg.pwc.utils.comparators;

import java.util.Comparator;

import mtg.pwc.utils.MTGCard;

/**
 * Comparator to compare cards according to the manaUsagePriority of said cards
 * 
 */
public class ManaProducersComparator implements Comparator<MTGCard> {

	@Override
	public int compare(MTGCard lhs, MTGCard rhs) {
		// Ascending manaUsagePriority; equal priorities compare as 0.
		return lhs.getManaUsagePriority() < rhs.getManaUsagePriority() ? -1
				: lhs.getManaUsagePriority() > rhs.getManaUsagePriority() ? 1
						: 0;
	}

}
