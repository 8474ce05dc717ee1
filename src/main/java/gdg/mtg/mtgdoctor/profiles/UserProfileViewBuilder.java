package gdg.mtg.mtgdoctor.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

/**
 * Helper class for building UI views for user profiles.
 * This is implemented as a singleton.
 */
public class UserProfileViewBuilder 
{
	/**
	 * Created on the first getInstance call. It has no instance fields, so one instance serves
	 * every caller.
	 */
	private static UserProfileViewBuilder m_Instance = null;
	
	/**
	 * Private constructor used by singleton.
	 */
	private UserProfileViewBuilder()
	{
	}
	
	/**
	 * Singleton access to the user profile view builder.
	 * @return Returns a reference to the UserProfileViewBuilder.
	 */
	public static UserProfileViewBuilder getInstance()
	{
		if (m_Instance == null) {
			m_Instance = new UserProfileViewBuilder();
		}
		
		return m_Instance;
	}
	
	/**
	 * Builds the child view for the given user profile<br />
	 * @param profile Profile to display
	 * @param context Resource context for the view
	 */
	public View createChildView(UserProfile profile, Context context, ViewGroup parent)
	{
		View childView = null;
		
		// Returns null if any argument is null. Unlike createView, a parent is required here.
		if ((profile != null) && (context != null) && (parent != null)) {
			
			// Attaches the profile item layout
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView adds the returned row itself. The parent
			// only supplies layout parameters.
			childView = inflater.inflate(R.layout.user_profile_item, parent, false);
			
			// Searches for the associated UI view objects
			TextView playerName = (TextView)childView.findViewById(R.id.profile_name);
			TextView playerDCI = (TextView)childView.findViewById(R.id.profile_dci);
			TextView playerState = (TextView)childView.findViewById(R.id.profile_state);
			TextView playerCity = (TextView)childView.findViewById(R.id.profile_city);
			TextView playerCountry = (TextView)childView.findViewById(R.id.profile_country);
			
			// Always show the location for now, combined into the city field.
			childView.findViewById(R.id.profile_static_city).setVisibility(View.VISIBLE);
			playerCity.setVisibility(View.VISIBLE);
			childView.findViewById(R.id.profile_static_state).setVisibility(View.GONE);
			playerState.setVisibility(View.GONE);
			childView.findViewById(R.id.profile_static_country).setVisibility(View.GONE);
			playerCountry.setVisibility(View.GONE);
			
			((TextView)childView.findViewById(R.id.profile_static_city)).setText("Location: ");
			
			//------------------------------------------------------------------------------------------------
			// Name
			String data = profile.getName();
			playerName.setText(data);
			
			//------------------------------------------------------------------------------------------------
			// DCI Number
			data = profile.getDCINumber();
			playerDCI.setText(data);
			
			//------------------------------------------------------------------------------------------------
			// Location: City, State, Country 
			StringBuilder locationData = new StringBuilder();
			data = profile.getCity();
			if ((data != null) && (data.length() > 0)) {
				locationData.append(data);
			}
			data = profile.getState();
			if ((data != null) && (data.length() > 0)) {
				if (locationData.length() > 0) {
					locationData.append(", ");
				}
				locationData.append(data);
			}
			data = profile.getCountry();
			if ((data != null) && (data.length() > 0)) {
				if (locationData.length() > 0) {
					locationData.append(", ");
				}
				locationData.append(data);
			}
			playerCity.setText(locationData);
			
			// When all three parts are empty, the label is hidden as well, so no bare "Location: "
			// is shown.
			if (locationData.length() <= 0) {
				playerCity.setVisibility(View.GONE);
				((TextView)childView.findViewById(R.id.profile_static_city)).setVisibility(View.GONE);
			}
		}
		
		return childView;
	}
	
	/**
	 * Creates the view for the given user profile.
	 * @param profile Profile to display
	 * @param context Resource context for the view
	 * @param parent View in which the creation call originated.
	 */
	public View createView(UserProfile profile, Context context, ViewGroup parent)
	{
		View childView = null;
		
		// parent may be null here, because the result becomes the activity's whole content view.
		if ((profile != null) && (context != null)) {
			
			// Attaches the profile page layout
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			childView = inflater.inflate(R.layout.user_profile_view, parent, false);
			
			// Searches for the associated UI view objects
			TextView playerName = (TextView)childView.findViewById(R.id.profile_name);
			TextView playerDCI = (TextView)childView.findViewById(R.id.profile_dci);
			TextView playerLocation = (TextView)childView.findViewById(R.id.profile_location);
			
			// We currently display the information in the title bar
			playerName.setVisibility(View.GONE);
			playerDCI.setVisibility(View.GONE);
			playerLocation.setVisibility(View.GONE);
			
			// We currently display the information in the title bar
			childView.findViewById(R.id.profile_static_name).setVisibility(View.GONE);
			childView.findViewById(R.id.profile_static_dci).setVisibility(View.GONE);
			childView.findViewById(R.id.profile_static_location).setVisibility(View.GONE);
			
			//------------------------------------------------------------------------------------------------
			// Name
			String data = profile.getName();
			playerName.setText(data);
			
			//------------------------------------------------------------------------------------------------
			// DCI Number
			data = profile.getDCINumber();
			playerDCI.setText(data);
			
			//------------------------------------------------------------------------------------------------
			// Location: City, State, Country 
			StringBuilder locationData = new StringBuilder();
			data = profile.getCity();
			if ((data != null) && (data.length() > 0)) {
				locationData.append(data);
			}
			data = profile.getState();
			if ((data != null) && (data.length() > 0)) {
				if (locationData.length() > 0) {
					locationData.append(", ");
				}
				locationData.append(data);
			}
			data = profile.getCountry();
			if ((data != null) && (data.length() > 0)) {
				if (locationData.length() > 0) {
					locationData.append(", ");
				}
				locationData.append(data);
			}
			playerLocation.setText(locationData);
		}
		
		return childView;
	}
}
