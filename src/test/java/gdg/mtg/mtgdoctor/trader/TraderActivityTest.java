/*
 * Robolectric tests of the trader screen that add cards the way a user does: pick a suggestion,
 * type the name and count, press one of the two add buttons, then read the totals and the profit
 * text back. The card edit screen is built from the intent the trader starts on a list click, so
 * edits and removals run through both screens. The CardServices rule is active for every test, and
 * the first totals are awaited with CardServices.waitFor before any exact figure is asserted.
 */
package gdg.mtg.mtgdoctor.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.search.CardServices;

@RunWith(RobolectricTestRunner.class)
public class TraderActivityTest {

    @Rule
    public final CardServices services = new CardServices();

    /** Picks the suggestion of the card in the set, enters the count and presses the add button. */
    public static void add(Activity screen, String name, String set, String count, int addButton) {
        AutoCompleteTextView nameBox = (AutoCompleteTextView) screen.findViewById(R.id.trader_card_name_input);
        // A suggestion row is inflated by hand with only its set text filled. It goes to the name
        // box's item-click listener with a null parent and with position and id 0, so the listener
        // has only this row to read the set from.
        View row = LayoutInflater.from(screen).inflate(R.layout.auto_complete_cards_item, null);
        ((TextView) row.findViewById(R.id.card_set)).setText(set);
        nameBox.getOnItemClickListener().onItemClick(null, row, 0, 0);
        // The name is set after the click, so the box holds exactly the given name when the add
        // button is pressed, whatever the click put there.
        nameBox.setText(name);
        ((EditText) screen.findViewById(R.id.trader_card_quantity_input)).setText(count);
        screen.findViewById(addButton).performClick();
    }

    /**
     * Reads a TextView's current text as a String; used for the total and profit lines.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tradeListsAddEditAndRemoveCardsWithTheirPrices() throws Exception {
        // The trader is opened with the intent that BoosterExtraActivityTest.open gives for the
        // trader button.
        ActivityController<TraderActivity> controller = Robolectric.buildActivity(TraderActivity.class,
                BoosterExtraActivityTest.open(R.id.extra_trader_button)).setup();
        final TraderActivity trader = controller.get();
        // Clearing first makes both lists start empty even if cards were kept from before.
        trader.findViewById(R.id.trader_card_clear_btn).performClick();
        add(trader, "Lightning Bolt", "Magic 2010", "2", R.id.trader_card_add_btn_1);
        add(trader, "Serra Angel", "Magic 2010", "1", R.id.trader_card_add_btn_2);
        // Profit $0.95 is the second total minus the first, 1.65 − 0.70. Waiting on it means both
        // cards have been priced.
        CardServices.waitFor(() -> text(trader, R.id.trader_profit_margnin_text).equals("Profit: $0.95"));
        // Two Lightning Bolts at $0.70 make one $0.35, the price the later totals build on.
        assertEquals("$0.70", text(trader, R.id.trader_trade_total_1));
        assertEquals("$1.65", text(trader, R.id.trader_trade_total_2));

        ListView mine = (ListView) trader.findViewById(R.id.trader_card_list_view_1);
        // Clicking the first row makes the trader start the edit screen; that recorded intent
        // builds the edit activity.
        shadowOf(mine).performItemClick(0);
        TraderCardEditAcitivity edit = Robolectric.buildActivity(TraderCardEditAcitivity.class,
                shadowOf(trader).getNextStartedActivity()).setup().get();
        EditText price = (EditText) edit.findViewById(R.id.trader_card_new_price_input);
        String shownPrice = price.getText().toString();
        // A lone decimal point as the new price must leave the total unchanged at $0.70.
        price.setText(".");
        edit.findViewById(R.id.trader_card_update_btn).performClick();
        assertEquals("$0.70", text(trader, R.id.trader_trade_total_1));
        // The shown price is put back and the count raised to 4, so the expected total is 4 × 0.35
        // = $1.40.
        price.setText(shownPrice);
        ((EditText) edit.findViewById(R.id.trader_card_quantity_input)).setText("4");
        edit.findViewById(R.id.trader_card_update_btn).performClick();
        // The trader is paused and resumed, as when the edit screen closes, before the total is
        // read.
        controller.pause().resume();
        assertEquals("$1.40", text(trader, R.id.trader_trade_total_1));

        shadowOf(mine).performItemClick(0);
        edit = Robolectric.buildActivity(TraderCardEditAcitivity.class, shadowOf(trader).getNextStartedActivity()).setup().get();
        // Removing the only card of list 1 empties it, and the profit becomes 1.65 − 0 = $1.65.
        edit.findViewById(R.id.trader_card_remove_btn).performClick();
        assertEquals(0, mine.getCount());
        assertEquals("Profit: $1.65", text(trader, R.id.trader_profit_margnin_text));
    }

    @Test
    public void aTypedOrEditedCardNameIsFoundWithoutItsSuggestion() throws Exception {
        final TraderActivity trader = Robolectric.buildActivity(TraderActivity.class).setup().get();
        trader.findViewById(R.id.trader_card_clear_btn).performClick();
        ((AutoCompleteTextView) trader.findViewById(R.id.trader_card_name_input)).setText("Lightning Bolt");
        trader.findViewById(R.id.trader_card_add_btn_1).performClick();
        ((AutoCompleteTextView) trader.findViewById(R.id.trader_card_name_input)).setText("Snapcaster Mage");
        add(trader, "Serra Angel", "Innistrad", "1", R.id.trader_card_add_btn_2);
        CardServices.waitFor(() -> text(trader, R.id.trader_profit_margnin_text).equals("Profit: $1.30"));
        // Clearing at the end leaves no cards for a later test.
        trader.findViewById(R.id.trader_card_clear_btn).performClick();
    }

    @Test
    public void anEmptyCardNameAddsNothing() throws Exception {
        TraderActivity trader = Robolectric.buildActivity(TraderActivity.class).setup().get();
        trader.findViewById(R.id.trader_card_clear_btn).performClick();
        // An empty name with a picked suggestion adds no row, and the add button stays enabled.
        add(trader, "", "Magic 2010", "1", R.id.trader_card_add_btn_1);
        assertEquals(0, ((ListView) trader.findViewById(R.id.trader_card_list_view_1)).getCount());
        assertTrue(trader.findViewById(R.id.trader_card_add_btn_1).isEnabled());
    }
}
