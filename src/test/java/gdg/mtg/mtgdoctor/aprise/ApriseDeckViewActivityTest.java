package gdg.mtg.mtgdoctor.aprise;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.close;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.open;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.io.File;
import java.text.DecimalFormat;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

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
            MTGDeck deck = activeDeck("4x191902", "2x227676", "12x230105");
            double low = 0, mid = 0, high = 0, foil = 0;
            for (MTGCard card : deck.getDeck().keySet()) {
                if (card.isBasicLand())
                    continue;
                MTGPriceData price = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(card.getCardName(), card.getCardSetName());
                int copies = deck.getCopiesForCardInDeck(card);
                low += price.getLowPrice() * copies;
                mid += price.getAveragePrice() * copies;
                high += price.getHighPrice() * copies;
                foil += price.getAverageFoilPrice() * copies;
            }

            Activity aprise = open(R.id.diagnose_deck_apraise_button, ApriseDeckViewActivity.class);
            final TextView foilText = (TextView) aprise.findViewById(R.id.aprise_deck_priceAvgFoil);
            waitFor(() -> foilText.getText().length() > 0);
            DecimalFormat money = new DecimalFormat("#,##0.00");
            assertEquals("$" + money.format(low), ((TextView) aprise.findViewById(R.id.aprise_deck_priceLow)).getText().toString());
            assertEquals("$" + money.format(mid), ((TextView) aprise.findViewById(R.id.aprise_deck_priceMid)).getText().toString());
            assertEquals("$" + money.format(high), ((TextView) aprise.findViewById(R.id.aprise_deck_priceHigh)).getText().toString());
            assertEquals("F:$" + money.format(foil), foilText.getText().toString());
            close(aprise);
        } finally {
            prices.stop();
        }
    }
}
