/*
 * Drives the newer battle helper through its main and secondary player panels. Counts are checked
 * against the players held by the PlayerManagerFactory singleton. Every case starts with two
 * stored decks and a fresh basic player manager set before the activity is built, and the activity
 * is torn down afterwards. Taps change the active tracker by one and horizontal swipes change it
 * by five. The cases cover tracker switching and resets, defeat records written to deck history
 * and their undo, a deck choice surviving a pause, player selection limits, and the ranges of the
 * die and coin screens.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gdg.mtg.mtgdoctor.DieRollActivity;
import gdg.mtg.mtgdoctor.FlipCoinActivity;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.activities.PlayerSelectActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerBasic;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerCommander;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.PlayerManagerFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BattleHelperNexusActivityTest {

    private ActivityController<BattleHelperNexusActivity> mController;
    private BattleHelperNexusActivity mActivity;

    @Before
    public void setUp() {
        // The deck list is read once per process, so every battle test stores the same decks.
        MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDeck(new MTGDeck("Mono Blue", ""));
        db.insertDeck(new MTGDeck("Red Burn", ""));
        db.close();
        // The factory is a process-wide singleton whose default manager the activity uses, so it
        // is reset before setup; otherwise players changed by an earlier case would carry over.
        PlayerManagerFactory.getInstance().setDefault(new PlayerManagerBasic());
        mController = Robolectric.buildActivity(BattleHelperNexusActivity.class).setup();
        mActivity = mController.get();
        // Idling runs the work that setup posted, so panels and spinners are filled before a test
        // touches them.
        idle();
    }

    @After
    public void tearDown() {
        // Taking the activity through pause, stop and destroy ends it before the next case builds
        // another.
        mController.pause().stop().destroy();
    }

    @Test
    public void tapChangesTheActiveTrackerByOneAndSwipeByFive() {
        View main = panel(R.id.frag_player_main);
        IMtgBattleHelperPlayer player = players().get(0);

        main.findViewById(R.id.holder_plus).performClick();
        // Plus one, then a right-to-left swipe of minus five: 20 + 1 - 5 = 16.
        swipe(main, 200, 100);
        assertEquals(16, player.getActiveTracker().getCount());
        assertEquals("16", counterText(main));

        // The tracker list's fourth row is poison; tapping it makes it the active tracker.
        ListView trackers = main.findViewById(R.id.lst_counters_list);
        trackers.getAdapter().getView(3, null, trackers).performClick();
        // A left-to-right swipe adds five to the poison tracker, taking it from 0 to 5, while life
        // stays at 16.
        swipe(main, 100, 200);
        assertEquals(5, player.getTrackers().get(3).getCount());
        assertEquals(16, player.getTrackers().get(0).getCount());

        // A tap on reset restores this player; a long press restores the whole game.
        swipe(panel(R.id.frag_player_secondary), 200, 100);
        main.findViewById(R.id.battle_helper_reset).performClick();
        assertEquals(20, player.getActiveTracker().getCount());
        assertEquals(15, players().get(1).getActiveTracker().getCount());
        // The long press brings the second player back to 20 as well.
        main.findViewById(R.id.battle_helper_reset).performLongClick();
        assertEquals(20, players().get(1).getActiveTracker().getCount());
    }

    @Test
    public void defeatStoresTheLossAndTheWinAndARevertUndoesThem() {
        View main = panel(R.id.frag_player_main);
        pickDeck(main, "Mono Blue");
        pickDeck(panel(R.id.frag_player_secondary), "Red Burn");

        for (int i = 0; i < 4; i++) {
            // Four swipes of minus five take the first player from 20 to 0. That defeats the first
            // player and makes the other the winner, and the loss and the win are stored for their
            // decks at once.
            swipe(main, 200, 100);
        }
        assertTrue(players().get(0).isDefeated());
        assertTrue(players().get(1).isWinner());
        assertEquals(1, storedHistory("Mono Blue")[1]);
        assertEquals(1, storedHistory("Red Burn")[0]);

        // One point of life, back to 1, lifts the defeat and removes both stored records.
        main.findViewById(R.id.holder_plus).performClick();
        assertFalse(players().get(0).isDefeated());
        assertFalse(players().get(1).isWinner());
        assertEquals(0, storedHistory("Mono Blue")[1]);
        assertEquals(0, storedHistory("Red Burn")[0]);
    }

    @Test
    public void theFacingPlayersDeckStaysShownAfterAPause() {
        pickDeck(panel(R.id.frag_player_secondary), "Red Burn");
        // Pausing and resuming must not move the secondary panel's spinner to another deck.
        mController.pause().resume();
        idle();
        Spinner decks = panel(R.id.frag_player_secondary).findViewById(R.id.bhn_deck_block_list);
        assertEquals("Red Burn", decks.getSelectedItem());
    }

    @Test
    public void playerSelectionTakesTwoToSixPlayersOfTheChosenType() {
        panel(R.id.frag_player_main).findViewById(R.id.battle_helper_add_player).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        PlayerSelectActivity select = Robolectric.buildActivity(PlayerSelectActivity.class, intent).setup().get();
        idle();
        ((Spinner) select.findViewById(R.id.bhn_player_type_list)).setSelection(1);
        idle();
        ListView list = select.findViewById(R.id.player_checkbox_list);

        // Unchecking the second player leaves one: refused.
        list.getAdapter().getView(1, null, list).performClick();
        select.findViewById(R.id.player_selection_done_btn).performClick();
        assertFalse(select.isFinishing());
        // A refused selection leaves the factory's basic manager in place.
        assertTrue(PlayerManagerFactory.getInstance().getDefault() instanceof PlayerManagerBasic);

        list.getAdapter().getView(1, null, list).performClick();
        // Row 1 is checked again and row 2 is added, giving three players.
        list.getAdapter().getView(2, null, list).performClick();
        select.findViewById(R.id.player_selection_done_btn).performClick();
        idle();
        assertTrue(select.isFinishing());
        assertTrue(PlayerManagerFactory.getInstance().getDefault() instanceof PlayerManagerCommander);
        assertEquals(3, players().size());
        assertEquals(1, ((ViewFlipper) mActivity.findViewById(R.id.flipper_secondary_panels)).getDisplayedChild());
        // With three players the secondary flipper shows its second child, and the commander
        // manager starts life at 40.
        assertEquals("40", counterText(panel(R.id.frag_player_main)));
    }

    @Test
    public void dieAndCoinResultsStayInTheirRange() {
        View main = panel(R.id.frag_player_main);
        main.findViewById(R.id.battle_helper_die).performClick();
        DieRollActivity die = Robolectric.buildActivity(DieRollActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ((Spinner) die.findViewById(R.id.spinner_die_list)).setSelection(6);
        idle();
        Pattern d20 = Pattern.compile("You roll a \\(d20\\) and the result is: (\\d+)");
        // Forty rolls check both the message format and the 1 to 20 range across rerolls.
        for (int i = 0; i < 40; i++) {
            Matcher m = d20.matcher(((TextView) die.findViewById(R.id.event_content)).getText());
            assertTrue(m.matches());
            int roll = Integer.parseInt(m.group(1));
            assertTrue(roll >= 1 && roll <= 20);
            die.findViewById(R.id.btn_die_rerol).performClick();
        }

        main.findViewById(R.id.battle_helper_coin).performClick();
        FlipCoinActivity coin = Robolectric.buildActivity(FlipCoinActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 10; i++) {
            String side = ((TextView) coin.findViewById(R.id.coin_result)).getText().toString();
            assertTrue(side, side.equals("Heads") || side.equals("Tails"));
            coin.findViewById(R.id.btn_coin_reflip).performClick();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View panel(int fragmentId) {
        return mActivity.findViewById(fragmentId);
    }

    private static List<IMtgBattleHelperPlayer> players() {
        return PlayerManagerFactory.getInstance().getDefault().getActivePlayers();
    }

    private static String counterText(View panel) {
        return ((TextView) panel.findViewById(R.id.tv_counter)).getText().toString();
    }

    private static void swipe(View panel, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(panel).getOnTouchListener();
        // The panel's touch listener is called directly with a down and an up event at y = 10, so
        // only the horizontal direction counts: 200 to 100 subtracts five, and 100 to 200 adds
        // five.
        listener.onTouch(panel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        listener.onTouch(panel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static void pickDeck(View panel, String deckName) {
        Spinner decks = panel.findViewById(R.id.bhn_deck_block_list);
        // Every position is tested. If no item matches, the spinner keeps its current selection
        // and the looper still runs.
        for (int i = 0; i < decks.getCount(); i++) {
            if (deckName.equals(decks.getItemAtPosition(i))) {
                decks.setSelection(i);
            }
        }
        idle();
    }

    /** Wins and losses stored in the user database for the deck. */
    private static int[] storedHistory(String deckName) {
        MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        MTGDeckHistory history = db.loadDeckHistory(deckName);
        // A new helper is opened on each call, so every read sees what is stored now; the result
        // holds wins first, then losses.
        return new int[] { history.getWins(), history.getLosses() };
    }
}
