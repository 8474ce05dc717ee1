package gdg.mtg.mtgdoctor.introPacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.activities.MTGManagerActivityTools;

/**
 * Activity that loads intro packs or premade decks
 *
 */
public class LoadIntroPacksActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Must be set by openActivity before onCreate. The adapter and every load listener read it to
	 * choose intro or event decks.
	 */
	public static INTRO_DECK_TYPES m_currDeckType; // Indicate current loading type (either Intro Packs or Event Decks)
	
	/**
	 * These fields are static so worker threads can reach the current activity's UI pieces through
	 * the static progress methods.
	 */
	private static FragmentManager m_frgMan; // fragment manager (used for creating progressfragment)
	private static int m_lastOrientation; // lockout orientation change
	private static Handler m_uiHandler; // handler for post runnables back to UI thread
	private static ProgressDialogFragmentIntroPacks progressFragment; // basic progress fragment used for lockouts indicators
	private static Activity m_lastInstance = null; // last initialized instance, used for orientation locking
	private static int m_progressCount = 0; // number of loads currently showing progress
	private static final String EXTRA_DECK_TYPE = "deckType"; // intent extra holding the deck type
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//Set layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_packs_activity);
		m_frgMan = getSupportFragmentManager();
		// The handler binds to the UI thread here, so posts from worker threads run on it.
		m_uiHandler = new Handler();
		
		// Restore the deck type from the intent when the static field was lost
		if(m_currDeckType == null)
			m_currDeckType = (INTRO_DECK_TYPES)getIntent().getSerializableExtra(EXTRA_DECK_TYPE);
		
		// Depending on type of dec, set title accordingly
		if(m_currDeckType.equals(INTRO_DECK_TYPES.INTRO_DECK))
		{
			this.setTitle("Load Intro Packs");
		}
		else if(m_currDeckType.equals(INTRO_DECK_TYPES.EVENT_DECK))
		{
			this.setTitle("Load Event Decks");
		}
		
		// Initialize close button
		View closeBtn = this.findViewById(R.id.intro_pack_close_btn);
	    closeBtn.setOnClickListener(this);
		
	    // Initialize load-all button
	    View loadAllBtn = this.findViewById(R.id.intro_pack_load_all_btn);
	    loadAllBtn.setOnClickListener(new LoadAllSetClickListener(this));
	    
	    // Initialize the expandable list and its adapter that will hold the different intro packs
	    ExpandableListView decksList = (ExpandableListView)this.findViewById(R.id.intro_packs_list);
	    IntroPacksExpandableListAdapter decksListAdapter = new IntroPacksExpandableListAdapter(this);
	    decksList.setAdapter(decksListAdapter);
	        
		progressFragment = ProgressDialogFragmentIntroPacks.newInstance("Loading Decks in Set"); // intialize progress fragment
		
		// Activity is well-initialized at this point
		m_lastInstance = this;
		
		// Close the activity if no progress fragment could be created
		if(progressFragment == null)
		{
			// Finishing here leaves m_lastInstance set until onPause clears it.
			this.finish();
		}
	}
	
	/**
	 * Depending on the latest activity, opens proper deck type
	 * @param caller
	 */
	public static void openActivity(Activity caller, INTRO_DECK_TYPES type)
	{
		Intent i = new Intent(caller, LoadIntroPacksActivity.class);
    	// Must be assigned before startActivity so the new activity's onCreate reads the chosen
    	// type.
    	m_currDeckType = type; // passed through a static field and also as an Intent extra
    	i.putExtra(EXTRA_DECK_TYPE, type);
    	caller.startActivity(i);
	}
	
	/**
	 * Start initialize progress dialog fragment
	 */
	public static void startProgress()
	{
		// Saves the requested orientation so finishProgress can restore it. m_lastInstance must be
		// set, which holds only between onCreate and finishing.
		// Only the first of overlapping loads saves and locks orientation and shows the fragment.
		synchronized(LoadIntroPacksActivity.class)
		{
			if(m_progressCount++ > 0)
				return;
		}
		m_lastOrientation = m_lastInstance.getRequestedOrientation();
		MTGManagerActivityTools.getInstance().lockOrientation(m_lastOrientation, m_lastInstance);
		
		// Called from worker threads, so showing the fragment is posted to the UI thread.
		m_uiHandler.post(new Runnable()
		{
			public void run()
			{
				progressFragment.show(m_frgMan, "Progress");
			}
		});
	}
	
	/**
	 * Updates progress dialog fragment with specified text
	 * @param newMessage
	 */
	public static void updateMessage(final String newMessage)
	{
		m_uiHandler.post(new Runnable()
		{
			public void run()
			{
				// Messages apply in post order, so the last one posted is the one left visible.
				progressFragment.setDialogText(newMessage);
			}
		});
	}
	
	/**
	 * Dismisses progress dialog fragment
	 */
	public static void finishProgress()
	{
		// Only the last of overlapping loads dismisses and releases.
		synchronized(LoadIntroPacksActivity.class)
		{
			if(--m_progressCount > 0)
				return;
		}
		m_uiHandler.post(new Runnable()
		{
			public void run()
			{
				// Progress fragment may be missing; always release the orientation lock
				if(progressFragment == null)
				{
					// Both branches release the lock using the orientation saved in startProgress.
					MTGManagerActivityTools.getInstance().releaseOrientation(m_lastOrientation, m_lastInstance);
				}
				else
				{
					progressFragment.dismiss();
					MTGManagerActivityTools.getInstance().releaseOrientation(m_lastOrientation, m_lastInstance);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// Update close button
		if(v.getId() == R.id.intro_pack_close_btn)
		{
			finish();
		}	
	}
	
	@Override
	protected void onPause() {
		
		// isFinishing separates a real close from a plain pause. Only a real close clears
		// m_lastInstance.
		super.onPause();
		
		// Flag activity as not well-initialized once it is finishing
		if(isFinishing())
			m_lastInstance = null;
	}
	
	// intro pack deck type (deck or event deck)
	public enum INTRO_DECK_TYPES
	{
		INTRO_DECK,
		EVENT_DECK
	}
}
