/*
 * Checks the booster screen end to end: packs are generated through the real screen, then read
 * back from the list's adapter to check each pack's make-up. `generate` drives the screen's
 * controls in a fixed order (clear, pick set, type count, add) and then polls until the list holds
 * exactly that many rows. A tap on a pack row opens the viewer, while a long press removes the
 * pack. With no set chosen, a toast is shown and no pack is added.
 */
package gdg.mtg.mtgdoctor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardServices;
import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;

@RunWith(RobolectricTestRunner.class)
public class BoosterListViewActivityTest {

    /** Opens the booster screen from the hub, picks the set and asks for that many packs. */
    private static BoosterListViewActivity generate(String set, int packs) throws Exception {
        // The screen is built from the intent the hub's booster button starts, so it comes up with
        // the extras the hub passes.
        BoosterListViewActivity screen = Robolectric.buildActivity(BoosterListViewActivity.class,
                BoosterExtraActivityTest.open(R.id.extra_booster_button)).setup().get();
        // Clearing first leaves the list empty, so the wait below, which expects exactly `packs`
        // rows, counts only the packs added here.
        screen.findViewById(R.id.booster_clear_button).performClick();
        Spinner sets = (Spinner) screen.findViewById(R.id.booster_set_spinner);
        // The set is chosen by calling the selection listener directly for the row whose label
        // matches. The position is passed as both position and id. If no label matches, no set is
        // chosen and the wait below never ends.
        for (int i = 0; i < sets.getCount(); i++) {
            if (sets.getItemAtPosition(i).equals(set)) {
                screen.onItemSelected(sets, null, i, i);
            }
        }
        ((EditText) screen.findViewById(R.id.booster_add_counter)).setText("" + packs);
        screen.findViewById(R.id.booster_add_button).performClick();
        final ListView list = (ListView) screen.findViewById(R.id.booster_list_results);
        // Generation finishes off the test thread. The wait ends only once the row count matches
        // and the list is enabled again, so the adapter is read only after it is fully filled.
        CardServices.waitFor(() -> list.getCount() == packs && list.isEnabled());
        return screen;
    }

    private static MTGBoosterPack pack(BoosterListViewActivity screen, int index) {
        // Reads the pack straight from the adapter's backing array by index, without going through
        // the list's views.
        return ((BoosterListAdapter) ((ListView) screen.findViewById(R.id.booster_list_results)).getAdapter()).getBoosters()[index];
    }

    @Test
    public void packsOfTheShippedSetFollowTheRarityMakeUp() throws Exception {
        BoosterListViewActivity screen = generate("Magic 2010", 3);
        for (int p = 0; p < 3; p++) {
            // Each pack is tallied on its own, so the limits below hold per pack and not over all
            // three.
            int common = 0, uncommon = 0, rareOrMythic = 0, land = 0;
            Set<String> names = new HashSet<String>();
            for (MTGCard card : pack(screen, p).getCards()) {
                assertEquals("Magic 2010", card.getCardSetName());
                // `Set.add` returns false for a name already seen, so a card repeated within one
                // pack fails here.
                assertTrue(names.add(card.getCardName()));
                // Land rarity is tested first so a basic land is not also counted as a common.
                if (card.isLandRarity()) land++;
                else if (card.isCommon()) common++;
                else if (card.isUnCommon()) uncommon++;
                else if (card.isRare() || card.isMythicRare()) rareOrMythic++;
            }
            assertEquals(1, land);
            assertEquals(1, rareOrMythic);
            assertTrue(uncommon >= 1 && uncommon <= 3);
            // Uncommons may number 1 to 3 and commons 1 to 10, with one land and one rare or
            // mythic beside them.
            assertTrue(common >= 1 && common <= 10);
        }

        ListView list = (ListView) screen.findViewById(R.id.booster_list_results);
        // Tapping the first row must start the pack viewer and mark that pack as opened.
        shadowOf(list).performItemClick(0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoosterPackViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(pack(screen, 0).isBoosterOpen());
    }

    @Test
    public void innistradPacksGetTheirDoubleFacedCommon() throws Exception {
        // Seeding the builder's shared picker with 7 makes the four Innistrad packs come out the
        // same on every run.
        MTGBoosterPackBuilder.getInstance().getRandomPicker().setSeed(7);
        BoosterListViewActivity screen = generate("Innistrad", 4);
        for (int p = 0; p < 4; p++) {
            int dual = 0;
            for (MTGCard card : pack(screen, p).getCards()) {
                if (card instanceof MTGDualCard) dual++;
            }
            // Exactly one card per pack may be an `MTGDualCard`, counted by its type.
            assertEquals(1, dual);
        }
    }

    @Test
    public void aLongPressRemovesThePackAndOpensNone() throws Exception {
        BoosterListViewActivity screen = generate("Magic 2010", 2);
        ListView list = (ListView) screen.findViewById(R.id.booster_list_results);
        View row = list.getChildAt(0);
        // The touch lands in the middle of the first row, in that row's own coordinates.
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        // a press on the first row held past the long-press time, then lifted
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the main looper for two seconds lets the framework's long-press timer fire while
        // the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The lift carries event time 2000 to match the two seconds already waited.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two packs went in and one is left, and no activity was started, so the long press did
        // not also count as a tap.
        assertEquals(1, list.getCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noPackWithoutASet() {
        // Built with no intent and with no set ever picked.
        BoosterListViewActivity screen = Robolectric.buildActivity(BoosterListViewActivity.class).setup().get();
        screen.findViewById(R.id.booster_clear_button).performClick();
        screen.findViewById(R.id.booster_add_button).performClick();
        // The message is read from the `toast_text` view inside the toast's own layout, and the
        // list must stay at zero rows.
        assertEquals("Enter a set.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.booster_list_results)).getCount());
    }
}
