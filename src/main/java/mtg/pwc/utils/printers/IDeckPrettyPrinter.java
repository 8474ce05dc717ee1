package mtg.pwc.utils.printers;

import mtg.pwc.utils.MTGDeck;

/**
 * Prints a deck into some output form.
 */
public interface IDeckPrettyPrinter<T>
{
	T printDeck(MTGDeck deck);
}
