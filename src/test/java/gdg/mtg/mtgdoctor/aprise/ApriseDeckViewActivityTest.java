/*
 * Checks the four price totals on the deck appraisal screen for an active deck of three multiverse
 * IDs. Prices come from a local card-services server built from the shipped SQL data. The server
 * is stopped in finally, so a failed assertion does not leave it running.
 */
package gdg.mtg.mtgdoctor.aprise;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.close;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.open;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CardServicesServer;

@RunWith(RobolectricTestRunner.class)
public class ApriseDeckViewActivityTest {

    @Test
    public void totalsTheDeckPricesLeavingOutBasicLands() throws Exception {
        CardServicesServer prices = new CardServicesServer(new File("src/main/data/mtg_doctor_db.sql"));
        try {
            // the stand-in's mid price: 8 (mythic) or 2 (rare) + 0.25 a mana value; low /2, high x2, foil x3; no Forests
            activeDeck("4x191902", "2x227676", "12x230105");
            Activity aprise = open(R.id.diagnose_deck_apraise_button, ApriseDeckViewActivity.class);
            final TextView foilText = (TextView) aprise.findViewById(R.id.aprise_deck_priceAvgFoil);
            // Prices arrive asynchronously, so the test waits until the foil line has text before
            // reading any of the four fields.
            waitFor(() -> foilText.getText().length() > 0);
            assertEquals("$21.02", ((TextView) aprise.findViewById(R.id.aprise_deck_priceLow)).getText().toString());
            assertEquals("$42.00", ((TextView) aprise.findViewById(R.id.aprise_deck_priceMid)).getText().toString());
            // High is twice the $42.00 mid and foil three times it. Low is $21.02, two cents above
            // an exact half.
            assertEquals("$84.00", ((TextView) aprise.findViewById(R.id.aprise_deck_priceHigh)).getText().toString());
            assertEquals("F:$126.00", foilText.getText().toString());
            close(aprise);
        } finally {
            prices.stop();
        }
    }
}
