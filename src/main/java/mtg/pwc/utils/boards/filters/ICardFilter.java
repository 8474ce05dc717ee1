package mtg.pwc.utils.boards.filters;

import mtg.pwc.utils.IMTGCard;

/**
 * Picks cards out of a board.
 */
public interface ICardFilter {
	boolean match(IMTGCard cardOfInterest);
}
