/*
 * Matches non-null artifact cards that are not also lands; a null card never matches.
 */
package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

public class CardFilterIsArtifact implements ICardFilter {

	@Override
	public boolean match(IMTGCard cardOfInterest) {
		return (cardOfInterest != null) && cardOfInterest.isCardArtifact() && !cardOfInterest.isCardLand();
	}

}
