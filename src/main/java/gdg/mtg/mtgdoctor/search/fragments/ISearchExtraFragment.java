package gdg.mtg.mtgdoctor.search.fragments;

/**
 * A search form with extra filters, told when one of them changes.
 */
public interface ISearchExtraFragment
{
	public void updateExtraFilterViewState();
}
