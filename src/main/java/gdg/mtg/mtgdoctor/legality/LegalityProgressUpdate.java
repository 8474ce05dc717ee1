package gdg.mtg.mtgdoctor.legality;

/**
 * Receives the progress messages DeckLegalityChecker sends while it walks a deck.
 */
public interface LegalityProgressUpdate {
	void progressUpdate(String progress_update);
}
