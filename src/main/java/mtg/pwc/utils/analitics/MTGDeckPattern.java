package mtg.pwc.utils.analitics;

import mtg.pwc.utils.analitics.decktypes.MTGDeckType;

/**
 * A deck shape that, when an analysed deck matches it, names the deck's type.
 */
public interface MTGDeckPattern
{
	boolean doesDeckMatchPattern(MTGDeckAnalysis analyzedDeck);

	MTGDeckType getDeckTypeForPattern();
}
