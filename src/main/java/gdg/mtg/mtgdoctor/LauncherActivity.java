/*
 * Opens the app's main screens: every launcher button gets this activity as its click listener,
 * and a tap starts the screen paired with that button.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import gdg.mtg.mtgdoctor.battlehelper.nexus.BattleHelperNexusActivity;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivity;
import gdg.mtg.mtgdoctor.settings.SettingsActivity;

/**
 * The launcher: a button for each of the app's main screens.
 */
public class LauncherActivity extends Activity implements View.OnClickListener
{
	/**
	 * BUTTONS and TARGETS are parallel arrays: the button at index i opens the activity at index i
	 * (launcher_settings, index 4, opens SettingsActivity), so both must keep the same length and
	 * order.
	 */
	private static final int[] BUTTONS = { R.id.launcher_decks, R.id.launcher_quick_search, R.id.launcher_battle_helper, R.id.launcher_extras, R.id.launcher_settings };

	private static final Class<?>[] TARGETS = { DecksActivity.class, CardQuickSearch.class, BattleHelperNexusActivity.class, BoosterExtraActivity.class, SettingsActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		for (int id : BUTTONS)
		{
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// A view whose id is not in BUTTONS starts nothing.
		for (int i = 0; i < BUTTONS.length; i++)
		{
			if (v.getId() == BUTTONS[i])
			{
				startActivity(new Intent(this, TARGETS[i]));
			}
		}
	}
}
