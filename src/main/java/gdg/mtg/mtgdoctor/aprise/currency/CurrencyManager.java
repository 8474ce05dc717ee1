/*
 * Process-wide singleton that keeps the currency the user configured and reports the rate of the
 * last exchange EasyExchangeManager knows about. The configured currency only picks the display
 * symbol. The rate comes from the exchange library whatever currency is set.
 */
package gdg.mtg.mtgdoctor.aprise.currency;

import com.dallevik.easyexchange.EasyCurrency;
import com.dallevik.easyexchange.EasyExchangeManager;
import com.dallevik.easyexchange.ICurrencyExchange;

public class CurrencyManager
{
    private static final CurrencyManager INSTANCE = new CurrencyManager();
    private EasyCurrency mConfiguredCurrency;

    private CurrencyManager()
    {

    }

    public static CurrencyManager getInstance()
    {
        return INSTANCE;
    }

    public void setConfiguredCurrency(EasyCurrency configedCurrency)
    {
        mConfiguredCurrency = configedCurrency;
    }

    public synchronized double getConversionRate()
    {
        ICurrencyExchange currencyExc = EasyExchangeManager.getInstance().getLastKnownExchange();
        // -1 means no exchange has been loaded yet, so callers must treat a negative rate as
        // unavailable rather than multiply prices by it.
        return null == currencyExc ? -1 : currencyExc.getToAmount();
    }

    public EasyCurrency getConfiguredCurrency()
    {
        return mConfiguredCurrency;
    }

    public String getSelectedCurrencySymbol()
    {
        // Falls back to "$" when no currency is configured; of the enum values only GBP yields
        // "£".
        String symbol = "$";

        if(null != mConfiguredCurrency)
        {
            if(mConfiguredCurrency == EasyCurrency.GBP)
            {
                symbol = "£";
            }
            else if(mConfiguredCurrency == EasyCurrency.USD)
            {
                symbol = "$";
            }
            else if(mConfiguredCurrency == EasyCurrency.CAD)
            {
                symbol = "$";
            }
            else
            {
                symbol = "$";
            }

        }

        return symbol;
    }
}
