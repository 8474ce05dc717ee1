/*
 * Singleton that remembers the user's default price bracket and picks the matching figure out of
 * an MTGPriceData. initialize must run before getConfiguredBracket, which otherwise returns null.
 */
package gdg.mtg.mtgdoctor.aprise.pricing;

import android.content.Context;

import gdg.mtg.mtgdoctor.settings.SettingsConstants;

import mtg.pwc.utils.MTGPriceData;

public class PricingManager
{
    private static final PricingManager INSTANCE = new PricingManager();
    private
    @SettingsConstants.PriceBracket
    String mSelectedBracket;

    private PricingManager()
    {

    }

    public static PricingManager getInstance()
    {
        return INSTANCE;
    }

    public void initialize(Context context)
    {
        // Falls back to "MID" when the preference was never saved.
        mSelectedBracket = context.getSharedPreferences("mtg_settings_prefs", Context.MODE_PRIVATE)
                .getString("KEY_DEFAULT_PRICING", "MID");

    }

    /**
     * Brackets are compared case-insensitively in the order FOIL, HIGH, MID, LOW. Any other
     * string, including null, falls through to the average price: "high" gives the high price and
     * "" gives the average.
     */
    public double getPriceBasedOnBracket(@SettingsConstants.PriceBracket String bracket, MTGPriceData priceData)
    {
        if("FOIL".equalsIgnoreCase(bracket))
        {
            return priceData.getAverageFoilPrice();
        }
        if("HIGH".equalsIgnoreCase(bracket))
        {
            return priceData.getHighPrice();
        }
        if("MID".equalsIgnoreCase(bracket))
        {
            return priceData.getAveragePrice();
        }
        if("LOW".equalsIgnoreCase(bracket))
        {
            return priceData.getLowPrice();
        }


        return priceData.getAveragePrice();
    }

    public
    @SettingsConstants.PriceBracket
    String getConfiguredBracket()
    {
        return mSelectedBracket;
    }
}
