package gdg.mtg.mtgdoctor.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import gdg.mtg.mtgdoctor.R;

/**
 * Manages the adding and the editing of a User Profile.
 * This is intended to be invoked only from another activity.
 * The results of add / edit are posted to the requesting activity.
 */
public class UserProfileDataEntryView extends Activity
	implements View.OnClickListener
{
	// -----------------------------------------------------------------------
	public static final int RESULT_USER_ENTRY = 0;					// Result code for values add
	/**
	 * Used as the request code for startActivityForResult, not as a result code. The caller's
	 * onActivityResult tells an add from an edit by this value.
	 */
	public static final int RESULT_USER_EDIT = 1;					// Result code for values edit
	
	// -----------------------------------------------------------------------
	private EditText m_playerName;									// Name of player being entered / edited
	private EditText m_dciNumber;									// DCI Number of player being entered / edited
	private EditText m_city;										// City of player being entered / edited
	private EditText m_state;										// State of player being entered / edited
	private EditText m_country;										// Country of player being entered / edited
	private View m_btnEdit;											// UI button for editing an existing profile
	private View m_btnAdd;											// UI button for adding a new profile
	
	/**
	 * Static so that the open helpers can hand the profile over before the activity instance
	 * exists. Null means add mode; any other value means edit mode.
	 */
	private static UserProfile m_profile;							// Current profile being edited
	
	// -----------------------------------------------------------------------
	/**
	 * Callback function for when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_profile_data_entry_view);
		
		m_playerName = (EditText)findViewById(R.id.user_profile_entry_name);
		m_dciNumber = (EditText)findViewById(R.id.user_profile_entry_dci);
		m_city = (EditText)findViewById(R.id.user_profile_entry_city);
		m_state = (EditText)findViewById(R.id.user_profile_entry_state);
		m_country = (EditText)findViewById(R.id.user_profile_entry_country);
		
		m_btnEdit = findViewById(R.id.profiles_btn_edit_user);
		m_btnEdit.setOnClickListener(this);
		m_btnAdd = findViewById(R.id.profiles_btn_add_user);
		m_btnAdd.setOnClickListener(this);
		
		// The mode follows from m_profile alone, and only the button for that mode stays visible.
		if (m_profile != null) {
			setTitle("Edit User Profile");
			
			m_playerName.setText(m_profile.getName());
			m_dciNumber.setText(m_profile.getDCINumber());
			m_city.setText(m_profile.getCity());
			m_state.setText(m_profile.getState());
			m_country.setText(m_profile.getCountry());
			
			m_btnAdd.setVisibility(View.GONE);
		} else {
			setTitle("Add User Profile");
			
			m_btnEdit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Open the activity for data entry
	 * @param caller Reference to the activity making the call.
	 */
	static public void openActivityForEntry(Activity caller) 
	{		
		// Must be cleared here, or a profile left over from an earlier edit would open this screen
		// in edit mode.
		m_profile = null;
		
		Intent i = new Intent(caller, UserProfileDataEntryView.class);
		
		caller.startActivityForResult(i, RESULT_USER_ENTRY);
	}	

	/**
	 * Open the activity for editing the given profile
	 * @param caller Reference to the activity making the call.
	 * @param profile Profile to edit.
	 */
	static public void openActivityForEdit(Activity caller, UserProfile profile) 
	{
		// Has to be set before the intent starts, because onCreate reads it.
		m_profile = profile;
		
		Intent i = new Intent(caller, UserProfileDataEntryView.class);
		
		caller.startActivityForResult(i, RESULT_USER_EDIT);
	}
	
	/**
	 * Callback function for when a button is clicked.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.profiles_btn_edit_user) {
			// Finishing without setResult returns RESULT_CANCELED, which the caller ignores.
			if (m_profile == null) {
				finish();
				return;
			}
			
			// Copy the entered data into the profile being edited
			m_profile.setName(m_playerName.getText().toString());
			// The profile is changed in place. The caller's list holds this same object, so the
			// list row changes without being replaced.
			m_profile.setDICNumber(m_dciNumber.getText().toString());
			m_profile.setCity(m_city.getText().toString());				
			m_profile.setState(m_state.getText().toString());			
			m_profile.setCountry(m_country.getText().toString());
			
			Intent data = new Intent();
			// The "UserProfile" key must match the key the caller reads back from the extras.
			data.putExtra("UserProfile", m_profile);
			setResult(RESULT_OK, data);
			
			finish();
		}
		
		if (view.getId() == R.id.profiles_btn_add_user) {
			// Starts from empty strings and is then overwritten, so blank fields are stored as ""
			// rather than null.
			UserProfile profile = new UserProfile("", "", "", "", "");
			profile.setName(m_playerName.getText().toString());
			profile.setDICNumber(m_dciNumber.getText().toString());
			profile.setCity(m_city.getText().toString());				
			profile.setState(m_state.getText().toString());			
			profile.setCountry(m_country.getText().toString());
			
			Intent data = new Intent();
			data.putExtra("UserProfile", profile);
			setResult(RESULT_OK, data);
			
			finish();
		}
	}
}
