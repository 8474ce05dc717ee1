/*
 * Checks the active deck against a format chosen in a spinner and shows the problems found, in an
 * expandable list grouped by deck and sideboard. Picking a format starts a TaskLegalityCheck. The
 * task calls onLegalityCheckStart, then sends progress text that is posted to the UI thread, then
 * calls onLegalityCheckCompleted with the result lists. The static fields keep the last result and
 * spinner position across activity recreation, so picking the same format again redisplays the
 * stored result instead of running a new check. Only one task exists at a time, and a format
 * picked while a check runs is started once that check completes.
 */
package gdg.mtg.mtgdoctor.legality;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponse;
import gdg.mtg.mtgdoctor.legality.tasks.TaskLegalityCheck;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

import java.util.ArrayList;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class DeckLegalityCheckActivity extends Activity implements AdapterView.OnItemSelectedListener, ExpandableListView.OnChildClickListener, LegalityProgressUpdate, TaskLegalityCheck.LegalityCheckListener{
	
	/**
	 * Static, so it outlives a recreated instance and is cleared only when the activity finishes.
	 * Index 0 holds the deck responses and index 1 the sideboard responses, as
	 * showLegalityResponses and the adapter both read them.
	 */
	private static ArrayList<ArrayList<LegalityResponse>> mLastResponseList = null;
	private LegalityExpandableListAdapter adapter;
	/**
	 * -1 means no format checked yet. Only positions above 0 are ever stored, because position 0
	 * never starts a check.
	 */
	private static int mLastSelectedIndex = -1;
	private ExpandableListView m_responseView;
			
	private Spinner m_formatSpinner;
	private String[] m_formatChoices;
	private TextView m_progressUpdateText, m_legalityStatus;
	private MTGDeck m_activeDeck;
	private MTGLocalDatabaseHelper m_dbHelper;
	private View m_progressLayout, m_legalityInfoLayout;
	private String lastSet = null;
	
	private TaskLegalityCheck mTaskLegalityCheck;
	/**
	 * Captured when a check starts and passed back unchanged when releasing the lock at
	 * completion.
	 */
	private int mCurrOrientation;
	
	/**
	 * Created in onCreate on the main thread, so the runnables posted by the progress callbacks
	 * run on the UI thread.
	 */
	private Handler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		
		// Without an active deck the activity closes before any layout is set, so no view field is
		// ever assigned.
		if (m_activeDeck == null) {
			finish();
			return;
		}
		
		uiHandler = new Handler();
		
		setContentView(R.layout.legality_checker);
		
		// The land_view view exists only in some layout variants. When it is present, the window
		// is widened to dialog_width_wide and its height wraps the content.
		View v = findViewById(R.id.land_view);
		if(v != null)
		{
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width_wide);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
		}
		
		m_formatSpinner = (Spinner) findViewById(R.id.legality_format_list);
		m_formatSpinner.setOnItemSelectedListener(this);		
		m_formatChoices = CardSetInformationManager.getInstance().getValidationChoices();
		ArrayAdapter<String> cardFormatAdapter = 
		        new ArrayAdapter<String>(this,
		                                 R.layout.simple_list_item_single_choice,
		                                 m_formatChoices);
		cardFormatAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		m_formatSpinner.setAdapter(cardFormatAdapter);
		m_formatSpinner.setBackgroundResource(R.drawable.nice_button);
		
		m_progressLayout = findViewById(R.id.legality_progress_layout);
		// The progress area stays hidden and the result area invisible until a check starts or a
		// stored result is shown.
		m_progressLayout.setVisibility(View.GONE);
			m_progressUpdateText = (TextView) findViewById(R.id.legality_progress_text);
		m_legalityStatus = (TextView)  findViewById(R.id.legality_status_text);
		m_legalityStatus.setVisibility(View.VISIBLE);
		
		m_legalityInfoLayout = findViewById(R.id.Legality_info_layout);
		m_legalityInfoLayout.setVisibility(View.INVISIBLE);
		
		m_responseView = (ExpandableListView) findViewById(R.id.legality_repsonse_list);
		m_responseView.setOnChildClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isFinishing()){
			mLastSelectedIndex = -1;
			mLastResponseList = null;
		}
	}

	private void performValidityTest(final String formatName) {
		// Only one check runs at a time. Requests made while a task exists are dropped here;
		// onLegalityCheckCompleted then starts the format picked meanwhile.
		if(mTaskLegalityCheck == null){
			mTaskLegalityCheck = new TaskLegalityCheck(getApplicationContext(), formatName, MTGDeckManager.getInstance().getActiveDeck(), this);
			mTaskLegalityCheck.execute();
		}		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == R.id.legality_format_list)
		{
			// Position 0 never triggers a check.
			if(position > 0)
			{
				// A check runs when the format differs from the last one or no result is stored.
				// Otherwise the stored result is shown. Example: after a rotation the spinner
				// restores position 3 while mLastResponseList still holds that result, so it is
				// redisplayed without a new task.
				if(position != mLastSelectedIndex || mLastResponseList == null){
					// While a task runs, the stored index keeps the running format. The completion
					// handler then sees the spinner differ from it and starts the new pick.
					if(mTaskLegalityCheck == null){
						mLastSelectedIndex = position; 
						mLastResponseList = null;
					}
					performValidityTest(m_formatChoices[position]);
					lastSet = m_formatChoices[position];
				}
				else{
					showLegalityResponses(mLastResponseList);
				}				
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
		LegalityResponse response = null;		
		// The adapter is assigned in showLegalityResponses, which has run before any child row can
		// exist to be clicked.
		Object respObj = adapter.getChild(groupPosition, childPosition);
	
		if(respObj == null)return false;
		
		response =  (LegalityResponse) respObj;
		
		response.handleTouch(this);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Two ways to close the dialog: an ACTION_OUTSIDE event, or a touch whose coordinates fall
		// outside the decor view's hit rectangle.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			finish();
		}
		
	    Rect dialogBounds = new Rect();
	    getWindow().getDecorView().getHitRect(dialogBounds);
	    if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
	        // Tapped outside so we call finish on the activity
	        finish();
	    }
		
		return super.onTouchEvent(event);
	}

	@Override
	public void progressUpdate(final String progress_update) {
		uiHandler.post(new Runnable() {			
			@Override
			public void run() {
				m_progressUpdateText.setText(progress_update);				
			}
		});
	}

	@Override
	public void onLegalityCheckStart() {
		// The requested orientation is locked for the duration of the check and released in
		// onLegalityCheckCompleted with this same value.
		mCurrOrientation = getRequestedOrientation();
		Log.d("Legality", "Orientation start: " + mCurrOrientation);
		MTGManagerActivityTools.getInstance().lockOrientation(mCurrOrientation, this);
		
		m_progressLayout.setVisibility(View.VISIBLE);
		m_legalityInfoLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLegalityUpdate(final String update) {
		uiHandler.post(new Runnable() {			
			@Override
			public void run() {
				m_progressUpdateText.setText(update);				
			}
		});
	}

	@Override
	public void onLegalityCheckCompleted(final ArrayList<ArrayList<LegalityResponse>> validityResponses) {
		// Stored so that reselecting this format can reuse the result without a new task.
		mLastResponseList = validityResponses;
		showLegalityResponses(validityResponses);		
		Log.d("Legality", "Orientation End: " + mCurrOrientation);
		MTGManagerActivityTools.getInstance().releaseOrientation(mCurrOrientation, this);
		// Must be cleared before the pending-pick test below, or performValidityTest would drop
		// the new request.
		mTaskLegalityCheck = null;
		// Example: a check for position 2 is running and the user picks 4. onItemSelected left
		// mLastSelectedIndex at 2, so here 4 != 2 and format 4 is checked next.
		int selected = m_formatSpinner.getSelectedItemPosition();
		if(selected > 0 && selected != mLastSelectedIndex && !isFinishing()){
			mLastSelectedIndex = selected;
			mLastResponseList = null;
			lastSet = m_formatChoices[selected];
			performValidityTest(m_formatChoices[selected]);
		}
	}

	private void showLegalityResponses(final ArrayList<ArrayList<LegalityResponse>> validityResponses) {
		adapter = new LegalityExpandableListAdapter(getApplicationContext(), validityResponses);
		m_responseView.setAdapter(adapter);
		
		m_progressLayout.setVisibility(View.GONE);
		m_legalityInfoLayout.setVisibility(View.VISIBLE);
		
		// Any response in either the deck list or the sideboard list marks the deck illegal. This
		// requires at least two inner lists.
		if(validityResponses.get(0).size() > 0 || validityResponses.get(1).size() > 0){
			m_legalityStatus.setText("Illegal");
			m_legalityStatus.setTextColor(Color.WHITE);
			m_legalityStatus.setBackgroundColor(Color.RED);
		}
		else{
			m_legalityStatus.setText("Legal");
			m_legalityStatus.setTextColor(Color.BLACK);
			m_legalityStatus.setBackgroundColor(Color.GREEN);
		}
	}
}
