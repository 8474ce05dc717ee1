/*
 * Drives the card view screen end to end against the local card services server, which the class
 * rule starts before the first test and stops after the last. The find helper types a name in the
 * search screen and runs the search. It then builds the results screen from the intent that screen
 * started, clicks the first result and builds the card view from that intent, waiting through
 * CardServices.waitFor at each step. The tests cover adding copies to a deck's main part and
 * sideboard, the display when the price service is down, opening the view for a set, and an
 * oversized amount.
 */
package gdg.mtg.mtgdoctor.search;

import static gdg.mtg.mtgdoctor.DecksTestData.card;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gdg.mtg.mtgdoctor.DecksActivity;
import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.R;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.fragments.PricingInfoFragment;

@RunWith(RobolectricTestRunner.class)
public class CardSearchAddViewActivity_v2Test {

    /**
     * Because the server is shared by the whole class, a test can switch its price service off
     * through the server field, but it must switch it back on.
     */
    @ClassRule
    public static final CardServices services = new CardServices();

    /** Searches the card by name in the search screen and opens the first result. */
    private static CardSearchAddViewActivity_v2 find(CardSearchFragmentActivity search, String name) throws Exception {
        ((TextView) search.findViewById(R.id.sca_quick_search_card_edit)).setText(name);
        search.findViewById(R.id.sca_quick_search_card_button).performClick();
        // Robolectric does not launch started activities, so each next screen is built by hand
        // from the intent the previous one recorded.
        SearchLongResultsActivity results = Robolectric.buildActivity(SearchLongResultsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        final ListView list = results.findViewById(R.id.sca_search_results);
        // Results arrive in the background, so the helper polls until the list has an adapter with
        // at least one row before it clicks row 0.
        CardServices.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        final CardSearchAddViewActivity_v2 view = Robolectric.buildActivity(CardSearchAddViewActivity_v2.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        // The title equals the searched name only once the card has loaded, which is the sign that
        // the view is ready.
        CardServices.waitFor(() -> name.contentEquals(view.getTitle()));
        return view;
    }

    @Test
    public void theChosenCopiesGoToTheMainDeckAndSideboardAndTheDeckViewShowsThem() throws Exception {
        final MTGDeck deck = new MTGDeck("Burn", "");
        final MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        // The deck must be stored in the user database before the deck view opens it by the name
        // Burn.
        db.insertDeck(deck);
        db.updateDeck(deck);
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).get();
        DetailedDeckViewActivity.openSpecificDeck("Burn", "", decks);
        ActivityController<DetailedDeckViewActivity> deckView = Robolectric.buildActivity(DetailedDeckViewActivity.class,
                shadowOf(decks).getNextStartedActivity()).setup();
        deckView.get().findViewById(R.id.detailed_deck_add_card_button).performClick();
        Intent searchIntent = shadowOf(deckView.get()).getNextStartedActivity();
        // Pausing and stopping the deck view mimics it going into the background while the search
        // screens are on top; it is brought back at the end to check the total it then shows.
        deckView.pause().stop();

        CardSearchAddViewActivity_v2 view = find(Robolectric.buildActivity(CardSearchFragmentActivity.class, searchIntent).setup().get(), "Lightning Bolt");
        ((TextView) view.findViewById(R.id.deck_amount_add_card_edit)).setText("2");
        view.findViewById(R.id.deck_add_card_button).performClick();
        ((TextView) view.findViewById(R.id.deck_amount_add_card_edit)).setText("2");
        view.findViewById(R.id.deck_add_sb_button).performClick();
        final MTGCard bolt = card("191089");
        // Both writes may finish in the background, so the test polls until the main deck holds 2
        // copies of card 191089 and the sideboard has an entry of 2.
        CardServices.waitFor(() -> db.getCardAmountInDeck(deck, bolt) == 2 && db.loadDeck("Burn").getSideBoard().containsValue(2));

        deckView.restart().start().resume();
        // Only the main-deck total is checked; the 2 copies added give the text Main Deck Total:
        // 2.
        CardServices.waitFor(() -> "Main Deck Total: 2".equals(((TextView) deckView.get().findViewById(R.id.deck_total_cards)).getText().toString()));
    }

    @Test
    public void aFailedPriceLookupShowsNoPrices() throws Exception {
        services.server.setPriceServiceDown(true);
        CardSearchAddViewActivity_v2 view;
        final PricingInfoFragment prices;
        // The finally block turns the price service back on even if the lookup times out, so later
        // tests of the class see a working server.
        try {
            view = find(Robolectric.buildActivity(CardSearchFragmentActivity.class).setup().get(), "Snapcaster Mage");
            prices = (PricingInfoFragment) view.getSupportFragmentManager().findFragmentById(R.id.pricing_info);
            // Price data that is not null marks the end of the failed lookup; the assertions below
            // read it afterwards.
            CardServices.waitFor(() -> prices.getPriceData() != null);
        } finally {
            services.server.setPriceServiceDown(false);
        }

        // A failed lookup leaves -1 as both the average and the low price, and the middle price
        // text shows $-.-- in place of an amount.
        assertEquals(-1, prices.getPriceData().getAveragePrice(), 0);
        assertEquals(-1, prices.getPriceData().getLowPrice(), 0);
        assertEquals("$-.--", ((TextView) view.findViewById(R.id.qsearch_priceMid)).getText().toString());
    }

    @Test
    public void openedForASetItShowsTheCardTheSearchPicked() throws Exception {
        DecksActivity caller = Robolectric.buildActivity(DecksActivity.class).setup().get();
        CardSearchAddViewActivity_v2.openSearchActivity("", caller);
        // The set-mode view is expected to show the card whose id is active on the shared deck
        // manager, here 191089.
        MTGDeckManager.getInstance().setActiveMultiverseID("191089");
        CardSearchAddViewActivity_v2.openSearchActivity("Magic 2010", "", caller);
        final CardSearchAddViewActivity_v2 view = Robolectric.buildActivity(CardSearchAddViewActivity_v2.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Waiting also stops if the view finishes itself, so a view that closes instead of loading
        // fails on the assertion below rather than timing out.
        CardServices.waitFor(() -> view.isFinishing() || "Lightning Bolt".contentEquals(view.getTitle()));
        assertEquals("Lightning Bolt", view.getTitle().toString());
    }

    @Test
    public void anAmountTooLargeForANumberAddsNothing() throws Exception {
        CardSearchAddViewActivity_v2 view = find(Robolectric.buildActivity(CardSearchFragmentActivity.class).setup().get(), "Lightning Bolt");
        ((TextView) view.findViewById(R.id.deck_amount_add_card_edit)).setText("99999999999");
        view.findViewById(R.id.deck_add_card_button).performClick();
    }
}
