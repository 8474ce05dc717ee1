/*
 * Exercises the banned and restricted list screen. Picking a format in its spinner refills a
 * two-group expandable list, banned then restricted, whose group titles gain a card count. The
 * second case reaches the screen through the extras hub button and follows a tap on a card into
 * the card screen. It waits until that screen's title shows the card.
 */
package gdg.mtg.mtgdoctor.banned;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;
import gdg.mtg.mtgdoctor.search.CardServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannedRestrictedCardsActivityTest {

    /**
     * Builds a fresh group header from the adapter instead of reading an on-screen one, so it
     * works whether or not the list has been laid out.
     */
    private static String groupTitle(ExpandableListView list, int group) {
        TextView title = list.getExpandableListAdapter().getGroupView(group, false, null, list)
                .findViewById(R.id.group_type);
        return title.getText().toString();
    }

    @Test
    public void pickingAFormatListsItsBannedAndRestrictedCards() {
        BannedRestrictedCardsActivity activity =
                Robolectric.buildActivity(BannedRestrictedCardsActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.banned_list_results);
        // Before a format is picked, the title carries no count.
        assertEquals("Banned Cards", groupTitle(list, 0));

        Spinner formats = activity.findViewById(R.id.format_spinner);
        assertEquals("Vintage", formats.getItemAtPosition(2));
        formats.setSelection(2);
        // The spinner's selection callback runs from the main looper, so the looper is idled
        // before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListAdapter cards = list.getExpandableListAdapter();
        assertEquals("Banned Cards (3)", groupTitle(list, 0));
        assertEquals("Chaos Orb", cards.getChild(0, 0));
        assertEquals("Restricted Cards (6)", groupTitle(list, 1));
        assertEquals("Black Lotus", cards.getChild(1, 1));
    }

    @Test
    public void aTapOnABannedCardOpensItsCardScreen() throws Exception {
        BannedRestrictedCardsActivity activity = Robolectric.buildActivity(BannedRestrictedCardsActivity.class,
                BoosterExtraActivityTest.open(R.id.banned_restricted_button)).setup().get();
        ((Spinner) activity.findViewById(R.id.format_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.banned_list_results);
        assertEquals("Black Lotus", list.getExpandableListAdapter().getChild(0, 3));
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, flat position 0 is its header and positions 1 to 4 are children 0
        // to 3, so position 4 is child 3, the "Black Lotus" checked above.
        list.performItemClick(null, 4, 0);

        // A one-slot array lets the lambda keep the intent it found.
        final Intent[] started = new Intent[1];
        CardServices.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        final CardSearchAddViewActivity_v2 card = Robolectric.buildActivity(CardSearchAddViewActivity_v2.class, started[0]).setup().get();
        CardServices.waitFor(() -> "Black Lotus".contentEquals(card.getTitle()));
    }
}
