package gdg.mtg.mtgdoctor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;

import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.fragments.ProgressDialogFragment;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;
import mtg.pwc.utils.loaders.MTGPrebuiltDeck;

/**
 * Asks before loading the champion decks, the prebuilt event decks with their sideboards, into the
 * user's decks. Confirm loads every one on a worker thread and closes the screen; cancel closes it.
 */
public class LoadChampionDeckConfirmActivity extends FragmentActivity implements View.OnClickListener
{
	private ProgressDialogFragment m_progressFrag;
	private Handler m_uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_champion_deck_confirm);
		m_uiHandler = new Handler();
		m_progressFrag = ProgressDialogFragment.newInstance(R.string.champion_decks_loading);

		findViewById(R.id.champ_confirm_load_button).setOnClickListener(this);
		findViewById(R.id.champ_confirm_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.champ_confirm_load_button)
		{
			v.setEnabled(false);
			ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager());
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					loadChampionDecks();
					m_uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ProgressDialogFragment.stopProgress(m_progressFrag);
							finish();
						}
					});
				}
			}).start();
		}
		else
		{
			finish();
		}
	}

	private void loadChampionDecks()
	{
		MTGLocalDatabaseHelper dbLocal = new MTGLocalDatabaseHelper(getApplicationContext());
		dbLocal.tryDBOpen();
		MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		MTGPreBuiltDeckLoader loader = MTGPreBuiltDeckLoader.getInstance();

		for (ArrayList<MTGPrebuiltDeck> setDecks : loader.getEventDecks().values())
		{
			for (MTGPrebuiltDeck deck : setDecks)
			{
				loader.loadDeckHelper(db, dbLocal, deck.getSetName(), deck.getDeckName(),
						deck.getDeckDescription(), deck.getCardsInDeck(), deck.getCardsInSideboard());
				MTGDeckManager.getInstance().setDeckCount(MTGDeckManager.getInstance().getDeckCount() + 1);
			}
		}
		dbLocal.close();
		db.close();
	}
}
