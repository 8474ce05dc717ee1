/*
 * Tests the settings screen's pickers. Each holder click opens an alert dialog, and the helper
 * clicks one item and idles the main looper. Picking item 1 of the currency list must store GBP in
 * shared preferences, make it the configured currency, and fetch its rate from a local rate
 * server. Picking item 2 of the pricing list must still show in a new instance of the screen.
 */
package gdg.mtg.mtgdoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dallevik.easyexchange.EasyCurrency;
import com.dallevik.easyexchange.EasyExchangeManager;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.aprise.currency.CurrencyManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.RateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void pick(SettingsActivity activity, int holderId, int item) {
        activity.findViewById(holderId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling runs anything the click posted to the main looper before the test checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedCurrencyIsStoredAndItsRateFetched() throws Exception {
        Map<String, Double> perDollar = new HashMap<>();
        perDollar.put("USD", 1.0);
        perDollar.put("GBP", 0.8);
        RateServer rates = new RateServer(perDollar);
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            pick(activity, R.id.settings_active_currency_holder, 1);

            assertEquals("GBP", activity.getSharedPreferences("mtg_settings_prefs", Context.MODE_PRIVATE)
                    .getString("KEY_ACTIVE_CURRENCY", null));
            assertEquals(EasyCurrency.GBP, CurrencyManager.getInstance().getConfiguredCurrency());
            // The rate arrives in the background and reads below 0 until then, so the loop polls
            // up to 200 times at 25 ms, about 5 seconds.
            for (int i = 0; i < 200 && CurrencyManager.getInstance().getConversionRate() < 0; i++) {
                Thread.sleep(25);
            }
            // The rate server is given 0.8 GBP per dollar, so the conversion rate must be 0.8.
            assertEquals(0.8, CurrencyManager.getInstance().getConversionRate(), 1e-9);
        } finally {
            rates.stop();
            // Resetting the singletons keeps the picked currency and cached rates from reaching
            // other tests in the same process.
            CurrencyManager.getInstance().setConfiguredCurrency(null);
            EasyExchangeManager.getInstance().clear();
        }
    }

    @Test
    public void aPickedPriceBracketIsShownAgainOnTheNextVisit() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pick(activity, R.id.settings_active_default_pricing_holder, 2);

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView pricing = again.findViewById(R.id.settings_default_pricing);
        // Item 2 of the pricing list is the HIGH bracket, and the new screen must show it in its
        // label.
        assertTrue(pricing.getText().toString().contains("HIGH"));
    }
}
