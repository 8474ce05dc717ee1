/*
 * Checks the screen that loads ready-made intro and event decks from the deck list. It is built
 * from the intent the deck list starts for each menu entry. A deck is loaded by clicking its row's
 * button, and the test waits for the deck manager's count to grow before reading the stored deck
 * from the database. A second test clears the screen's static deck type to check that the title
 * then comes from the intent alone.
 */
package gdg.mtg.mtgdoctor.introPacks;

import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadIntroPacksActivityTest {

    /**
     * The application context used to open the deck database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anIntroDeckLoadsFromItsSetWithAllItsCards() throws Exception {
        // Started as the deck list's "theme" entry starts it.
        LoadIntroPacksActivity screen = Robolectric.buildActivity(LoadIntroPacksActivity.class,
                IoTestDecks.fromDeckList(R.id.deck_load_theme)).setup().get();

        ExpandableListView sets = screen.findViewById(R.id.intro_packs_list);
        // Groups are set names and children are that set's decks.
        assertEquals("Magic 2010", sets.getExpandableListAdapter().getGroup(0));
        // The child view is built straight from the adapter, so the group need not be expanded.
        View deckRow = sets.getExpandableListAdapter().getChildView(0, 0, false, null, sets);
        assertEquals("1. Angels and Lightning", ((TextView) deckRow.findViewById(R.id.intro_pack_deck_name)).getText().toString());

        // The count is read before the click so the wait can look for exactly one new deck.
        final long decksBefore = MTGDeckManager.getInstance().getDeckCount();
        deckRow.findViewById(R.id.intro_pack_load_deck_btn).performClick();
        // Loading runs asynchronously, and the manager's count going up by one marks it done.
        waitFor(() -> MTGDeckManager.getInstance().getDeckCount() == decksBefore + 1);

        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        MTGDeck deck = db.loadDeck("Angels and Lightning");
        db.close();
        assertEquals(60, deck.getTotalAmountOfCardsInDeck());
        // The loaded deck holds 60 cards, four of them Serra Angel.
        assertEquals(4, deck.getCopiesForCardInDeck(deck.findCardByName("Serra Angel")));
    }

    @Test
    public void eventDecksStayEventDecksWhenTheScreenComesBackInANewProcess() {
        Intent intent = IoTestDecks.fromDeckList(R.id.deck_load_event);
        LoadIntroPacksActivity.m_currDeckType = null; // a new process starts with its static fields empty
        // With the static field empty, the title must still come from the intent the deck list
        // sent.
        LoadIntroPacksActivity screen = Robolectric.buildActivity(LoadIntroPacksActivity.class, intent).setup().get();
        assertEquals("Load Event Decks", screen.getTitle().toString());
    }
}
