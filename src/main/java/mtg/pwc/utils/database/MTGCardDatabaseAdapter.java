package mtg.pwc.utils.database;

/**
 * Card name look-ups that the card scan needs from the card database.
 */
public interface MTGCardDatabaseAdapter
{
	boolean isPartOfACardName(String word);

	boolean isValidCardName(String name);
}
