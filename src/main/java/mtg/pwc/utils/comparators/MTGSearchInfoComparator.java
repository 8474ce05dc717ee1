/*
 * Adapts MTGCardSearchInfo's own natural ordering to a Comparator, so search results can be sorted
 * wherever a comparator is required.
 */
package mtg.pwc.utils.comparators;

import java.util.Comparator;

import mtg.pwc.utils.MTGCardSearchInfo;

/**
 * Orders search results by card name.
 */
public class MTGSearchInfoComparator implements Comparator<MTGCardSearchInfo> {

	@Override
	public int compare(MTGCardSearchInfo lhs, MTGCardSearchInfo rhs) {
		return lhs.compareTo(rhs);
	}
}
