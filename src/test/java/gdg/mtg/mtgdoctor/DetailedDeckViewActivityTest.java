/*
 * Robolectric tests for the detailed deck view. open starts the view the way the deck list does
 * and waits for its expandable adapter. group and child build views straight from that adapter,
 * and choose sends a context-menu item with the packed position of a child. The tests check group
 * titles and totals, changes to copies and the commander, and the sort menu.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.DecksTestData.card;
import static gdg.mtg.mtgdoctor.DecksTestData.db;
import static gdg.mtg.mtgdoctor.DecksTestData.item;
import static gdg.mtg.mtgdoctor.DecksTestData.store;
import static gdg.mtg.mtgdoctor.DecksTestData.text;
import static gdg.mtg.mtgdoctor.DecksTestData.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mtg.pwc.utils.MTGDeck;

@RunWith(RobolectricTestRunner.class)
public class DetailedDeckViewActivityTest {

    private DetailedDeckViewActivity view;
    private ExpandableListView list;

    /** Opens the deck the way the deck list's tap does. */
    private void open(String name) throws Exception {
        // The deck list is only built, not set up, because it serves only as the context that
        // openSpecificDeck starts from.
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).get();
        DetailedDeckViewActivity.openSpecificDeck(name, "desc", decks);
        view = Robolectric.buildActivity(DetailedDeckViewActivity.class,
                org.robolectric.Shadows.shadowOf(decks).getNextStartedActivity()).setup().get();
        list = (ExpandableListView) view.findViewById(R.id.detailed_deck_card_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
    }

    private String group(int position) {
        return text(list.getExpandableListAdapter().getGroupView(position, false, null, list), R.id.deck_group_card_type);
    }

    private View child(int group, int position) {
        return list.getExpandableListAdapter().getChildView(group, position, false, null, list);
    }

    private void choose(int menuId, int group, int position) {
        // The packed position lets the activity get both the group and the child back out of the
        // menu info.
        view.onContextItemSelected(item(menuId, new ExpandableListView.ExpandableListContextMenuInfo(child(group, position),
                ExpandableListView.getPackedPositionForChild(group, position), 0)));
    }

    @Test
    public void showsTheCardsByTypeWithTotalsAndChangesCopiesFromTheCardMenu() throws Exception {
        MTGDeck deck = new MTGDeck("Angels", "fast");
        deck.setDeckCardAmount(card("191902"), 4);
        deck.setDeckCardAmount(card("191089"), 2);
        // The sideboard card gets its own group but is left out of the main deck total, which
        // stays at 4 + 2 = 6.
        deck.setSideBoardCardAmount(card("227676"), 1);
        store(deck);
        open("Angels");

        assertEquals("Angels", text(view.getWindow().getDecorView(), R.id.detailed_deck_name));
        assertEquals("Main Deck Total: 6", text(view.getWindow().getDecorView(), R.id.deck_total_cards));
        assertEquals("Creatures (4)", group(0));
        // Creatures are group 0 and instants group 3; types with no cards still keep their group
        // slots.
        assertEquals("Instants (2)", group(3));
        assertEquals("Sideboard (1)", group(DetailedDeckViewActivity.SIDEBOARD_INDEX));
        assertEquals("Lightning Bolt", text(child(3, 0), R.id.deck_group_card_view));

        // Adding one to the Bolt makes 3 copies in the database and a main total of 7.
        choose(R.id.choice_commander_plus_one, 3, 0);
        waitFor(() -> db().getCardAmountInDeck(deck, card("191089")) == 3);
        waitFor(() -> "Main Deck Total: 7".equals(text(view.getWindow().getDecorView(), R.id.deck_total_cards)));

        // The sideboard's only card has 1 copy, so taking one away leaves the sideboard empty.
        choose(R.id.choice_commander_minus_one, DetailedDeckViewActivity.SIDEBOARD_INDEX, 0);
        waitFor(() -> db().loadDeck("Angels").getSideBoard().isEmpty());
    }

    @Test
    public void theCardMenuSetsAnotherCommander() throws Exception {
        // Olivia (two colours) is picked as commander; Liliana is the other candidate.
        store("Vampires", "edh", "230011", 1, "235597", 1, "230105", 39);
        open("Vampires");

        // Index 7 is the planeswalkers group.
        int planeswalkers = 7;
        assertEquals("Liliana of the Veil", text(child(planeswalkers, 0), R.id.deck_group_card_view));
        choose(R.id.choice_commander_set, planeswalkers, 0);

        assertEquals("235597", db().loadDeck("Vampires").getCommanderId());
    }

    @Test
    public void theSortMenuReordersTheCardsKeepingTheirCopies() throws Exception {
        store("Blue", "", "191902", 4, "227676", 1);
        open("Blue");

        // Sorting Z to A puts Snapcaster Mage first. Child 1 still shows 4, so the copy counts
        // move with their cards and the group total stays 5.
        view.onContextItemSelected(item(R.id.menu_deck_sort_z_a, null));
        assertEquals("Snapcaster Mage", text(child(0, 0), R.id.deck_group_card_view));
        assertEquals("4", text(child(0, 1), R.id.deck_group_card_amount));
        assertEquals("Creatures (5)", group(0));
        view.onContextItemSelected(item(R.id.menu_deck_sort_a_z, null));
        assertEquals("Baneslayer Angel", text(child(0, 0), R.id.deck_group_card_view));
    }
}
