package gdg.mtg.mtgdoctor.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

import mtg.pwc.utils.activities.MTGLoadingFragment;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.MTGMessageFragment;

/**
 * Opens the activity for showing and managing player profiles
 */
public class UserProfilesActivity extends FragmentActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	// -----------------------------------------------------------------------------------
	private Handler m_uiHandler;								// UI thread handler
	private Button btnCreate;									// Button used to trigger the creation of a new profile
	private ListView m_profilesList;							// List of all the created or saved profiles
	
	private MTGLoadingFragment m_progressView;					// Progress wheel shown when loading
	private MTGMessageFragment m_messageFragment;				// Message display for loading user states
	
	// -----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_profiles_activity);
		
		m_uiHandler = new Handler();

		btnCreate = (Button)findViewById(R.id.profiles_create_button);
		btnCreate.setOnClickListener(this);
		// Stays disabled until the adapter is set. The result handlers cast getAdapter() and would
		// fail on a null adapter.
		btnCreate.setEnabled(false);

		FragmentManager fragMan = getSupportFragmentManager();
		
		m_progressView = (MTGLoadingFragment)fragMan.findFragmentById(R.id.loading_fragment);
		m_progressView.setText("Loading Profiles...");
		m_progressView.setVisibility(View.VISIBLE);
		
		m_messageFragment = (MTGMessageFragment)fragMan.findFragmentById(R.id.message_fragment);
		m_messageFragment.setVisibility(View.GONE);
				
		m_profilesList = (ListView)findViewById(R.id.profiles_list);
		m_profilesList.setVisibility(View.GONE);
		m_profilesList.setOnItemClickListener(this);
		registerForContextMenu(m_profilesList);
		
		// The database is read off the UI thread. Views are touched only inside the runnable
		// posted to m_uiHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				ArrayList<UserProfile> profilesList = new ArrayList<UserProfile>();
				
				MTGDatabaseHelper localDB = new MTGDatabaseHelper(UserProfilesActivity.this);
				localDB.loadAllProfiles(profilesList);
				localDB.close();
				
				// The adapter keeps profilesList itself, so this list becomes the live backing
				// list for add and remove.
				final UserProfilesListAdapter adapter = 
						new UserProfilesListAdapter(UserProfilesActivity.this, profilesList);
				
				m_uiHandler.post(new Runnable() {
					public void run() {						
						m_profilesList.setAdapter(adapter);
						
						btnCreate.setEnabled(true);
						showResutls();
						m_progressView.setVisibility(View.GONE);
					}
				});
			}
		}).start();		
	}
	
	/**
	 * Callback function for when the view is clicked.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.profiles_create_button) {
			UserProfileDataEntryView.openActivityForEntry(this);	
		}
	}

	/**
	 * Callback function for when a list item is clicked.
	 */	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (parent.getId() == R.id.profiles_list) {
			// The profile is passed through UserProfileViewActivity's static field, not through
			// the intent.
			UserProfileViewActivity.openActivity(this, (UserProfile)parent.getAdapter().getItem(position));
		}
	}
	
	// -------------------------------------------------------------------------------------------------
	// Context menu support
	// -------------------------------------------------------------------------------------------------
	/**
	 * Callback for when the context menu is being created.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater menuInflater = getMenuInflater();
		
		if (v.getId() == R.id.profiles_list) {
			
			menuInflater.inflate(R.menu.user_profile_menu, menu);
		}
	}
	
	/**
	 * Callback for when a context menu selection has been made.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean handled = false;
		
		// Extracts the info for the menu operation
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		if (item.getItemId() == R.id.user_profile_item_edit) {
			// The list's own object is passed, and the entry view edits it in place. That is why
			// the edit result only needs notifyDataSetChanged.
			final UserProfile profile = (UserProfile)m_profilesList.getItemAtPosition(menuInfo.position);
			
			if (profile != null) {
				UserProfileDataEntryView.openActivityForEdit(this, profile);		
				handled = true;
			}
		} else if (item.getItemId() == R.id.user_profile_item_delete) {
			final UserProfile profile = (UserProfile)m_profilesList.getItemAtPosition(menuInfo.position);
			// Create and the list stay locked until the posted runnable below re-enables them.
			btnCreate.setEnabled(false);
			m_profilesList.setVisibility(View.GONE);
			m_progressView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					boolean removed = false;
					try {
						MTGDatabaseHelper localDB = new MTGDatabaseHelper(UserProfilesActivity.this);
						try {
							localDB.deleteUserProfile(profile);
							removed = true;
						} finally {
							localDB.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally, so the UI is unlocked even when the database delete
						// threw. The profile is removed from the list only if the delete succeeded.
						final boolean deleted = removed;
						m_uiHandler.post(new Runnable() {
							public void run() {
								
								btnCreate.setEnabled(true);
								if (deleted) {
									((UserProfilesListAdapter)m_profilesList.getAdapter()).removeProfile(profile);
								}
								((UserProfilesListAdapter)m_profilesList.getAdapter()).notifyDataSetChanged();
								showResutls();
								m_progressView.setVisibility(View.GONE);
							}
						});
					}
				}
			}).start();
			
			handled = true;
		} else if (item.getItemId() == R.id.user_profile_item_nothing) {
			closeContextMenu();
			handled = true;
		}
		
		return handled;
	}
	
	// -------------------------------------------------------------------------------------------------
	// Activity response support
	// -------------------------------------------------------------------------------------------------
	/**
	 * Handler for when an Intent has returned.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) 
	{
		// Cancelled results and unrelated request codes fall through with no change.
		if ((resultCode == RESULT_OK) && 
			((requestCode == UserProfileDataEntryView.RESULT_USER_ENTRY) ||
			(requestCode == UserProfileDataEntryView.RESULT_USER_EDIT))) {
			
			// Disable the create button until the add or update is complete.
			btnCreate.setEnabled(false);
			m_profilesList.setVisibility(View.GONE);
			m_progressView.setVisibility(View.VISIBLE);
			
			if (requestCode == UserProfileDataEntryView.RESULT_USER_ENTRY) {
				m_progressView.setText("Storing User Profile...");
			} else if (requestCode == UserProfileDataEntryView.RESULT_USER_EDIT) {
				m_progressView.setText("Updating User Profile...");
			}
			
			// Fetch the profile returned by the entry activity
			final UserProfile profile = (UserProfile)data.getExtras().get("UserProfile");

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean saved = false;
					try {
						MTGDatabaseHelper db = new MTGDatabaseHelper(UserProfilesActivity.this);
						try {
							db.upsertUserProfile(profile);
							saved = true;
						} finally {
							db.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even if the upsert threw. A new profile is added to the list only
						// if it was stored.
						final boolean stored = saved;
						m_uiHandler.post(new Runnable() {
							public void run() {
								btnCreate.setEnabled(true);
								
								m_progressView.setVisibility(View.GONE);
								
								// If this is a newly added profile, then add it otherwise it will be changed
								// in the list and the adapter should be notified of the change.
								if (stored && requestCode == UserProfileDataEntryView.RESULT_USER_ENTRY) {
									((UserProfilesListAdapter)m_profilesList.getAdapter()).addProfile(profile);										
								}
								
								((UserProfilesListAdapter)m_profilesList.getAdapter()).notifyDataSetChanged();
								showResutls();
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Displays the profiles list, or a message when no profiles exist.
	 */
	private synchronized void showResutls()
	{
		// Callers hide the list beforehand, so with an empty adapter it stays hidden and only the
		// message shows.
		if (m_profilesList.getAdapter().getCount() > 0) {
			m_messageFragment.setVisibility(View.GONE);
			m_profilesList.setVisibility(View.VISIBLE);
		} else {
			m_messageFragment.setMessage("No player profiles have been created yet. To " +
					                     "create your profile click the button above and enter your DCI# " +
					                     "along with your " +
					                     "information.");
			m_messageFragment.setVisibility(View.VISIBLE);
		}
		
		// Hidden again here so that every caller ends with the progress view gone.
		m_progressView.setVisibility(View.GONE);
	}
}
