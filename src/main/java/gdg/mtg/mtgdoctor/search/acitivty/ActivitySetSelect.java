/*
 * Shows a checkable list of names handed in by the launching activity and returns the names the
 * user checked. A caller builds the launch intent with one of the static getIntent methods. Those
 * methods fill the list from CardSetInformationManager according to the list type, and store the
 * list type and the AND/OR filter as enum ordinals. onCreate reads those extras back, sets the
 * title, shows the match-all checkbox only for mana colors and pre-checks the names given under
 * EXTRA_SETS_TO_SELECT. Row taps go to the adapter, the all box updates mbAnd, and the done button
 * returns the checked names and the filter ordinal before finishing.
 */
package gdg.mtg.mtgdoctor.search.acitivty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;
import gdg.mtg.mtgdoctor.search.adapters.CheckedListAdapter;
import gdg.mtg.mtgdoctor.search.statetrackers.StateTrackerCardSet;

import java.util.List;

public class ActivitySetSelect extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	
	/**
	 * Both enums travel through intents as ordinal() and are decoded with values()[ordinal], so an
	 * int outside the constant range throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	public enum LIST_TYPE{ SETS, BLOCKS, RARITY, MANA_COLORS };
	public enum FILTER_TYPE{ AND, OR };

	private CheckedListAdapter 	mAdapter;
	private CheckBox 			mCheckAllBox;
	
	/**
	 * True while the match-all box is checked (AND), false for OR; it is sent back to the caller
	 * as a FILTER_TYPE ordinal.
	 */
	private boolean				mbAnd;
	
	public static final String EXTRA_SETS_TO_SELECT = "Sets_To_Mark";
	/**
	 * EXTRA_SET_LIST carries the names to display into this activity, and also carries the checked
	 * names back out in the result intent.
	 */
	public static final String EXTRA_SET_LIST = "Sets_To_Show";
	public static final String EXTRA_FILTER_TYPE = "Filter_AND_OR";
	public static final String EXTRA_LIST_TYPE = "Filter_Group";
	
	
	/******************************************************
	 * Life Cycle Methods
	 *****************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_select_sets_activity);
		
		Intent intent 			= getIntent();
		ListView setsList   	= (ListView) findViewById(R.id.search_checkbox_list);
		View done				= findViewById(R.id.search_selection_done_btn);
		// Uses the same id as the checkbox in the adapter's row layout; onCheckedChanged tells
		// them apart only by this id.
		CheckBox allCheck		= (CheckBox) findViewById(R.id.search_cbx_listitem_checkbox);
		View inAllHolder		= findViewById(R.id.search_selection_all_holder);
		View checkText			= findViewById(R.id.search_cbx_listitem_itemtext);

		setsList.setOnItemClickListener(this);
		done.setOnClickListener(this);
		allCheck.setOnCheckedChangeListener(this);
		// Tapping the label beside the all box is handled in onClick, which flips the box.
		checkText.setOnClickListener(this);
		
		// If we have a existing list, populate it
		if (intent.hasExtra(EXTRA_SET_LIST))
		{
			String[] setDisplayItems = intent.getStringArrayExtra(EXTRA_SET_LIST);
			// mAdapter exists only when this extra is present; onClick and onItemClick check it
			// for null.
			mAdapter = new CheckedListAdapter(this, setDisplayItems);
			setsList.setAdapter(mAdapter);
		}
		
		// Hide the in all holder, until we know it's mana
		inAllHolder.setVisibility(View.GONE);
		mCheckAllBox = allCheck;

		// Populate in all
		if(intent.hasExtra(EXTRA_FILTER_TYPE))                                                                                                                         
		{
			// Defaults to AND if the int is missing; for example, an ordinal of 1 gives OR, so
			// mbAnd becomes false and the box starts unchecked.
			FILTER_TYPE type =  FILTER_TYPE.values()[intent.getIntExtra(EXTRA_FILTER_TYPE, FILTER_TYPE.AND.ordinal())];
			
			if ( type == FILTER_TYPE.AND )
				mbAnd = true;
			else
				mbAnd = false;
			
			// The listener was attached above, so this fires onCheckedChanged, which stores the
			// same value in mbAnd again.
			allCheck.setChecked(mbAnd);
			
		}
		
		// Get the list type
		if (intent.hasExtra(EXTRA_LIST_TYPE))
		{
			LIST_TYPE type
			=  LIST_TYPE.values()[intent.getIntExtra(EXTRA_LIST_TYPE, 0)];
			
			// Only MANA_COLORS reveals the all holder, so the AND/OR choice is visible only there;
			// other types still keep the mbAnd value read from the extra.
			if ( type == LIST_TYPE.BLOCKS )
				setTitle(R.string.title_select_blocks);
			else if ( type == LIST_TYPE.SETS )
				setTitle(R.string.title_select_sets);
			else if ( type == LIST_TYPE.RARITY )
				setTitle(R.string.title_select_rarity);
			else if ( type == LIST_TYPE.MANA_COLORS )
			{
				// Make the inAllHolder visible
				inAllHolder.setVisibility(View.VISIBLE);
				setTitle(R.string.title_select_mana_colors);
			}
			
		}
		
		// Check the sets another activity has given us
		if (intent.hasExtra(EXTRA_SETS_TO_SELECT))
		{
			String[] setsToMark = intent.getStringArrayExtra(EXTRA_SETS_TO_SELECT);
			// Names that are not in the displayed list are skipped by the adapter's map lookup.
			mAdapter.markSetsSelected(setsToMark);
		}
		
	}
	
	/******************************************************
	 * Static Methods
	 *****************************************************/
	
	public static Intent getIntent(Context context, LIST_TYPE type, FILTER_TYPE filter)
	{
		
		// Each list type takes its names from the CardSetInformationManager singleton; the type
		// and filter are sent as ordinals that onCreate decodes.
		int list_type_value = type.ordinal();
		Intent intent = new Intent(context, ActivitySetSelect.class);
		String[] listToShow = null;	
		
		if ( type == LIST_TYPE.SETS )
			listToShow = CardSetInformationManager.getInstance().getCardSetNames();
		else if ( type == LIST_TYPE.BLOCKS )
			listToShow = CardSetInformationManager.getInstance().getFormatChoicesNames();
		else if ( type == LIST_TYPE.RARITY )
			listToShow = CardSetInformationManager.getInstance().getRarityNames();
		else if ( type == LIST_TYPE.MANA_COLORS )
			listToShow = CardSetInformationManager.getInstance().getManaColorChoices();

		intent.putExtra(EXTRA_SET_LIST, listToShow);
		intent.putExtra(EXTRA_LIST_TYPE, list_type_value);
		intent.putExtra(EXTRA_FILTER_TYPE, filter.ordinal());
			
		return intent;
		
	}
	
	public static Intent getIntent(Context context, LIST_TYPE type, String[] setsToMarkSelected, FILTER_TYPE filter)
	{
		// Same intent as the three-argument form, plus the names to show already checked.
		Intent intent = getIntent(context, type, filter);
		intent.putExtra(EXTRA_SETS_TO_SELECT, setsToMarkSelected);
		return intent;
	}

	/******************************************************
	 * Implemented Methods
	 *****************************************************/
	
	@Override
	public void onClick(View v)
	{
		
		// Flipping the box triggers its listener, which updates mbAnd, so repeated label taps
		// alternate between AND and OR.
		if(v.getId() == R.id.search_cbx_listitem_itemtext)
			mCheckAllBox.setChecked(!mbAnd);
		
		if(v.getId() == R.id.search_selection_done_btn){
			
			// With no adapter, because no list extra was given, the caller gets RESULT_CANCELED.
			if(mAdapter == null)
				setResult(RESULT_CANCELED);
			else
			{
				List<StateTrackerCardSet> checkedSets = mAdapter.getSelectedItems();
				
				// Copies the checked trackers' names in display order; for example, checking rows
				// 0 and 2 of three gives a two-element array.
				String[] selectedSetNames = new String[checkedSets.size()];
				
				for(int i = 0; i < checkedSets.size(); i++)
					selectedSetNames[i] = checkedSets.get(i).getSetName();	
				
				// The result reuses EXTRA_SET_LIST for the checked names and EXTRA_FILTER_TYPE for
				// the AND/OR ordinal.
				Intent intent = new Intent(this, ActivitySetSelect.class);
				
				intent.putExtra(EXTRA_SET_LIST, selectedSetNames);
				intent.putExtra(EXTRA_FILTER_TYPE, (mbAnd) ? FILTER_TYPE.AND.ordinal() : FILTER_TYPE.OR.ordinal());
				setResult(RESULT_OK, intent);
			}

			finish();
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	
		// Flips the tracker at this row; the tracker, not the view, holds the selection that the
		// done button reads.
		if ( mAdapter != null )
			mAdapter.toggleSelection(position);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
		// Only the all box's id is handled here; row checkboxes report to the adapter instead.
		if(buttonView.getId() == R.id.search_cbx_listitem_checkbox)
			mbAnd = isChecked;
		
	}


}
