/*
 * Shows the saved currency and default price bracket, and lets the user change either through a
 * single-choice dialog. onCreate reads both values from the "mtg_settings_prefs" store, shows them
 * in two labels and works out which list entry each matches, so the dialogs open with that entry
 * checked. Tapping a holder view reaches onClick, which opens the matching dialog. A pick writes
 * through the shared editor, updates the label and stored index, and then closes the dialog. A
 * currency pick also updates CurrencyManager and restarts the exchange lookup.
 */
package gdg.mtg.mtgdoctor.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallevik.easyexchange.EasyCurrency;
import com.dallevik.easyexchange.EasyExchangeManager;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.aprise.currency.CurrencyManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener
{
  /**
   * Dialog choices; the index fields below are positions in these lists.
   */
  private List<String>            mCurrencyList;
  private List<String>            mPriceBrackets;

  private TextView                mCurrentCurrency;
  private TextView                mDefaultPricing;
  
  /**
   * Created once in onCreate and reused for every later put/apply, so onCreate must run before
   * either dialog can save.
   */
  private SharedPreferences.Editor mSharedPrefsEditor;

  /**
   * Index of the checked entry in mCurrencyList; each dialog opens with this entry checked.
   */
  private int                     mCurrentCurrencyIndex        = 0;
  private int                     mCurrentPriceBracketIndex    = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mCurrencyList = new ArrayList<>();
    mCurrencyList.add(EasyCurrency.USD.getKey());
    mCurrencyList.add(EasyCurrency.GBP.getKey());
    mCurrencyList.add(EasyCurrency.CAD.getKey());

    mPriceBrackets = new ArrayList<>();
    mPriceBrackets.add("LOW");
    mPriceBrackets.add("MID");
    mPriceBrackets.add("HIGH");
    mPriceBrackets.add("FOIL");

    setContentView(R.layout.settings_activity);

    final SharedPreferences sharedPreferences = getSharedPreferences("mtg_settings_prefs", MODE_PRIVATE);
    mSharedPrefsEditor = sharedPreferences.edit();
    // With nothing saved, USD and MID are used, which are entries 0 and 1 of the two lists.
    String currency = sharedPreferences.getString("KEY_ACTIVE_CURRENCY", "USD");
    String defaultPricing = sharedPreferences.getString("KEY_DEFAULT_PRICING", "MID");
    mCurrentCurrency = ((TextView)findViewById(R.id.settings_active_currency));
    mDefaultPricing = ((TextView)findViewById(R.id.settings_default_pricing));

    mCurrentCurrency.setText(getString(R.string.setting_subheading_currency, currency));
    mDefaultPricing.setText(getString(R.string.setting_subheading_default_pricing, defaultPricing));

    // Turns the saved key back into the enum that findCurrencyIndex needs.
    EasyCurrency easyCur = EasyCurrency.findByKey(currency);

    mCurrentCurrencyIndex = findCurrencyIndex(easyCur, mCurrencyList) ;
    mCurrentPriceBracketIndex = findPriceBracketIndex(defaultPricing, mPriceBrackets);

    View holder = findViewById(R.id.settings_active_currency_holder);
    holder.setOnClickListener(this);

    holder = findViewById(R.id.settings_active_default_pricing_holder);
    holder.setOnClickListener(this);
  }

  /**
   * Finds the first list entry that ends with the currency's key, e.g. GBP gives 1. When nothing
   * matches, the loop runs past the end and the result falls back to 0 (USD).
   */
  private int findCurrencyIndex(EasyCurrency easyCurrency, List<String> currencyList)
  {
    int index = 0;

    for ( String curr : currencyList )
    {
      if ( curr.endsWith(easyCurrency.getKey()) )
        break;

      index++;
    }

    return index < currencyList.size() ? index : 0;
  }

  /**
   * Finds the bracket by case-insensitive match, so a saved "mid" still gives index 1.
   */
  private int findPriceBracketIndex(@SettingsConstants.PriceBracket String bracket, List<String> priceBracketList)
  {
    int index = 0;

    for ( String priceBracket : priceBracketList )
    {
      if (priceBracket.equalsIgnoreCase(bracket))
        break;

      index++;
    }

    return index;
  }

  @Override
  public void onClick(View v)
  {
    // Both holder views share this listener, so the clicked view's id picks the dialog.
    if (R.id.settings_active_currency_holder == v.getId())
    {
      handleCurrencySelectionClick();
    }
    else if (R.id.settings_active_default_pricing_holder == v.getId())
    {
      handlePriceBracketSelectionClick();
    }
  }

  private void handleCurrencySelectionClick()
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

    final ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(this, R.layout.black_spinner_drop_down_item, mCurrencyList);
    dialogBuilder.setSingleChoiceItems(currencyAdapter, mCurrentCurrencyIndex, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        String currency = currencyAdapter.getItem(which);

        // apply() writes in the background; the new label and index below do not wait for it.
        mSharedPrefsEditor.putString("KEY_ACTIVE_CURRENCY", currency);
        mSharedPrefsEditor.apply();

        mCurrentCurrency.setText(getString(R.string.setting_subheading_currency, currency));
        // Saved so the next time the dialog opens it checks this choice.
        mCurrentCurrencyIndex = which;

        dialog.dismiss();

        EasyCurrency easyCur = EasyCurrency.findByKey(currency);

        // The enum is found again from the picked key so the rest of the app learns the new
        // currency.
        CurrencyManager.getInstance().setConfiguredCurrency(easyCur);

        // Clears the exchange manager, then asks for the rate of 1.0 USD in the new currency; no
        // callback is passed.
        EasyExchangeManager.getInstance().clear();
        EasyExchangeManager.getInstance().performExchange(EasyCurrency.USD, easyCur, 1.0, null);
      }
    });

    dialogBuilder.show();
  }

  private void handlePriceBracketSelectionClick()
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

    // Built from the price brackets, although the variable is named for currencies.
    final ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(this, R.layout.black_spinner_drop_down_item, mPriceBrackets);
    dialogBuilder.setSingleChoiceItems(currencyAdapter, mCurrentPriceBracketIndex, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        String priceBracket = currencyAdapter.getItem(which);

        mSharedPrefsEditor.putString("KEY_DEFAULT_PRICING", priceBracket);
        mSharedPrefsEditor.apply();

        mDefaultPricing.setText(getString(R.string.setting_subheading_default_pricing, priceBracket));
        mCurrentPriceBracketIndex = which;

        dialog.dismiss();
      }
    });

    dialogBuilder.show();
  }
}
