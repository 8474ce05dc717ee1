/*
 * Both cases start from two decks stored before each case. The first drives a player block's deck
 * spinner and life buttons and checks the loss written to deck history. It then checks the oldest
 * helper's counter and reset. The second renames a player through the edit screen and reads that
 * player's row again.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.BattleHelper;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older battle helpers: the list of player blocks and the two fixed counters.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleHelperNeoActivityTest {

    private MTGDatabaseHelper db;

    @Before
    public void storeDecks() {
        // The deck list is read once per process, so every battle test stores the same decks.
        db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDeck(new MTGDeck("Mono Blue", ""));
        db.insertDeck(new MTGDeck("Red Burn", ""));
    }

    @Test
    public void lifeButtonsCountAndALossIsStoredForTheDeck() {
        Activity neo = Robolectric.buildActivity(BattleHelperNeoActivity.class).setup().get();
        ListView players = neo.findViewById(R.id.battle_helper_list_players);
        // getView with a null convertView inflates a detached block; performClick still runs each
        // button's listener on it.
        View block = players.getAdapter().getView(0, null, players);

        Spinner decks = block.findViewById(R.id.bhn_deck_block_list);
        // The selection listener is invoked directly with position 1 so the block takes that deck,
        // and the name is then read from the same position.
        decks.getOnItemSelectedListener().onItemSelected(decks, null, 1, 1);
        String deckName = (String) decks.getItemAtPosition(1);
        // Four presses of minus five take life from 20 to 0, the point at which one loss is
        // recorded for the chosen deck.
        for (int i = 0; i < 4; i++) {
            block.findViewById(R.id.player_block_life_five_minus).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) block.findViewById(R.id.player_block_life_counter_amount)).getText().toString());
        assertEquals(1, db.loadDeckHistory(deckName).getLosses());

        Activity oldest = Robolectric.buildActivity(BattleHelper.class).setup().get();
        oldest.findViewById(R.id.enemy_life_minus_5).performClick();
        oldest.findViewById(R.id.enemy_life_plus_1).performClick();
        // 20 minus 5 plus 1 gives 16.
        assertEquals("16", ((TextView) oldest.findViewById(R.id.enemy_life_counter)).getText().toString());
        oldest.findViewById(R.id.battle_reset).performClick();
        assertEquals("20", ((TextView) oldest.findViewById(R.id.enemy_life_counter)).getText().toString());
    }

    @Test
    public void aRenamedPlayerShowsItsNewNameInItsRow() {
        Activity neo = Robolectric.buildActivity(BattleHelperNeoActivity.class).setup().get();
        ListView players = neo.findViewById(R.id.battle_helper_list_players);
        // Running the looper lays out the list so that getChildAt(0) returns a row instead of
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        players.getChildAt(0).findViewById(R.id.player_block_player_name).performClick();
        Activity edit = Robolectric.buildActivity(BHNEditPlayerActivity.class,
                shadowOf(neo).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.bhn_name_editText)).setText("Ajani");
        edit.findViewById(R.id.bhn_ok_button).performClick();

        // The row is read after the looper runs, so it shows the name the edit screen sent back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ajani", ((TextView) players.getChildAt(0).findViewById(R.id.player_block_player_name)).getText().toString());
    }
}
