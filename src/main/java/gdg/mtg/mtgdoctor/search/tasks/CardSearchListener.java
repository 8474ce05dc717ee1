package gdg.mtg.mtgdoctor.search.tasks;

import java.util.List;

import mtg.pwc.utils.MTGCardSearchInfo;

/**
 * Told when a card search task starts, is cancelled or ends with the filter it ran and its results.
 */
public interface CardSearchListener
{
	public void onSearchStarted();

	public void onSearchCanceled();

	public void onSearchCompleted(String searchFilter, List<MTGCardSearchInfo> results);
}
