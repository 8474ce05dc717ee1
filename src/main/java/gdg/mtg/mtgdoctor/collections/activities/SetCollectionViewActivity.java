/*
 * Shows every card of one collection set, with quantity totals in a header fragment, and lets the
 * user change or reset the whole set. A caller hands the set over through openSetCollectionView,
 * which stores it in a static field before starting the activity. onCreate reads that field, and a
 * background thread loads the cards and builds the list adapter. Each bulk change, whether adding
 * copies or a reset, writes the entire set through MTGDatabaseHelper on a worker thread. That
 * thread then posts back to m_uiHandler to refresh the counts and stop its progress dialog. When
 * the activity finishes, onPause saves the set once more.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionLoadManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.collections.tools.CollectionCardInfoAdapter;
import gdg.mtg.mtgdoctor.collections.tools.CollectionMainFragment;

import mtg.pwc.utils.activities.MTGLoadingFragment;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * Activity that shows the cards in the set
 *
 */
public class SetCollectionViewActivity extends FragmentActivity implements OnItemClickListener, OnClickListener, OnLongClickListener
{
    /**
     * Static so the entry set by openSetCollectionView is still there when the new activity
     * instance runs onCreate. The loader thread replaces it with the entry returned by
     * loadCardsForSetEntry.
     */
    private static MTGCollectionSetEntry m_currentSet;

	private ListView m_lstSetsView;
	private CollectionCardInfoAdapter m_cardAdapter;
	
	private CollectionMainFragment m_collectionFragment;
	
	private View m_collectionView;
	private View m_headerLayout;
	private MTGLoadingFragment m_loadingFragment;
	
	private Handler m_uiHandler;
	
	private ProgressDialogFragment m_progressFrag;
	private ProgressDialogFragment m_progressUpdate;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.collections_main_view);
		
		// Started without openSetCollectionView, so there is no set to show. Every other field
		// then stays null.
		if (m_currentSet == null)
		{
			finish();
		}
		else
		{
			m_uiHandler = new Handler();
			
			setTitle(m_currentSet.getSetName());
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			m_collectionFragment = (CollectionMainFragment) fragmentManager.findFragmentById(R.id.fragment_main_collection);
			m_collectionFragment.setOnLongClickListener(this);
			m_collectionFragment.registerForContextMenu(this);
			
			m_collectionView = findViewById(R.id.collections_view);
			// The list stays hidden behind the loading fragment until the loader's posted runnable
			// swaps the two.
			m_collectionView.setVisibility(View.GONE);
			
			m_loadingFragment = (MTGLoadingFragment) fragmentManager.findFragmentById(R.id.loading_fragment);
			m_loadingFragment.setText("Loading Set...");
			
			m_headerLayout = findViewById(R.id.col_table_header);
			m_headerLayout.setVisibility(View.VISIBLE);
			
			m_collectionFragment.setCollectionName(m_currentSet.getSetName());
			// The header first shows the totals the entry already has, before its cards are
			// loaded.
			m_collectionFragment.setCollectionCardAmount(m_currentSet.getCurrentQty(), m_currentSet.getTotalQty());
			
			m_lstSetsView = (ListView) findViewById(R.id.col_list_sets);
			m_lstSetsView.setOnItemClickListener(this);
			
			// Two separate dialogs: m_progressFrag is used for a reset and m_progressUpdate for
			// adding copies.
			m_progressFrag = ProgressDialogFragment.newInstance(R.string.collection_label_clear_set);
			
			m_progressUpdate = ProgressDialogFragment.newInstance(R.string.coll_set_label_update);
			
			LoadSetInformation();
		}
	}
	
	/**
	 * Used by onCreate and performSetReload. Loading and adapter construction happen off the UI
	 * thread, and only the view changes are posted back.
	 */
	private void LoadSetInformation()
	{
		Thread loader = new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				m_currentSet = MTGCollectionLoadManager.getInstance().loadCardsForSetEntry(m_currentSet);
				
				m_cardAdapter = new CollectionCardInfoAdapter(SetCollectionViewActivity.this, m_currentSet.getCardsInSetEntry());
				
				// Views may only be touched on the UI thread, so the work goes through the Handler
				// that onCreate created on the main thread.
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run() 
					{
						m_lstSetsView.setAdapter(m_cardAdapter);
						
						m_loadingFragment.setVisibility(View.GONE);
						m_collectionView.setVisibility(View.VISIBLE);
						
						m_collectionFragment.setCollectionCopies(m_currentSet.getTotalCopiesInSet());
						
						invalidateSet();
					}
				});
			}
		});
		
		loader.start();
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Totals are recalculated each time the activity returns to the front, for example after
        // the card entry window opened from onItemClick.
        invalidateSet();
    }

    private void invalidateSet()
    {
        if (m_currentSet != null)
        {
            m_currentSet.recalculateTotal();
            m_collectionFragment.setCollectionCardAmount(m_currentSet.getCurrentQty(), m_currentSet.getTotalQty());
            m_collectionFragment.setCollectionCopies(m_currentSet.getTotalCopiesInSet());
        }
    }

	@Override
	protected void onPause() 
	{			
		// The save happens only when the activity is really closing, not when it goes to the
		// background. The null check skips the save when onCreate finished early without a set,
		// because then m_currentSet is null too.
		if (this.isFinishing() && m_loadingFragment != null)
		{
			m_loadingFragment.setVisibility(View.VISIBLE);
			m_loadingFragment.setText("Set Collection...");
			
			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			db.upsertCollectionSetEntry(m_currentSet);
			db.close();	
		}
		
		super.onPause();
	}

	/**
	 * Use this instead of a plain Intent, because the set is passed through the static field and
	 * not through intent extras.
	 */
	public static void openSetCollectionView(Activity caller, MTGCollectionSetEntry setEntry)
	{		
		m_currentSet = setEntry;
		
		Intent intent = new Intent(caller, SetCollectionViewActivity.class);
		
		caller.startActivity(intent);	
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The adapter was built from getCardsInSetEntry, so each item is a card entry.
		MTGCollectionCardEntry cardEntry = (MTGCollectionCardEntry) m_cardAdapter.getItem(position);
		
		CollectionCardEntryActivity.openCardEntryWindow(this, cardEntry);
	}

	@Override
	public void onClick(View v) 
	{

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than cancelled redraws the list, so changes made in the card entry
		// window show up.
		if (resultCode != Activity.RESULT_CANCELED)
		{
			m_cardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onLongClick(View view) 
	{
		boolean handled = false;
		
		// Only long clicks on the fragment's own view open this menu; onCreate registered it for
		// long clicks and for the context menu.
		if (m_collectionFragment.isClicked(view))
		{
			openContextMenu(view);
			handled = true;
		}		
		
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.collection_set_util_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// Starts as true. The two add actions and unknown items set it to false, so only reset,
		// reload and do-nothing report the item as handled.
		boolean handled = true;
		
		super.onContextItemSelected(item);
		
		if (item.getItemId() == R.id.menu_col_set_add_single)
		{
			// 1 adds a single copy to every card in the set, and 4 below adds four copies.
			performSetUpdate(1);
			handled = false;
		}
		else if (item.getItemId() == R.id.menu_col_set_add_playset)
		{
			performSetUpdate(4);
			handled = false;
		}
		else if (item.getItemId() == R.id.menu_col_set_reset)
		{
			performSetReset();
		}
		else if (item.getItemId() == R.id.menu_col_set_reload)
		{
			performSetReload();
		}
		else if (item.getItemId() == R.id.menu_col_set_do_nothing)
		{
			
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}

	private void performSetReload() 
	{
		m_loadingFragment.setVisibility(View.VISIBLE);
		m_collectionView.setVisibility(View.GONE);
		
		m_currentSet.setExpectedTotalQty(10000);
		// The entry's expected total is changed first, then LoadSetInformation runs again and
		// replaces both the entry and the adapter.
		LoadSetInformation();
	}

	/**
	 * Order on the worker thread: show the progress dialog through the UI handler, change every
	 * quantity, write the whole set, recalculate totals, then post the UI refresh that also closes
	 * the dialog.
	 */
	private void performSetUpdate(final int cardAmount)
	{
		Thread update = new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run() 
					{
						ProgressDialogFragment.startProgress(m_progressUpdate, getSupportFragmentManager());
					}
				});
				
				// Quantities are changed before the write, so the stored rows already hold the new
				// amounts.
				addCardAmountToEntireSet(cardAmount);
				
				MTGDatabaseHelper helper = new MTGDatabaseHelper(SetCollectionViewActivity.this);
				helper.upsertCollectionEntireSetEntry(m_currentSet);
				helper.close();
				
				m_currentSet.recalculateTotal();
				
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run()
					{						
						m_collectionFragment.setCollectionCardAmount(m_currentSet.getCurrentQty(), m_currentSet.getTotalQty());
						m_collectionFragment.setCollectionCopies(m_currentSet.getTotalCopiesInSet());
						m_cardAdapter.notifyDataSetChanged();
						ProgressDialogFragment.stopProgress(m_progressUpdate);
					}
				});
			}
		});
		
		update.start();
	}
	
	private void addCardAmountToEntireSet(final int cardAmount) 
	{
		for (MTGCollectionCardEntry cardEntry : m_currentSet.getCardsInSetEntry())
		{
			int currQty = cardEntry.getCardQty();
			
			// For example, a card held twice with cardAmount 4 becomes 6. No upper limit is
			// applied.
			currQty+=(cardAmount);
			
			cardEntry.setCardQty(currQty);
		}		
	}

	private void performSetReset()
	{
		// resetSet changes the entry on the UI thread before the worker thread writes it, so the
		// write stores the reset quantities.
		m_currentSet.resetSet();
		
		ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager());
		
		updateDatabaseSet(m_progressFrag);
	}

	/**
	 * Writes the whole set, then refreshes the header and list on the UI thread and closes
	 * whichever progress dialog was passed in. A new helper is opened and closed for each write.
	 */
	private void updateDatabaseSet(final ProgressDialogFragment progressFragment)
	{
		Thread deleteEntire = new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				MTGDatabaseHelper helper = new MTGDatabaseHelper(SetCollectionViewActivity.this);
				helper.upsertCollectionEntireSetEntry(m_currentSet);
				helper.close();
				
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run() 
					{
						m_collectionFragment.setCollectionCardAmount(m_currentSet.getCurrentQty(), m_currentSet.getTotalQty());
						m_collectionFragment.setCollectionCopies(m_currentSet.getTotalCopiesInSet());
						m_cardAdapter.notifyDataSetChanged();
						ProgressDialogFragment.stopProgress(progressFragment);
					}
				});
			}
		});
		
		deleteEntire.start();
	}
}
