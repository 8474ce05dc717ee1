/*
 * Shows the user's saved decks in a list and sends button taps, long presses and menu choices to
 * other screens that create, load, edit, delete or copy decks. onResume calls displayDecks, which
 * reads deck summaries from the database on a worker thread, sorts them, and posts the adapter
 * setup back to the UI thread through uiHandler. showView posts visibility changes the same way.
 * Deck actions hand the chosen deck to the next screen by making it the active deck on the
 * MTGDeckManager singleton before starting that screen. A finishing onPause nulls the handler and
 * view fields, so posts from worker threads that arrive later are dropped.
 */
package gdg.mtg.mtgdoctor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.cloud.google.drive.load.PickDriveFileActivity;
import gdg.mtg.mtgdoctor.introPacks.LoadIntroPacksActivity;
import gdg.mtg.mtgdoctor.mtgo.MTGOLoadDeckActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.adapters.DeckListAdapterImproved;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.ProgressDialogFragment;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;

public class DecksActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MenuItem.OnMenuItemClickListener
{
	/**
	 * Deck count recorded by the last list fill. It is -1 before any load, and
	 * DeleteDeckConfirmActivity lowers it by one after each delete. Being static, it is shared
	 * across instances.
	 */
	public static int m_lastDeckAmount = -1;
	ListView decksList;
	ArrayAdapter<MTGDeck> adapter;
	MTGDatabaseHelper db;
	/**
	 * Set by displayDecks on its worker thread to the same list object it later hands to the
	 * adapter. It stays null until a load returns a list and becomes null again after a finishing
	 * pause, so the add and remove helpers need a completed load.
	 */
	ArrayList<MTGDeck> allDecks;
	View loadBtn;
	/**
	 * Created in onCreate and nulled in a finishing onPause. Worker code copies it into a local
	 * first, so the null check and the post use the same reference.
	 */
	private Handler uiHandler;
	/**
	 * Holds the last view passed to showView and is cleared in a finishing onPause.
	 */
	private View viewPlaceHolder;
	/**
	 * Created once here and reused for every copy. duplicateDeck starts it, and its worker thread
	 * stops it through uiHandler.
	 */
	private ProgressDialogFragment m_progFrag;


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decks);
		uiHandler = new Handler();
		
		View b = findViewById(R.id.create_deck_button);
		b.setOnClickListener(this);
		b.setOnLongClickListener(this);
		m_progFrag = ProgressDialogFragment.newInstance(R.string.progress_copy_decks);
		
		loadBtn = findViewById(R.id.load_deck_button);
		loadBtn.setOnClickListener(this);
		loadBtn.setOnLongClickListener(this);
		// Registering the load button for a context menu lets both its tap in onClick and its long
		// press open the load-source menu built in onCreateContextMenu.
		this.registerForContextMenu(loadBtn);
		
		decksList = (ListView)findViewById(R.id.deckList);
		// Registering the list gives each deck row the per-deck tool menu whose choices are
		// handled in onContextItemSelected.
		this.registerForContextMenu(decksList);
		

		final View loadChamp = findViewById(R.id.load_champ_deck_button);
		loadChamp.setOnClickListener(this);
		
		if(DebugManager.getInstance().isDemoVersion())
		{
			loadChamp.setVisibility(View.GONE);
		}
		else
		{
			loadChamp.setVisibility(View.GONE);
		}
	}
	
	public void removeDeckFromList(MTGDeck d)
	{
		// Needs allDecks to be non-null, which means displayDecks must already have stored a list.
		allDecks.remove(d);
	}

	public void addDeckToList(MTGDeck d)
	{
		allDecks.add(d);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// References are dropped only when the activity is really finishing. A plain pause keeps
		// them for the reload in onResume.
		if(this.isFinishing())
		{
			decksList = null;
			adapter = null;
			uiHandler = null;
			allDecks = null;
			loadBtn = null;
			viewPlaceHolder = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume makes decks added, edited or deleted in the screens started
		// from here appear on return. Clearing the active deck afterwards keeps later screens from
		// acting on a deck chosen earlier.
		displayDecks();
		setActiveDeck(null);
		// The button is only ever enabled here when a connection is found. Nothing in this class
		// disables it.
		if(ConnectionCheckerManager.getInstance().checkConnectionActive(this))
		{
			loadBtn.setEnabled(true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Only offer the menu once the pre-built decks are loaded.
		boolean handled = false;
		if(MTGPreBuiltDeckLoader.getInstance().areDecksLoaded())
		{
			getMenuInflater().inflate(R.menu.activity_mtgdoctor_main, menu);
			handled = true;
		}
			
		// A false return tells Android not to show the options menu.
		return handled;
	}

	public void setActiveDeck(final MTGDeck deck)
	{
		final MTGDeckManager deckMan = MTGDeckManager.getInstance();
		// The null guard keeps a missing manager instance from crashing onResume.
		if(deckMan != null)
		{
				deckMan.setActiveDeck(deck);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Every options item leads to the champion-deck flow. When there is no connection, a toast
		// warns first, but the flow still opens.
		if(ConnectionCheckerManager.getInstance().checkConnectionActive(this) == false)
		{
			MTGToastManager.getInstance().displayTextToast("Wifi or Data Not Available. Enable Wifi or Data.", this);
		}
		displayLoadChampionDecks();
		
		return true;
	}
	
	public void displayDecks()
	{
		// The database read runs off the UI thread. Every view change from this thread goes
		// through showView or uiHandler, so it runs on the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				final int currOrientation = getRequestedOrientation();
				MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, DecksActivity.this);
				// The progress view shows and the list hides until the posted adapter setup
				// reverses them.
				showView(findViewById(R.id.decks_load_progress), true);
				showView(findViewById(R.id.deckList), false);

				final MTGDatabaseHelper db = new MTGDatabaseHelper(DecksActivity.this);
				final ArrayList<MTGDeck> loadedDecks = db.loadAllDecksInfoOnly();
				allDecks = loadedDecks;
				db.close();
				
				MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, DecksActivity.this);
				
				// When loading returns no list, the views are restored, the current adapter is
				// kept and allDecks becomes null.
				if(loadedDecks == null)
				{
					showView(findViewById(R.id.decks_load_progress), false);
					showView(findViewById(R.id.deckList), true);
				}
				else
				{
					// Sorting uses MTGDeck's own Comparable ordering before the list reaches the
					// adapter.
					Collections.sort(loadedDecks);
					final Handler handler = uiHandler;
					if(handler != null) handler.post(new Runnable()
					{
						public void run()
						{
							// The activity may have finished while the load ran, and onPause then
							// nulled decksList, so the UI update is abandoned.
							if(decksList == null)
							{
								return;
							}
							adapter = new DeckListAdapterImproved(DecksActivity.this, loadedDecks);
							decksList.setAdapter(adapter);
							decksList.setOnItemClickListener(DecksActivity.this);
							registerForContextMenu(decksList);
							decksList.refreshDrawableState();
							
							// Records how many decks were shown, for example 7 after loading seven
							// deck summaries.
							m_lastDeckAmount = loadedDecks.size();
							
							showView(findViewById(R.id.decks_load_progress), false);
							showView(findViewById(R.id.deckList), true);
						}
					});
					MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, DecksActivity.this);
				}
			}
		}).start();
	}

	public void onClick(final View v)
	{
		Intent i;
		switch(v.getId())
		{
			case R.id.create_deck_button:
				MTGDeckManager.getInstance().getDeckCount();
				if(DebugManager.getInstance().isDemoVersion())
				{
						i = new Intent(this, DemoMessage.class);
						i.putExtra(DemoMessage.EXTRA_MESSAGE, DemoMessage.MESSAGE_DEMO_DEFAULT);
						startActivity(i);
				}
				else
				{
					i = new Intent(this, CreateDeckActivity.class);
					startActivity(i);
				}
				break;

			case R.id.load_deck_button:
				// A tap opens the same load-source menu that a long press opens.
				openContextMenu(v);
				break;
				
			case R.id.load_champ_deck_button:
				displayLoadChampionDecks();
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long id)
	{
		final MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		// The deck comes from the adapter at the tapped row and is opened by its name and
		// description.
		final MTGDeck deck = adapter.getItem(position);
		db.close();
		
		if(deck != null)
		{
			DetailedDeckViewActivity.openSpecificDeck(deck.getName(), deck.getDescription(), this);
		}
	}


	@Override
	public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1, final int position, final long id)
	{
		final MTGDeck deck = adapter.getItem(position);
		if(deck != null)
		{
			// The edit screen reads the deck to edit from the manager's active deck, so it is set
			// before the screen starts.
			MTGDeckManager.getInstance().setActiveDeck(deck);
			Intent i = new Intent(this, EditDeckActivity.class);
			startActivity(i);
		}
		return false;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem arg0)
	{
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflate = getMenuInflater();
		// The load button gets the load-source menu. Any other registered view, which here is the
		// deck list, gets the per-deck tool menu.
		if(v.getId() == R.id.load_deck_button)
		{
			inflate.inflate(R.menu.decks_load_menu, menu);
		}
		else
		{
			inflate.inflate(R.menu.decks_tool_menu, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean itemHandled = false;
		Intent i;
		
		// info is only read in the per-deck branches, because only the list's menu carries an
		// adapter position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if(item.getItemId() == R.id.menu_deck_choice_copy)
		{
			// In the demo, copying is refused with the default notice and the item reports itself
			// as unhandled.
			if(DebugManager.getInstance().isDemoVersion())
			{
				i = new Intent(this, DemoMessage.class);
				i.putExtra(DemoMessage.EXTRA_MESSAGE, DemoMessage.MESSAGE_DEMO_DEFAULT);
				startActivity(i);
				
				itemHandled = false;
				return itemHandled;
			}
			
			// info.position is the long-pressed row, so a long press on the third row reads
			// position 2.
			final MTGDeck tempDeck = (MTGDeck) decksList.getItemAtPosition(info.position);
			if(tempDeck == null)
			{
				return itemHandled;
			}
			
			duplicateDeck(tempDeck.getName());
			itemHandled = super.onContextItemSelected(item);
		}
		else if(item.getItemId() == R.id.menu_deck_choice_modify)
		{
			final MTGDeck deck = adapter.getItem(info.position);
			if(deck != null)
			{
				MTGDeckManager.getInstance().setActiveDeck(deck);
				i = new Intent(this, EditDeckActivity.class);
				startActivity(i);
				itemHandled = true;
			}
		}
		else if(item.getItemId() == R.id.menu_deck_choice_delete)
		{
			final MTGDeck deck = adapter.getItem(info.position);
			// The confirm screen takes the deck to delete from the manager's active deck rather
			// than from an intent extra.
			MTGDeckManager.getInstance().setActiveDeck(deck);
			i = new Intent(this, DeleteDeckConfirmActivity.class);
			startActivity(i);
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.menu_deck_choice_nothing)
		{
			closeContextMenu();
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_theme)
		{
			closeContextMenu();
			LoadIntroPacksActivity.openActivity(this, LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK);
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_event)
		{
			closeContextMenu();
			LoadIntroPacksActivity.openActivity(this, LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK);
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_directory)
		{
			if(DebugManager.getInstance().isDemoVersion())
			{
				// No extra is passed here, so DemoMessage falls back to MESSAGE_DEMO_DEFAULT.
				i = new Intent(this, DemoMessage.class);
				startActivity(i);
			}
			else
			{
				System.out.println("Trying to load directory.");
				MTGOLoadDeckActivity.OpenLoadDeckActivity(this, MTGOLoadDeckActivity.LOAD_TYPE.LOAD_DIRECTORY);
			}
			
			closeContextMenu();
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_file)
		{
			MTGDeckManager.getInstance().getDeckCount();
			if(DebugManager.getInstance().isDemoVersion())
			{
				i = new Intent(this, DemoMessage.class);
				i.putExtra(DemoMessage.EXTRA_MESSAGE, DemoMessage.MESSAGE_DEMO_DEFAULT);
				startActivity(i);
			}
			else
			{
				MTGOLoadDeckActivity.OpenLoadDeckActivity(this, MTGOLoadDeckActivity.LOAD_TYPE.LOAD_FILE);
			}
			
			closeContextMenu();
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_clipboard)
		{
			MTGDeckManager.getInstance().getDeckCount();
			if(DebugManager.getInstance().isDemoVersion())
			{
				i = new Intent(this, DemoMessage.class);
				i.putExtra(DemoMessage.EXTRA_MESSAGE, DemoMessage.MESSAGE_DEMO_DEFAULT);
				startActivity(i);
			}
			else
			{
				MTGOLoadDeckActivity.OpenLoadDeckActivity(this, MTGOLoadDeckActivity.LOAD_TYPE.LOAD_CLIPBOARD);
			}
			
			closeContextMenu();
			itemHandled = true;
		}
		else if(item.getItemId() == R.id.deck_load_drive_file)
		{
			// Below API level 9, picking from Drive is refused with a toast. The menu is left open
			// and false is returned.
			if(Build.VERSION.SDK_INT < 9)
			{
				final String txt = this.getString(R.string.support_issue_android_2_3);
				MTGToastManager.getInstance().displayTextToast(txt, this);
				itemHandled = false;
			}
			else
			{
				MTGDeckManager.getInstance().getDeckCount();
				if(DebugManager.getInstance().isDemoVersion())
				{
					i = new Intent(this, DemoMessage.class);
					startActivity(i);
				}
				else
				{
					i = new Intent(this, PickDriveFileActivity.class);
					startActivity(i);
				}
				
				closeContextMenu();
				itemHandled = true;
			}
		}
		else if(item.getItemId() == R.id.deck_load_champion)
		{
			displayLoadChampionDecks();
			closeContextMenu();
			itemHandled = true;
		}
		else
		{
			itemHandled = super.onContextItemSelected(item);
		}

		return itemHandled;
	}
	
	/**
	 * The demo notice replaces the champion-deck confirmation when the demo flag is set.
	 */
	private void displayLoadChampionDecks()
	{
		Intent i;
		if(DebugManager.getInstance().isDemoVersion())
		{
			i = new Intent(this, DemoMessage.class);
			startActivity(i);
		}
		else
		{
			i = new Intent(this, LoadChampionDeckConfirmActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Copies a saved deck under a new name: the old name, a space, and the current date and time
	 * formatted for the default locale. The copy runs on a worker thread behind the progress
	 * dialog.
	 */
	private void duplicateDeck(final String deckName)
	{
		ProgressDialogFragment.startProgress(m_progFrag, getSupportFragmentManager());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final int currOrientation = getRequestedOrientation();
				MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, DecksActivity.this);
				
				String proposedDeckName = deckName;
				final String timeStamp = SimpleDateFormat.getDateTimeInstance().format(new Date());
				proposedDeckName += (" " + timeStamp);
				
				MTGDeck tempDeck;
				// The application context is used because this database helper is opened and
				// closed on the worker thread.
				final MTGDatabaseHelper db = new MTGDatabaseHelper(getApplicationContext());
				// The full deck is reloaded by name, because the list holds summary-only entries.
				tempDeck = db.loadDeck(deckName);
				if(tempDeck != null)
				{
					tempDeck.setName(proposedDeckName);
					
					db.insertDeck(tempDeck);
					db.updateDeck(tempDeck);

					// The list refresh starts its own thread, so it may finish before or after the
					// progress dialog closes.
					displayDecks();
				}
				db.close();
				
				// The progress dialog is stopped on the UI thread even when no deck was found
				// under that name.
				final Handler handler = uiHandler;
				if(handler != null) handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ProgressDialogFragment.stopProgress(m_progFrag);
					}
				});
				MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, DecksActivity.this);
			}
		}).start();
	}
	
	/**
	 * Safe to call from worker threads, because the visibility change is posted to the UI
	 * thread, and skipped once the handler has been released.
	 */
	public void showView(final View v, final boolean show)
	{
		viewPlaceHolder = v;
		final Handler handler = uiHandler;
		if(handler == null)
		{
			return;
		}
		// Posts run in order on the UI thread, so when one view is hidden and later shown, its
		// final state follows the last call.
		if (!show)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					if(v == null)
					{
						Log.e("DecksActivity", "Leaked Context - viewPlaceHolder is NULL");
					}
					else
					{
						v.setVisibility(View.GONE);
					}
				}
			});
		}
		if (show)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					v.setVisibility(View.GONE);
					v.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public boolean onLongClick(final View arg0)
	{
		boolean wasHandled = false;
		if(arg0.getId() == R.id.load_deck_button)
		{
			openContextMenu(arg0);
			wasHandled = true;
		}
		else if(arg0.getId() == R.id.create_deck_button)
		{
			// A long press on the create button opens the champion-deck flow instead of deck
			// creation.
			displayLoadChampionDecks();
			wasHandled = true;
		}
			
		// Other views return false, so their long press keeps its default handling.
		return wasHandled;
	}
}
