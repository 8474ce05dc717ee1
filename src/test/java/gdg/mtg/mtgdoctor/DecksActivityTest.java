/*
 * Robolectric tests for the deck list screen. open builds the list and waits until its adapter
 * holds the expected number of decks, because the list loads on another thread. row builds a row
 * view straight from the adapter. The tests cover sorting and opening a deck, copying and deleting
 * through the context menu, and leaving the screen while it is still loading.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.DecksTestData.db;
import static gdg.mtg.mtgdoctor.DecksTestData.item;
import static gdg.mtg.mtgdoctor.DecksTestData.store;
import static gdg.mtg.mtgdoctor.DecksTestData.text;
import static gdg.mtg.mtgdoctor.DecksTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mtg.pwc.utils.MTGDeck;

@RunWith(RobolectricTestRunner.class)
public class DecksActivityTest {

    private ActivityController<DecksActivity> controller;
    private ListView list;

    private DecksActivity open(final int decks) throws Exception {
        controller = Robolectric.buildActivity(DecksActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.deckList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == decks);
        return controller.get();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row from its current data, so each
        // check sees what the adapter holds now.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheSavedDecksSortedAndATapOpensTheDeck() throws Exception {
        // Zombies is stored first, yet Angels is expected at row 0, so the list is sorted by name
        // and not by when the deck was stored.
        store("Zombies", "slow");
        store("Angels", "fast", "191902", 4);
        DecksActivity decks = open(2);

        assertEquals("Angels", text(row(0), R.id.row_deck_name));
        assertEquals("fast", text(row(0), R.id.row_deck_description));
        assertEquals("Zombies", text(row(1), R.id.row_deck_name));

        list.performItemClick(row(0), 0, 0);
        Intent next = shadowOf(decks).getNextStartedActivity();
        assertEquals(DetailedDeckViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Angels", next.getStringExtra(DetailedDeckViewActivity.DECK_NAME));
    }

    @Test
    public void copyMakesADeckNamedWithTheTimeHoldingTheSameCards() throws Exception {
        store("Angels", "fast", "191902", 4, "191089", 2);
        DecksActivity decks = open(1);

        // The context item carries the row's menu info, as a long press on row 0 would give it.
        decks.onContextItemSelected(item(R.id.menu_deck_choice_copy, new AdapterView.AdapterContextMenuInfo(row(0), 0, 0)));
        waitFor(() -> list.getAdapter().getCount() == 2);

        List<MTGDeck> all = db().loadAllDecksInfoOnly();
        // Load order is not assumed; the copy is whichever of the two decks is not "Angels".
        String copyName = all.get(0).getName().equals("Angels") ? all.get(1).getName() : all.get(0).getName();
        assertTrue(copyName.startsWith("Angels ") && copyName.length() > "Angels ".length());
        MTGDeck copy = db().loadDeck(copyName);
        // The copy holds 4 + 2 = 6 cards, so both card rows were copied.
        assertEquals(6, copy.getTotalAmountOfCardsInDeck());
        assertEquals(4, copy.getCopiesForCardInDeck(copy.getCard("191902")));
    }

    @Test
    public void leavingWhileTheListLoadsDoesNotCrash() throws Exception {
        store("Angels", "fast");
        // The lifecycle is driven step by step, so the loading thread can still be running when
        // the activity is finished.
        controller = Robolectric.buildActivity(DecksActivity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        // back as soon as the loading thread has posted its first view change
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(1);
        controller.get().finish();
        controller.pause();
        // Posted work is run for a while after the pause. The test passes as long as none of it
        // throws against the finished activity.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void deleteConfirmedRemovesTheDeckAndItsCards() throws Exception {
        store("Angels", "fast", "191902", 4);
        store("Zombies", "slow");
        DecksActivity decks = open(2);

        decks.onContextItemSelected(item(R.id.menu_deck_choice_delete, new AdapterView.AdapterContextMenuInfo(row(0), 0, 0)));
        // Delete does not remove the deck itself; it starts the confirm screen, which the test
        // builds and presses.
        Intent next = shadowOf(decks).getNextStartedActivity();
        DeleteDeckConfirmActivity confirm = Robolectric.buildActivity(DeleteDeckConfirmActivity.class, next).setup().get();
        confirm.findViewById(R.id.confirm_deleteDeck_button).performClick();

        assertTrue(confirm.isFinishing());
        assertNull(db().loadDeck("Angels"));
        // Asking about the deleted deck's card returns -1, so its card rows are gone as well as
        // the deck.
        assertEquals(-1, db().getCardAmountInDeck(new MTGDeck("Angels", ""), DecksTestData.card("191902")));
        // Pause and resume make the list reload, which now shows only Zombies.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Zombies", text(row(0), R.id.row_deck_name));
    }
}
