/*
 * Shows the collection as a list of sets under a header with the current and total card counts.
 * The collection loads on a background thread through MTGCollectionLoadManager, and each view
 * update is posted back through m_uiHandler. Context menus on the header and on set rows hide or
 * unhide sets and toggle whether hidden sets are listed, which is saved in shared preferences.
 * They also start file add or replace, backup, reset and playset activities, and onActivityResult
 * runs the matching work on worker threads between progress dialogs. m_col is shared by those
 * threads and is written to the database in onPause when the activity finishes.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.CollectionPreferenceManager;
import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionLoadManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.collections.file.CollectionFileManager;
import gdg.mtg.mtgdoctor.collections.tools.CollectionMainFragment;
import gdg.mtg.mtgdoctor.collections.tools.CollectionSetInfoAdapter;

import java.util.HashMap;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.activities.MTGLoadingFragment;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.filedialog.FileDialogActivity;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class MainCollectionViewActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener
{
	private ListView m_lstSetsView;
	private CollectionMainFragment m_collectionFragment;
	private MTGLoadingFragment m_loadingFragment;
	private ProgressDialogFragment m_progressFrag;
	private ProgressDialogFragment m_progessSaveCollectionFrag;
	
	// Add/Replace To collection initiated to know which is which when getting the open file activity results.
	private boolean m_replaceWithFile;
	private CollectionSetInfoAdapter m_setsAdapter;
	private MTGCollection m_col;
	private View m_collectionView;
	
	/**
	 * Request code for the playset screen. Reset uses 120, and the file dialogs use the ordinal of
	 * their FILE_DIALOG_TYPE as the request code.
	 */
	public static final int REQUEST_PLAYSET_UPDATE = 912;
	public static final String MTG_COLLECTION_PREFS = "MTG_COLL_PREFS";
	public static final String KEY_PREFERENCE_SHOW_ALL = "MTG_COLL_SHOW_ALL";
	/**
	 * Replaced in onCreate by the stored preference, which is false when it was never saved.
	 */
	private boolean mShowAll = true;
	
	private Handler m_uiHandler;
	
	private ProgressDialogFragment m_progressResetCollectionFrag;
	
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.collections_main_view );
		// Created on the UI thread, so every Runnable posted to it from the worker threads runs on
		// that thread.
		m_uiHandler = new Handler();

		mShowAll = getShowAllPreference();
		
		FragmentManager manager = getSupportFragmentManager();
		m_collectionFragment = (CollectionMainFragment) manager.findFragmentById( R.id.fragment_main_collection );
		m_collectionFragment.setOnLongClickListener( this );
		m_collectionFragment.registerForContextMenu( this );
		
		m_progressFrag = ProgressDialogFragment.newInstance(R.string.collection_label_create_collection);
		m_progessSaveCollectionFrag = ProgressDialogFragment.newInstance(R.string.collection_label_save_collection);
		m_progressResetCollectionFrag = ProgressDialogFragment.newInstance( R.string.collection_label_clear_collection );
		
		m_collectionView = findViewById( R.id.collections_view );
		// Kept hidden until the background load posts its results.
		m_collectionView.setVisibility( View.GONE );
		
		m_loadingFragment = (MTGLoadingFragment) manager.findFragmentById( R.id.loading_fragment );
		m_loadingFragment.setVisibility( View.GONE );
		
		m_lstSetsView = (ListView) findViewById( R.id.col_list_sets );
		m_lstSetsView.setOnItemClickListener(this);
		m_lstSetsView.setOnItemLongClickListener(this);
		registerForContextMenu( m_lstSetsView );
		
		LoadCollection();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// m_col stays null until the background load assigns it, and onResume runs right after
		// onCreate, usually before that happens.
		if ( m_col != null )
		{
			// Totals are recomputed because the set and card screens may have changed quantities
			// while this screen was paused.
			m_col.recalculateTotal();
			m_collectionFragment.setCollectionCardAmount( m_col.getCollectionCurrentQty(), m_col.getCollectionTotalQty() );
			
			if ( m_setsAdapter != null )
				m_setsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause()
	{
		// Saving only when finishing skips the database write on ordinary pauses such as opening a
		// set.
		if ( isFinishing() )
		{
			m_loadingFragment.setVisibility( View.VISIBLE );
			m_loadingFragment.setText( "Storing Collection..." );
			
			m_collectionFragment.unregisterForContextMenu( this );
			
			MTGDatabaseHelper db = new MTGDatabaseHelper( this );
			db.upsertCollection( m_col );
			db.close();
		}
		
		super.onPause();
	}
	
	private void LoadCollection()
	{	
		ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager() );
		
		new Thread( new Runnable()
		{
			public void run()
			{
				// The requested orientation is locked for the load and released at the end of this
				// thread. The release happens right after the UI update is posted, not after it
				// has run.
				int currOrientation = getRequestedOrientation();
				MTGManagerActivityTools.getInstance().lockOrientation( currOrientation, MainCollectionViewActivity.this );
					
				MTGCollectionLoadManager.getInstance().loadCollection( getApplicationContext() );
								
				// Assigned on the worker thread and then read by the posted Runnable and later by
				// handlers on the UI thread.
				m_col = MTGCollectionLoadManager.getInstance().getCollection();
				m_uiHandler.post( new Runnable()
				{
					public void run()
					{
						// Update View Data.
						m_collectionFragment.setCollectionName( m_col.getCollectionName() );
						m_collectionFragment.setCollectionCardAmount( m_col.getCollectionCurrentQty(), m_col.getCollectionTotalQty() );
												
						m_setsAdapter = new CollectionSetInfoAdapter( MainCollectionViewActivity.this, m_col.getCollectionSets() );
						m_lstSetsView.setAdapter( m_setsAdapter );	
						// Applies the current show-all choice so that hidden sets are filtered out
						// when mShowAll is false.
						m_setsAdapter.configureVisibleSets( mShowAll );
						m_setsAdapter.notifyDataSetChanged();
						
						m_loadingFragment.setVisibility( View.GONE );
						
						m_collectionView.setVisibility( View.VISIBLE );
						ProgressDialogFragment.stopProgress(m_progressFrag );
					}
				});
				
				MTGManagerActivityTools.getInstance().releaseOrientation( currOrientation, MainCollectionViewActivity.this );
								
			}
		}).start();
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		MTGCollectionSetEntry tempSet = (MTGCollectionSetEntry) m_setsAdapter.getItem( position );
		SetCollectionViewActivity.openSetCollectionView( this, tempSet );
	}

	@Override
	public boolean onLongClick( View view )
	{
		boolean bHandled = false;
		// Only the collection header opens a menu here. onCreateContextMenu then takes its else
		// branch and inflates the collection menu.
		if ( m_collectionFragment.isClicked( view ) )
		{
			Log.d("DEBUG", "Main collection header clicked");
			openContextMenu( view );
			bHandled = true;
		}
		return bHandled;
	}
	
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// For the sets list, the row position comes from the tag that onItemLongClick put on the
		// list view. That works because onItemLongClick returns false and runs before the menu is
		// built.
		if ( v.getId() == m_lstSetsView.getId() )
		{
			int itemPosition = (Integer) v.getTag();
			android.view.MenuInflater inflater = getMenuInflater();
			inflater.inflate( R.menu.collection_main_util_set_menu, menu );
			
			MTGCollectionSetEntry set = (MTGCollectionSetEntry) m_setsAdapter.getItem( itemPosition );
			// Only the action that changes the set's current state is offered: a hidden set shows
			// "unhide", a visible one shows "hide".
			if ( set.isHidden() )
			{
				menu.findItem( R.id.menu_col_set_hide ).setVisible( false );
			}
			else
			{
				menu.findItem( R.id.menu_col_set_unhide ).setVisible( false );
			}
		}
		else
		{
			android.view.MenuInflater inflater = getMenuInflater();
			inflater.inflate( R.menu.collection_util_menu, menu );
			
			// The same rule applies to the toggle: when all sets are shown, only the hide-hidden
			// item stays.
			if ( mShowAll )
				menu.findItem( R.id.menu_col_hidden_show ).setVisible( false );
			else
				menu.findItem( R.id.menu_col_hidden_hide ).setVisible( false );
		}
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		super.onContextItemSelected(item);
		
		// The four visibility checks are separate ifs and leave bHandled false. Only the else-if
		// chain below returns true.
		if ( item.getItemId() == R.id.menu_col_set_hide )
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			View selectedItemView = info.targetView;
			// Reads the tag of the pressed row view, not the list view's tag used in
			// onCreateContextMenu.
			int setPosition = (Integer) selectedItemView.getTag();
			MTGCollectionSetEntry set = (MTGCollectionSetEntry) m_setsAdapter.getItem( setPosition );
			// Flags the set as changed so that later writes that store only changed sets include
			// it.
			set.setUpdate(true);
			set.setHidden(true);
			m_setsAdapter.configureVisibleSets( mShowAll );
			m_setsAdapter.notifyDataSetChanged();
		} 
		
		if ( item.getItemId() == R.id.menu_col_set_unhide )
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			View selectedItemView = info.targetView;
			int setPosition = (Integer) selectedItemView.getTag();
			MTGCollectionSetEntry set = (MTGCollectionSetEntry) m_setsAdapter.getItem( setPosition );
			set.setHidden(false);
			set.setUpdate(true);
			m_setsAdapter.configureVisibleSets( mShowAll );
			m_setsAdapter.notifyDataSetChanged();
		} 
		
		if ( item.getItemId() == R.id.menu_col_hidden_hide )
		{
			mShowAll = false;
			m_setsAdapter.configureVisibleSets( mShowAll );
			m_setsAdapter.notifyDataSetChanged();
			
			// Saved at once, so the next onCreate restores this choice.
			saveShowAllPrefference( mShowAll );
		}
		if (item.getItemId() == R.id.menu_col_hidden_show )
		{
			mShowAll = true;
			m_setsAdapter.configureVisibleSets( mShowAll );
			m_setsAdapter.notifyDataSetChanged();
			
			saveShowAllPrefference( mShowAll );
		}
		
		boolean bHandled = false;
		if ( item.getItemId() == R.id.menu_col_from_file_add )
		{
			Log.d( "DEBUG", "Add to collection..." );
			loadFileDialogForCollectionUpdate( false );

			bHandled = true;
		}
		else if ( item.getItemId() == R.id.menu_col_from_file_replace )
		{
			Log.d("DEBUG", "Replace Collection");		
			loadFileDialogForCollectionUpdate( true );
			bHandled = true;
		}
		else if ( item.getItemId() == R.id.menu_col_backup )
		{
			FileDialogActivity.openFileDialog( FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE, this );
			bHandled = true;
		}
		else if ( item.getItemId() == R.id.menu_col_do_nothing )
			bHandled = true;
		else if ( item.getItemId() == R.id.menu_col_reset )
		{
			Intent confirmRequest = new Intent( this, ResetCollectionConfirmActivity.class );
			// 120 is the request code that onActivityResult treats as a confirmed reset.
			startActivityForResult( confirmRequest, 120 );
			bHandled = true;
		}
		else if ( item.getItemId() == R.id.menu_col_update_playset )
		{
			Intent updateRequest = new Intent( this, UpdatePlaysetActivity.class );
			startActivityForResult( updateRequest, REQUEST_PLAYSET_UPDATE );
			bHandled = true;
		}
		return bHandled;
	}
	
	private void saveShowAllPrefference( boolean showAll )
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences.Editor editor = getSharedPreferences( MTG_COLLECTION_PREFS, 0 ).edit();
		editor.putBoolean(KEY_PREFERENCE_SHOW_ALL, showAll);
		editor.commit();
	}
	
	private boolean getShowAllPreference()
	{
		SharedPreferences preferences = getSharedPreferences( MTG_COLLECTION_PREFS, 0 );
		return preferences.getBoolean( KEY_PREFERENCE_SHOW_ALL, false );
	}
	
	private void loadFileDialogForCollectionUpdate( boolean bReplaceOldCollection )
	{
		// Stored in a field because the choice between add and replace is needed again only when
		// the file dialog returns.
		m_replaceWithFile = bReplaceOldCollection;
		FileDialogActivity.openFileDialog( FileDialogActivity.FILE_DIALOG_TYPE.FILE_OPEN, this );		
	}
	
	protected void onActivityResult( int requestCode, int resultCode, final Intent data )
	{
		// Every branch below runs only when the launched activity did not cancel.
		if ( resultCode != RESULT_CANCELED )
		{
			if ( requestCode == 120 )
			{				
				new Thread( new Runnable()
				{
					public void run()
					{
						m_uiHandler.post(new Runnable()
						{
							public void run()
							{
								// Posting only queues the dialog. The worker goes on resetting at
								// once, so the dialog can appear after the work has started.
								ProgressDialogFragment.startProgress(m_progressResetCollectionFrag, getSupportFragmentManager() );
							}
						});
						
						MTGDatabaseHelper helper = new MTGDatabaseHelper(MainCollectionViewActivity.this);
					
						// Only sets holding cards are reset. A set whose entries are not loaded
						// yet (size zero or less) is loaded as the set screen loads it before
						// being cleared.
						for ( MTGCollectionSetEntry set: m_col.getCollectionSets() )
						{
							if ( set.getCurrentQty() > 0 )
							{
								if ( set.getSize() <= 0 )
									MTGCollectionLoadManager.getInstance().loadCardsForSetEntry( set );
								
								// Both resetSet and setUpdate run only for sets with cards, so
								// only those are written by the dirty-only upsert below.
								set.resetSet();
								set.setUpdate( true );
							}
						}
						
						// Totals are recomputed before saving so that the header values posted
						// afterward match the cleared sets.
						m_col.recalculateTotal();
						helper.upsertEntireCollectionDirtyOnly( m_col );
						helper.close();		
						
						m_uiHandler.post( new Runnable()
						{
							public void run()
							{
								m_collectionFragment.setCollectionCardAmount( m_col.getCollectionCurrentQty(), m_col.getCollectionTotalQty() );
								m_setsAdapter.notifyDataSetChanged();
								ProgressDialogFragment.stopProgress(m_progressResetCollectionFrag );
							}
						});
					}
				}).start();
			}
			
			// Only the file-dialog checks form an else-if pair. The reset and playset checks are
			// separate ifs, so each request code is matched on its own.
			if ( requestCode == FileDialogActivity.FILE_DIALOG_TYPE.FILE_SAVE.ordinal() )
			{
				new Thread( new Runnable()
				{
					public void run()
					{
						m_uiHandler.post(new Runnable()
						{
							public void run()
							{
								ProgressDialogFragment.startProgress(m_progessSaveCollectionFrag, getSupportFragmentManager() );
							}
						});
						
						String path = FileDialogActivity.getReturnedPath( data );
						MTGDatabaseHelper helper = new MTGDatabaseHelper( MainCollectionViewActivity.this );
						// A false result shows the toast asking for a valid extension after the
						// progress dialog is queued to stop.
						final boolean bSuccess = CollectionFileManager.saveCollectionToFile( path, m_col, helper );
						helper.close();
						
						m_uiHandler.post(new Runnable()
						{
							public void run()
							{
								if ( !bSuccess )
									MTGToastManager.getInstance().displayTextToast( "Failed to save collection. Please make sure to select a valid extension (Ex: .dcol, .xls).", MainCollectionViewActivity.this );
								ProgressDialogFragment.stopProgress(m_progessSaveCollectionFrag);
							}
						});
					}
				}).start();
			}
			else if ( requestCode == FileDialogActivity.FILE_DIALOG_TYPE.FILE_OPEN.ordinal() )
			{
				new Thread( new Runnable()
				{
					public void run()
					{
						m_uiHandler.post(new Runnable()
						{
							public void run()
							{
								ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager() );
							}
						});
						
						String path = FileDialogActivity.getReturnedPath( data );
						
						MTGDatabaseHelper helper = new MTGDatabaseHelper( MainCollectionViewActivity.this );
						MTGLocalDatabaseHelper mtgCardDatabase = new MTGLocalDatabaseHelper( MainCollectionViewActivity.this );
						// The card database is opened before the file is parsed, because
						// updateCollectionFromFile looks cards up in it.
						mtgCardDatabase.tryDBOpen();
						
						Log.d("DEBUG", "File to Load: " + path );
				        // A null map means the file could not be applied. A non-null map lists the
				        // changed sets, keyed by String with an Integer value, and is used to
				        // update both the adapter and the collection.
				        final HashMap<String, Integer> setsChanged = CollectionFileManager.getInstance().updateCollectionFromFile( path, m_replaceWithFile, mtgCardDatabase, helper );
				        
				        if ( setsChanged != null )
				        {
				        	// The adapter data and totals change on this worker thread. The list
				        	// is told to refresh only in the posted Runnable below.
				        	MainCollectionViewActivity.this.m_setsAdapter.updateDataWithChangeMap(setsChanged);
					        MainCollectionViewActivity.this.m_col.markSetsChanged(setsChanged);
					        MainCollectionViewActivity.this.m_col.recalculateTotal();
				        }
				        
				        mtgCardDatabase.close();
				        helper.close();
				        
				        m_uiHandler.post(new Runnable() {
							
							@Override
							public void run() 
							{
								MainCollectionViewActivity.this.m_setsAdapter.notifyDataSetChanged();
								ProgressDialogFragment.stopProgress( m_progressFrag );
								
								// On failure only the toast is shown; the header counts stay as
								// they were.
								if ( setsChanged == null )
									MTGToastManager.getInstance().displayTextToast( "Failed to load collection. Please make sure it is a valid format.", MainCollectionViewActivity.this );
								else
									m_collectionFragment.setCollectionCardAmount( m_col.getCollectionCurrentQty(), m_col.getCollectionTotalQty() );
							}
						} );
					}	
				}).start();
			}
			
			if ( requestCode == REQUEST_PLAYSET_UPDATE )
			{
				if ( data != null )
				{
					// The playset size falls back to 4 when the result carries no KEY_PLAYSET
					// extra.
					int updatedPlayset = data.getIntExtra( "KEY_PLAYSET", 4 );
					CollectionPreferenceManager.getInstance().updatePlaySet(this, updatedPlayset);
				}
			}
		}
	}

	/**
	 * Writes every set of the collection, not only changed ones, then stops m_progressFrag on the
	 * UI thread.
	 */
	private void updateDatabaseSet()
	{
		new Thread( new Runnable()
		{
			public void run()
			{
				MTGDatabaseHelper helper = new MTGDatabaseHelper( MainCollectionViewActivity.this );
				helper.upsertEntireCollection( m_col );
				
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run() 
					{
						ProgressDialogFragment.stopProgress(m_progressFrag);		
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The position is kept on the list view's tag because onCreateContextMenu receives the
		// list view, not the row. Returning false lets the long press go on to open the context
		// menu.
		if ( adapterView.getId() == R.id.col_list_sets )
			adapterView.setTag( position );
		
		// The context menu wont open unless we return false here.
		return false;
	}	
}
