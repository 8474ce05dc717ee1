package gdg.mtg.mtgdoctor.profiles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.profiles.tasks.TaskFetchPlaneswalkerInfo;

import mtg.pwc.utils.activities.MTGLoadingFragment;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.fragments.MTGMessageFragment;

/**
 * Activity responsible for displaying a detailed view for a given user profile.
 * This is where the planeswalker points will be displayed.
 */
public class UserProfileViewActivity extends FragmentActivity 
	implements View.OnClickListener, 
			   View.OnLongClickListener, 
			   TaskFetchPlaneswalkerInfo.PlaneswalkerInfoFetchListener
{
	/**
	 * The profile for which information is being displayed.
	 */
	private static UserProfile m_profile;
	
	/**
	 * The Planeswalker information fetched for the profile.
	 */
	private static PlaneswalkerInfo m_planesWalkerInfo;
	
	/**
	 * Fragment UI component for Planeswalker Point display.
	 */
	private PlaneswalkerPointsFragment m_pointsFragment;

	/**
	 * Fragment UI component for Planeswalker history display.
	 */
	private PlaneswalkerHistoryFragment m_historyFragment;

	/**
	 * Fragment UI component for Planeswalker seasonl data.
	 */
	private PlaneswalkerSeasonalFragment m_seasonalFragment;

	/**
	 * Fragment UI component for displaying loading operation.
	 */
	private MTGLoadingFragment m_loadingFragment;

	/**
	 * Fragment UI component for generic text display.
	 */
	private MTGMessageFragment m_messageFragment;
	
	/**
	 * Button to trigger manual fetch for latest Planeswalker information.
	 */
	private View m_loadInfoBtn;
	
	/**
	 * Handler for all UI thread operations.
	 */
	private Handler m_uiHandler;

    /**
     * Used to store the last screen orientation to lock when in progress, and unlock when finished
     */
    private int mLastOrientation;
	
	/**
	 * Allows the onCreate function for the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_uiHandler = new Handler();

		FragmentManager fragMan = getSupportFragmentManager();
		
		// m_profile must be set by openActivity first. After the process was recreated it is null,
		// and the screen closes.
		if (m_profile == null) {
			finish();
			return;
		}
		View activityView = UserProfileViewBuilder.getInstance().createView(m_profile, this, null);
		setContentView(activityView);
		setTitle("DCI#: " + m_profile.getDCINumber() + " - " + m_profile.getName());
		
		m_pointsFragment = (PlaneswalkerPointsFragment)fragMan.findFragmentById(R.id.fragment_planeswalker_points);
		m_pointsFragment.setOnLongClickListener(this);
		// All data views start hidden with the loading view shown. displayPlaneswalkerInfo later
		// shows either the data or the failure message.
		m_pointsFragment.setVisibility(View.GONE);
		
		m_loadInfoBtn = findViewById(R.id.profiles_btn_load_points);
		m_loadInfoBtn.setOnClickListener(this);
		m_loadInfoBtn.setVisibility(View.GONE);
		
		m_historyFragment = (PlaneswalkerHistoryFragment)fragMan.findFragmentById(R.id.fragment_planeswalker_history);
		m_historyFragment.setVisibility(View.GONE);

		m_seasonalFragment = (PlaneswalkerSeasonalFragment)fragMan.findFragmentById(R.id.fragment_seasonal_points);
		m_seasonalFragment.setVisibility(View.GONE);

		m_loadingFragment = (MTGLoadingFragment)fragMan.findFragmentById(R.id.loading_fragment);
		m_loadingFragment.setText("Fetching Planeswalker Points...");
		m_loadingFragment.setVisibility(View.VISIBLE);
		
		m_messageFragment = (MTGMessageFragment)fragMan.findFragmentById(R.id.message_fragment);
		Resources res = getResources();
		// The message is preset to the failure text because it is only shown when a fetch yields a
		// negative level.
		m_messageFragment.setMessage(res.getString(R.string.pw_failed_points_fetch));
		m_messageFragment.setVisibility(View.GONE);
	}
	
	/**
	 * Releases the cached Planeswalker information when the activity is finishing.
	 */
	@Override 
	protected void onPause()
	{
		super.onPause();
		
		// Only invalidate on finish
		if (this.isFinishing()) {
			// The static cache survives pause and recreation of this activity. It is cleared only
			// on finish, so the next profile opened does not show these points.
			m_planesWalkerInfo = null;
		}
	}
	
	/**
	 * The resume function will trigger a fetch when no information is cached yet.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// onResume runs after every pause, so the cached info is redisplayed instead of being
		// fetched again.
		if (m_planesWalkerInfo != null) {
			displayPlaneswalkerInfo(m_planesWalkerInfo);
		} else {
			fetchPlaneswalkerInformation();
		}
		
		int rotation = getResources().getConfiguration().orientation;
		Log.d("Robin", "Current Screen Rotation " + rotation);
		Log.d("Robin", "Current Screen Requested Rotation " + getRequestedOrientation());
	}
	
	/**
	 * Fetches the Planeswalker information for the user.
	 */
	private void fetchPlaneswalkerInformation()
	{
		TaskFetchPlaneswalkerInfo infoFetcher = new TaskFetchPlaneswalkerInfo(this);
		infoFetcher.execute(m_profile);
	}
	
	/** 
	 * Displays the given Planeswalker information to the screen.
	 */
	private void displayPlaneswalkerInfo(PlaneswalkerInfo info)
	{
		// A null result changes nothing here, so the loading view stays visible.
		if (info != null) {
			m_pointsFragment.setPlaneswalkerInfo(info);
			m_historyFragment.setPlaneswalkerInfor(info);
			m_seasonalFragment.setPlaneswalkerInfo(info);
			
			m_loadingFragment.setVisibility(View.GONE);
			
			// A negative level counts as a failed fetch: the message and the retry button are
			// shown instead of the data.
			if (info.getCurrentLevel() >= 0) {
				m_pointsFragment.setVisibility(View.VISIBLE);
				m_historyFragment.setVisibility(View.VISIBLE);
				m_seasonalFragment.setVisibility(View.VISIBLE);
			} else {
				m_messageFragment.setVisibility(View.VISIBLE);
				m_loadInfoBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Opens a detailed view of the given user profile.
	 * @param profileToView User profile to display
	 */
	static public void openActivity(Activity caller, UserProfile profileToView) 
	{
		// Static handoff; this must run before startActivity, because onCreate reads m_profile.
		m_profile = profileToView;
		
		Intent i = new Intent(caller, UserProfileViewActivity.class);
		caller.startActivity(i);
	}
	
	/**
	 * Callback function for when the view is clicked.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.profiles_btn_load_points) {
			m_loadInfoBtn.setVisibility(View.GONE);
			fetchPlaneswalkerInformation();
		}
	}
	
	/**
	 * Callback function for when the view is long clicked.
	 */	
	@Override
	public boolean onLongClick(View view) 
	{
		// Only a long press on the points fragment opens the browser. Returning false leaves the
		// event unconsumed either way.
		if (m_pointsFragment.isClicked(view)) {

			// Opens the browser to the planeswalker information page
			// that corresponds to the current profile.
			String planeswalkerLink = "http://www.wizards.com/Magic/PlaneswalkerPoints/" + m_profile.getDCINumber();
			Intent planeswalkerPoints = new Intent(Intent.ACTION_VIEW, Uri.parse(planeswalkerLink)); 
			startActivity(planeswalkerPoints);
		}
		
		return false;
	}
	
	/**
	 * Resets the screen to the loading state for every fetch, including retries from the button.
	 */
	@Override
	public void OnFetchPlaneswalkerInfoStarted() {
		m_loadInfoBtn.setVisibility(View.GONE);
		
		m_pointsFragment.setVisibility(View.GONE);
		m_historyFragment.setVisibility(View.GONE);
		m_seasonalFragment.setVisibility(View.GONE);
		
		m_loadingFragment.setVisibility(View.VISIBLE);
		m_messageFragment.setVisibility(View.GONE);

        //lock the current screen orientation
        mLastOrientation = getRequestedOrientation();
        // The requested orientation is captured before locking, and the same value is handed to
        // releaseOrientation on completion.
        MTGManagerActivityTools.getInstance().lockOrientation(mLastOrientation, this);
	}
	
	@Override
	public void OnFetchPlaneswalkerInfoCompleted(PlaneswalkerInfo infoFetched) {
		// Cached before display so a later onResume reuses it. A negative-level result is cached
		// too, so it is not refetched on resume, only through the button. A null result leaves the
		// cache empty, so the next resume fetches again.
		if (!isFinishing()) {
			m_planesWalkerInfo = infoFetched;
		}
		displayPlaneswalkerInfo(infoFetched);

        //unlock the screen orientation, since it was previously locked in in progress
        MTGManagerActivityTools.getInstance().releaseOrientation(mLastOrientation, this);
	}
}
