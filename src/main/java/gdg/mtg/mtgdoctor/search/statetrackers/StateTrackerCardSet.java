package gdg.mtg.mtgdoctor.search.statetrackers;

/**
 * The checked state of one name in a check list; it starts unchecked.
 */
public class StateTrackerCardSet
{
	private String mSetName;
	private boolean mSelected = false;

	public StateTrackerCardSet(String setName)
	{
		mSetName = setName;
	}

	public String getSetName()
	{
		return mSetName;
	}

	public boolean getSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean selected)
	{
		mSelected = selected;
	}
}
