package gdg.mtg.mtgdoctor.decks.tasks.listeners;

/**
 * Told, on the UI thread, when the removal of a deck's cards starts and ends.
 */
public interface IRemoveCardsListener {
	void onRemoveStart();
	void onRemoveEnd();
}
