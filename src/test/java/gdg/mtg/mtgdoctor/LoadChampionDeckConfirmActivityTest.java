/*
 * Reaches the champion deck confirm screen through the deck list's load menu and confirms. It then
 * checks that each of two named decks was stored with 60 main cards and 15 sideboard cards.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadChampionDeckConfirmActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmingLoadsEveryChampionDeckWithItsSideboard() throws Exception {
        LoadChampionDeckConfirmActivity screen = Robolectric.buildActivity(LoadChampionDeckConfirmActivity.class,
                IoTestDecks.fromDeckList(R.id.deck_load_champion)).setup().get();
        screen.findViewById(R.id.champ_confirm_load_button).performClick();
        // The database is read only after the screen finishes, a wait bounded by the helper's 20 s
        // limit.
        waitFor(screen::isFinishing);

        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        for (String name : new String[] { "Delver Tempo", "Boros Burn" }) {
            MTGDeck deck = db.loadDeck(name);
            // The deck name is the assertion message, so a failure says which deck came up short.
            assertEquals(name, 60, deck.getTotalAmountOfCardsInDeck());
            assertEquals(name, 15, deck.getTotalCardAmountInSideboard());
        }
        db.close();
    }
}
