package gdg.mtg.mtgdoctor.search.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import gdg.mtg.mtgdoctor.search.fragments.ISearchExtraFragment;

/**
 * Lets the search form update its extra filter state whenever an extra filter's text changes.
 */
public class ExtraFilterTextWatcher implements TextWatcher
{
	private ISearchExtraFragment mFragment;

	public ExtraFilterTextWatcher(ISearchExtraFragment fragment)
	{
		mFragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		mFragment.updateExtraFilterViewState();
	}
}
