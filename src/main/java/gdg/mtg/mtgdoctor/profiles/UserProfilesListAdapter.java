package gdg.mtg.mtgdoctor.profiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Implementation of an Adapter for the user profiles list.
 */
public class UserProfilesListAdapter extends BaseAdapter 
{
	// -----------------------------------------------------------------------------------
	private Context m_context;
	private List<UserProfile> m_profilesList;
	
	// -----------------------------------------------------------------------------------
	/**
	 * Constructor intializes the necessary data for adapter.
	 */
	public UserProfilesListAdapter(Context context, List<UserProfile> profiles)
	{
		m_context = context;
		// The caller's list is kept, not a copy. addProfile and removeProfile change it, and
		// callers then call notifyDataSetChanged.
		m_profilesList = profiles;
	}
	
	/**
	 * Adds the given profile to the list.
	 * @param profile Profile to add to the list.
	 */
	public void addProfile(UserProfile profile)
	{
		m_profilesList.add(profile);
	}
	
	/**
	 * Removes the given profile from the adapter.
	 * @param profile Profile to remove from the list.
	 */
	public void removeProfile(UserProfile profile)
	{
		// Removes the first element equal to profile; nothing changes if it is absent.
		m_profilesList.remove(profile);
	}
	
	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		return m_profilesList == null ? 0 : m_profilesList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_profilesList == null ? null : m_profilesList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	/**
	 * Callback to retrieve the view for the given child.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		// A new row view is built on every call; convertView is not reused.
		return UserProfileViewBuilder.getInstance().createChildView(m_profilesList.get(index), m_context, parent);
	}
}
