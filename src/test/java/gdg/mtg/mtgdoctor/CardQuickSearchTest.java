/*
 * Drives the quick search screen under Robolectric against the CardServices test rule. It checks
 * that a found card is shown with prices and image and is stored, that a later search reuses the
 * stored card, and that unknown and empty names are reported with a toast.
 */
package gdg.mtg.mtgdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import gdg.mtg.mtgdoctor.search.CardServices;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.database.MTGDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardQuickSearchTest {

    /**
     * One server serves the whole class, so its request count grows across tests; each test
     * compares against the count it read before acting.
     */
    @ClassRule
    public static final CardServices services = new CardServices();

    /**
     * The screen keeps its last result in static fields, which would otherwise carry over from one
     * test into the next.
     */
    @Before
    public void noCardLeft() {
        CardQuickSearch.foundCard = null;
        CardQuickSearch.cardName = null;
    }

    /**
     * Types the name and clicks search; results that arrive later are awaited with
     * CardServices.waitFor.
     */
    private CardQuickSearch search(String name) {
        CardQuickSearch screen = Robolectric.buildActivity(CardQuickSearch.class).setup().get();
        ((EditText) screen.findViewById(R.id.quick_search_card_edit)).setText(name);
        screen.findViewById(R.id.quick_search_card_button).performClick();
        return screen;
    }

    @Test
    public void aCardFromTheServiceIsStoredAndShownWithImageAndPrices() throws Exception {
        final CardQuickSearch screen = search("Baneslayer Angel");
        CardServices.waitFor(() -> screen.findViewById(R.id.quick_card_image).getVisibility() == View.VISIBLE);

        assertEquals("$4.63", ((TextView) screen.findViewById(R.id.qsearch_priceLow)).getText().toString());
        assertEquals("$9.25", ((TextView) screen.findViewById(R.id.qsearch_priceMid)).getText().toString());
        assertEquals("$18.5", ((TextView) screen.findViewById(R.id.qsearch_priceHigh)).getText().toString());
        assertNull(screen.findViewById(R.id.qsearch_priceFoilAvg)); // no foil price is looked up here
        assertEquals(224, screen.findViewById(R.id.quick_card_image).getBackground().getIntrinsicWidth());
        MTGCard stored = new MTGDatabaseHelper(RuntimeEnvironment.getApplication()).loadCard("Baneslayer Angel");
        assertEquals("191902", stored.getMultiverseID());
        assertEquals(5f, stored.getConvertedManaCost(), 0f);

        // the next search finds it in the database: only the price is asked for
        int requests = services.server.requests();
        final CardQuickSearch again = search("Baneslayer Angel");
        CardServices.waitFor(() -> again.findViewById(R.id.quick_card_image).getVisibility() == View.VISIBLE);
        assertEquals(requests + 1, services.server.requests());
    }

    @Test
    public void aCardUnknownToTheDatabaseAndTheServiceIsReported() throws Exception {
        search("Totally Unknown Card");
        CardServices.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("\"Totally Unknown Card\" could not be found.", ShadowToast.getTextOfLatestToast());
        // A failed search must leave no card row behind.
        assertNull(new MTGDatabaseHelper(RuntimeEnvironment.getApplication()).loadCard("Totally Unknown Card"));
    }

    @Test
    public void anEmptyNameAsksForOne() {
        int requests = services.server.requests();
        // No waiting is needed here: an empty name is rejected before any request, so the toast
        // exists right after the click and the count is unchanged.
        search("");
        assertEquals("Enter Card Name", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, services.server.requests());
    }
}
