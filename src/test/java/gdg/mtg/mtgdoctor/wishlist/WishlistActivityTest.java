/*
 * Robolectric tests of the wishlist screen, which shares the trader screen's view ids and adds
 * cards through TraderActivityTest.add. A test that seeds the wishlist file in external storage
 * sees its line as a row once the screen is set up, and after the screen is destroyed the file
 * holds the added cards too. The total shows in the profit text, the email button starts a chooser
 * holding the mail, and the edit screen is reached by a list click as in the trader tests.
 */
package gdg.mtg.mtgdoctor.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.search.CardServices;
import gdg.mtg.mtgdoctor.trader.TraderActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WishlistActivityTest {

    @Rule
    public final CardServices services = new CardServices();

    @Test
    public void theWishlistIsLoadedPricedMailedAndSaved() throws Exception {
        // The seeded line holds one Snapcaster Mage from Innistrad priced 2.5, as the mail text
        // and the total below confirm.
        File file = new File(Environment.getExternalStorageDirectory(), "MTG_Doctor_whishlist.wsh");
        Files.write(file.toPath(), "227676@1@Snapcaster Mage@Innistrad@2.5@false@Innistrad@227676\n".getBytes());
        ActivityController<WishlistActivity> controller = Robolectric.buildActivity(WishlistActivity.class,
                BoosterExtraActivityTest.open(R.id.extra_wishlist_button)).setup();
        final WishlistActivity wishlist = controller.get();
        ListView list = (ListView) wishlist.findViewById(R.id.trader_card_list_view_1);
        assertEquals(1, list.getCount());

        TraderActivityTest.add(wishlist, "Lightning Bolt", "Magic 2010", "2", R.id.trader_card_add_btn_1);
        final TextView total = (TextView) wishlist.findViewById(R.id.trader_profit_margnin_text);
        // $3.2 is 2.5 for the seeded card plus 2 × 0.35 for the bolts; unlike the trader totals,
        // no trailing zero is shown.
        CardServices.waitFor(() -> total.getText().toString().equals("$3.2"));

        wishlist.findViewById(R.id.wishlist_card_email_btn).performClick();
        // The started activity is a chooser, and the mail intent rides in its EXTRA_INTENT extra.
        Intent mail = shadowOf(wishlist).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body has one line per card, count x name (set), in list order.
        assertEquals("1 x Snapcaster Mage (Innistrad)\n2 x Lightning Bolt (Magic 2010)\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Destroying the screen writes the file back: the seeded line first, then the added card
        // in the same @-separated form with 2 and 0.35.
        controller.pause().stop().destroy();
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        assertEquals("191089@2@Lightning Bolt@Magic 2010@0.35@false@Magic 2010@191089", lines.get(1));
        // Clearing afterwards leaves no cards behind for the next test.
        wishlist.findViewById(R.id.trader_card_clear_btn).performClick();
    }

    @Test
    public void anEditedCardNameIsFoundWithoutItsSuggestion() throws Exception {
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        // Clearing first makes the list start empty.
        wishlist.findViewById(R.id.trader_card_clear_btn).performClick();
        ((TextView) wishlist.findViewById(R.id.trader_card_name_input)).setText("Snapcaster Mage");
        // The Innistrad suggestion is picked while the box reads Snapcaster Mage, then the name
        // becomes Lightning Bolt; the edited name must still yield exactly one row.
        TraderActivityTest.add(wishlist, "Lightning Bolt", "Innistrad", "1", R.id.trader_card_add_btn_1);
        final ListView list = (ListView) wishlist.findViewById(R.id.trader_card_list_view_1);
        CardServices.waitFor(() -> list.getCount() == 1);
        wishlist.findViewById(R.id.trader_card_clear_btn).performClick();
    }

    @Test
    public void aLoneDecimalPointAsPriceKeepsThePrice() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "MTG_Doctor_whishlist.wsh");
        Files.write(file.toPath(), "227676@1@Snapcaster Mage@Innistrad@2.5@false@Innistrad@227676\n".getBytes());
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        // Clicking the seeded row makes the wishlist start its edit screen, which is built from
        // that intent.
        shadowOf((ListView) wishlist.findViewById(R.id.trader_card_list_view_1)).performItemClick(0);
        WishlistCardEditAcitivity edit = Robolectric.buildActivity(WishlistCardEditAcitivity.class,
                shadowOf(wishlist).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.trader_card_new_price_input)).setText(".");
        edit.findViewById(R.id.trader_card_update_btn).performClick();
        assertEquals("$2.5", ((TextView) wishlist.findViewById(R.id.trader_profit_margnin_text)).getText().toString());
        wishlist.findViewById(R.id.trader_card_clear_btn).performClick();
    }

    @Test
    public void anEmptyCardNameAddsNothing() throws Exception {
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        wishlist.findViewById(R.id.trader_card_clear_btn).performClick();
        // An empty name adds no row.
        TraderActivityTest.add(wishlist, "", "Magic 2010", "1", R.id.trader_card_add_btn_1);
        assertEquals(0, ((ListView) wishlist.findViewById(R.id.trader_card_list_view_1)).getCount());
    }
}
