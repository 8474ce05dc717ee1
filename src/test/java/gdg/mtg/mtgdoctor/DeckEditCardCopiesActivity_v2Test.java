/*
 * Robolectric tests for the copies editor opened from the detailed deck view. tapBolt stores a
 * two-card deck, opens it through DetailedDeckViewActivity, taps the Lightning Bolt row and builds
 * the editor from the intent that tap started. Each test then changes the amount field, presses
 * set or move, and checks the stored deck.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.DecksTestData.card;
import static gdg.mtg.mtgdoctor.DecksTestData.db;
import static gdg.mtg.mtgdoctor.DecksTestData.store;
import static gdg.mtg.mtgdoctor.DecksTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mtg.pwc.utils.MTGDeck;

@RunWith(RobolectricTestRunner.class)
public class DeckEditCardCopiesActivity_v2Test {

    private MTGDeck deck;

    /** Opens the editor with a tap on the deck view's first instant (Lightning Bolt, 2 copies). */
    private DeckEditCardCopiesActivity_v2 tapBolt() throws Exception {
        // The deck holds 2 Lightning Bolts and 1 Baneslayer Angel, so after any edit the total
        // shows what happened to the Bolts.
        deck = store("Burn", "", "191089", 2, "191902", 1);
        // The deck list is only built, not set up, because it serves only as the context that
        // openSpecificDeck starts from.
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).get();
        DetailedDeckViewActivity.openSpecificDeck("Burn", "", decks);
        DetailedDeckViewActivity view = Robolectric.buildActivity(DetailedDeckViewActivity.class,
                shadowOf(decks).getNextStartedActivity()).setup().get();
        final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.detailed_deck_card_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Group 3 is the instants group of the deck view, and child 0 there is the only instant,
        // Lightning Bolt.
        view.onChildClick(list, null, 3, 0, 0);

        Intent next = shadowOf(view).getNextStartedActivity();
        final DeckEditCardCopiesActivity_v2 editor = Robolectric.buildActivity(DeckEditCardCopiesActivity_v2.class, next).setup().get();
        // The editor fills the amount field after it loads, so the test waits for the stored 2
        // before it types over it.
        waitFor(() -> "2".equals(amount(editor).getText().toString()));
        return editor;
    }

    private static EditText amount(DeckEditCardCopiesActivity_v2 editor) {
        return (EditText) editor.findViewById(R.id.deck_amount_edit_card_edit);
    }

    @Test
    public void setStoresTheNewCount() throws Exception {
        DeckEditCardCopiesActivity_v2 editor = tapBolt();
        assertEquals("Lightning Bolt", editor.getTitle().toString());

        amount(editor).setText("3");
        editor.findViewById(R.id.deck_edit_card_button).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(3, db().getCardAmountInDeck(deck, card("191089")));
    }

    @Test
    public void zeroRemovesTheCard() throws Exception {
        DeckEditCardCopiesActivity_v2 editor = tapBolt();

        amount(editor).setText("0");
        editor.findViewById(R.id.deck_edit_card_button).performClick();

        // A result of -1 means the card has no row left in the deck. The total of 1 that remains
        // is the Baneslayer Angel.
        assertEquals(-1, db().getCardAmountInDeck(deck, card("191089")));
        assertEquals(1, db().loadDeck("Burn").getTotalAmountOfCardsInDeck());
    }

    @Test
    public void moveSendsCopiesToTheSideboardAndStoresBothRows() throws Exception {
        DeckEditCardCopiesActivity_v2 editor = tapBolt();

        // Moving 1 of the 2 copies leaves 1 in the main deck and puts 1 in the sideboard. Both
        // counts are read back from a fresh load.
        amount(editor).setText("1");
        editor.findViewById(R.id.deck_edit_move_button).performClick();

        MTGDeck stored = db().loadDeck("Burn");
        assertEquals(1, stored.getCopiesForCardInDeck(stored.getCard("191089")));
        assertEquals(1, stored.getCopiesForCardInSideboard(stored.getCard("191089")));
    }
}
