/*
 * Tests the advanced search screen against the local card services server, using native graphics
 * so that card images load as real bitmaps. A name search must list card 191089, and its result
 * must open the v2 card view. The pick helpers instead choose a name from the name box's
 * suggestions. They feed the suggestion adapter a cursor from the card database, invoke the box's
 * click listener, and build the card screen the pick starts. Before each test the card database is
 * opened once, so the screen's readers find it already copied.
 */
package gdg.mtg.mtgdoctor.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gdg.mtg.mtgdoctor.R;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardSearchAdvancedTest {

    @ClassRule
    public static final CardServices services = new CardServices();

    /**
     * Copies the card database before the screen opens. Otherwise the screen's two first readers
     * (its suggestions thread and the set list) copy it at once, and one can delete the other's copy.
     */
    @Before
    public void copyCardDatabase() {
        MTGLocalDatabaseHelper local = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
        local.tryDBOpen();
        local.close();
    }

    @Test
    public void aNameSearchListsTheCardAndAResultOpensIt() throws Exception {
        CardSearchAdvanced search = Robolectric.buildActivity(CardSearchAdvanced.class).setup().get();
        ((TextView) search.findViewById(R.id.quick_search_card_edit)).setText("Lightning Bolt");
        search.findViewById(R.id.quick_search_card_button).performClick();
        final ListView list = search.findViewById(R.id.sca_search_results);
        CardServices.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals("191089", ((MTGCardSearchInfo) list.getAdapter().getItem(0)).getID());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        // A search result opens the v2 card view, while a picked suggestion opens the
        // CardSearchAddViewActivity screen that the pick helper builds.
        assertEquals(CardSearchAddViewActivity_v2.class.getName(), opened.getComponent().getClassName());
    }

    /** Picks the card's name from the name box's suggestions, and opens the card screen the pick starts. */
    private static CardSearchAddViewActivity pick(String cardName) throws Exception {
        return pick(Robolectric.buildActivity(CardSearchAdvanced.class).setup().get(), cardName);
    }

    private static CardSearchAddViewActivity pick(final CardSearchAdvanced search, String cardName) throws Exception {
        final AutoCompleteTextView name = search.findViewById(R.id.quick_search_card_edit);
        // The suggestion adapter may be attached after setup, so the helper waits for it before
        // casting and using it.
        CardServices.waitFor(() -> name.getAdapter() != null);
        name.setText(cardName);
        CardNameCursorAdapter suggestions = (CardNameCursorAdapter) name.getAdapter();
        MTGLocalDatabaseHelper local = new MTGLocalDatabaseHelper(search);
        local.tryDBOpen();
        // The helper supplies the cursor of matching names directly instead of relying on
        // filtering as the user types, so row 0 is the first name that matches cardName.
        suggestions.changeCursor(local.getCardNamesCursor(cardName));
        // Calling the listener with row 0's view does what a tap on the first suggestion does;
        // null is passed as the parent and 0 as the id.
        name.getOnItemClickListener().onItemClick(null, suggestions.getView(0, null, null), 0, 0);
        local.close();

        final Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polls for, because a lambda can
        // only capture effectively final locals.
        CardServices.waitFor(() -> (opened[0] = shadowOf(search).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CardSearchAddViewActivity.class, opened[0]).setup().get();
    }

    @Test
    public void aPickedSuggestionOpensTheCardWithItsImageAndPrices() throws Exception {
        final CardSearchAddViewActivity card = pick("Baneslayer Angel");
        final TextView mid = card.findViewById(R.id.qsearch_priceMid);
        final View image = card.findViewById(R.id.deck_add_card_image);
        // The price and the image load separately in the background; the image is ready once its
        // background drawable reports an intrinsic width of 224.
        CardServices.waitFor(() -> mid.getText().toString().startsWith("$"));
        CardServices.waitFor(() -> image.getBackground() != null && image.getBackground().getIntrinsicWidth() == 224);

        // The prices served for this card give $9.25 as the mid price and $27.75 as the foil
        // average, which is shown with an F: prefix.
        assertEquals("$9.25", mid.getText().toString());
        assertEquals("F:$27.75", ((TextView) card.findViewById(R.id.qsearch_priceFoilAvg)).getText().toString());
    }

    @Test
    public void aNameTypedAfterAPickedSuggestionIsSearchedInEverySet() throws Exception {
        CardSearchAdvanced search = Robolectric.buildActivity(CardSearchAdvanced.class).setup().get();
        final TextView name = search.findViewById(R.id.quick_search_card_edit);
        pick(search, "Baneslayer Angel");
        // After a pick the screen empties the name box, and the test waits for that before it
        // types the next name.
        CardServices.waitFor(() -> name.getText().length() == 0);
        name.setText("Snapcaster Mage");
        search.findViewById(R.id.quick_search_card_button).performClick();
        final ListView list = search.findViewById(R.id.sca_search_results);
        // Card 227676 must come first, which shows that the earlier pick's set no longer limits
        // the search.
        CardServices.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && "227676".equals(((MTGCardSearchInfo) list.getAdapter().getItem(0)).getID()));
    }
}
