/*
 * Robolectric tests for the create-deck screen, reached the way a user reaches it. The deck list's
 * create button starts an intent, that intent builds the create screen, and the test types a name
 * and a description and presses create. Each test then checks whether the screen finished, which
 * toast it showed and what the database holds, all through the DecksTestData helpers.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.DecksTestData.db;
import static gdg.mtg.mtgdoctor.DecksTestData.lastToast;
import static gdg.mtg.mtgdoctor.DecksTestData.store;
import static gdg.mtg.mtgdoctor.DecksTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateDeckActivityTest {

    /** Opens the create screen from the deck list's create button and saves the typed deck. */
    private CreateDeckActivity create(String name, String desc) {
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).setup().get();
        decks.findViewById(R.id.create_deck_button).performClick();
        // The create screen is built from the intent the click actually started, so it gets
        // whatever extras the list sends with it.
        Intent next = shadowOf(decks).getNextStartedActivity();
        CreateDeckActivity screen = Robolectric.buildActivity(CreateDeckActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.deckName_editText)).setText(name);
        ((EditText) screen.findViewById(R.id.deckDec_editText)).setText(desc);
        screen.findViewById(R.id.createDeck_button).performClick();
        return screen;
    }

    @Test
    public void createsTheDeckAndTheListShowsIt() throws Exception {
        CreateDeckActivity screen = create("Elves", " green ");

        assertTrue(screen.isFinishing());
        assertEquals("green", db().loadDeck("Elves").getDescription());
        // A second deck list is built after the save so it reads the saved deck from the database.
        // waitFor is needed because the list fills its adapter from another thread.
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).setup().get();
        final ListView list = (ListView) decks.findViewById(R.id.deckList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void aBlankNameIsRefused() {
        // A name made only of spaces counts as blank, so it gets the same refusal as an empty
        // name.
        CreateDeckActivity screen = create("   ", "green");

        assertFalse(screen.isFinishing());
        assertEquals("Enter a name for your deck.", lastToast());
        assertEquals(0, db().loadAllDecksInfoOnly().size());
    }

    @Test
    public void aNameAlreadyTakenIsRefused() {
        store("Elves", "first");
        CreateDeckActivity screen = create("Elves", "second");

        assertFalse(screen.isFinishing());
        assertEquals("Deck with name: Elves is already created, please choose a different name.", lastToast());
        assertEquals(1, db().loadAllDecksInfoOnly().size());
        assertEquals("first", db().loadDeck("Elves").getDescription());
    }
}
