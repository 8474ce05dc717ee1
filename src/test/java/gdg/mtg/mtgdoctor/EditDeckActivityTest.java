/*
 * Drives the deck edit screen the way a user reaches it: a deck list is started, its first row's
 * modify item is chosen, and the intent that choice queues is used to build EditDeckActivity.
 * Decks are stored beforehand through the shared test data helpers, and results are read back from
 * the user database. One case renames a deck and keeps its cards. The other checks that a name
 * already taken is refused, even when it differs only in case.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.DecksTestData.db;
import static gdg.mtg.mtgdoctor.DecksTestData.item;
import static gdg.mtg.mtgdoctor.DecksTestData.lastToast;
import static gdg.mtg.mtgdoctor.DecksTestData.store;
import static gdg.mtg.mtgdoctor.DecksTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mtg.pwc.utils.MTGDeck;

@RunWith(RobolectricTestRunner.class)
public class EditDeckActivityTest {

    /** Opens the edit screen through the deck list's "modify" on the first deck. */
    private EditDeckActivity editFirst(int decks) throws Exception {
        DecksActivity list = Robolectric.buildActivity(DecksActivity.class).setup().get();
        final ListView view = (ListView) list.findViewById(R.id.deckList);
        // The list fills its adapter asynchronously, so the row count must reach the number of
        // stored decks before row 0 is addressed.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == decks);
        list.onContextItemSelected(item(R.id.menu_deck_choice_modify,
                new AdapterView.AdapterContextMenuInfo(view.getAdapter().getView(0, null, view), 0, 0)));
        // getNextStartedActivity returns and removes the intent the modify item queued; that
        // intent tells the edit screen which deck to load.
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EditDeckActivity.class, next).setup().get();
    }

    private static void type(EditDeckActivity screen, String name, String desc) {
        ((EditText) screen.findViewById(R.id.deckName_editText)).setText(name);
        ((EditText) screen.findViewById(R.id.deckDec_editText)).setText(desc);
        // Both fields are filled before the click because the button reads them only when pressed.
        screen.findViewById(R.id.editDeck_button).performClick();
    }

    @Test
    public void renamesTheDeckAndKeepsItsCards() throws Exception {
        store("Angels", "old", "191902", 4);
        EditDeckActivity screen = editFirst(1);
        assertEquals("Angels", ((EditText) screen.findViewById(R.id.deckName_editText)).getText().toString());

        type(screen, "Angels II", "new");

        assertTrue(screen.isFinishing());
        // The old name must be gone, so the deck was renamed in place rather than copied.
        assertNull(db().loadDeck("Angels"));
        MTGDeck renamed = db().loadDeck("Angels II");
        assertEquals("new", renamed.getDescription());
        // The four copies stored with the deck survive the rename.
        assertEquals(4, renamed.getTotalAmountOfCardsInDeck());
    }

    @Test
    public void theNameOfAnotherDeckIsRefused() throws Exception {
        store("Angels", "old");
        store("Zombies", "slow");
        EditDeckActivity screen = editFirst(2);

        // "zombies" differs from the stored "Zombies" only in case yet is refused, and the toast
        // repeats the name as typed.
        type(screen, "zombies", "new");

        assertFalse(screen.isFinishing());
        assertEquals("Deck with name: zombies is already created, please choose a different name.", lastToast());
        // The refused edit leaves the stored description of the edited deck unchanged.
        assertEquals("old", db().loadDeck("Angels").getDescription());
    }
}
