package gdg.mtg.mtgdoctor.search;

/**
 * Callbacks that search inputs use to hand typed text, clears and card IDs to the screen hosting
 * them.
 */
public interface ISearchActivity
{
    /**
     * Executes a search using the given string
     * 
     * @param searchString
     *            The string to use when searching for cards
     */
    public void startSearch(String searchString);

    /**
     * Called when a previously applied search is cleared
     */
    public void searchCleared();

    /**
     * Executes a search for a card with the given ID
     * 
     * @param cardName
     *            The multi-verse ID of the card to search for
     */
    public void searchCardId(String cardName);
}
