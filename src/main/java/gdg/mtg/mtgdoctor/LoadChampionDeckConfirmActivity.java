package gdg.mtg.mtgdoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import gdg.mtg.mtgdoctor.introPacks.LoadAllSetClickListener;
import gdg.mtg.mtgdoctor.introPacks.LoadIntroPacksActivity;

/**
 * Asks before loading the champion decks, the prebuilt event decks with their sideboards, into the
 * user's decks. Confirm loads them all as the event decks' load-all does and closes the screen once
 * its progress dialog goes; cancel closes it.
 */
public class LoadChampionDeckConfirmActivity extends LoadIntroPacksActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		m_currDeckType = INTRO_DECK_TYPES.EVENT_DECK;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_champion_deck_confirm);
		findViewById(R.id.champ_confirm_load_button).setOnClickListener(new LoadAllSetClickListener(this));
		findViewById(R.id.intro_pack_close_btn).setOnClickListener(this);
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
		{
			@Override
			public void onFragmentDetached(FragmentManager fm, Fragment f)
			{
				finish();
			}
		}, false);
	}
}
