package gdg.mtg.mtgdoctor.settings;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values kept in the "mtg_settings_prefs" preferences.
 */
public final class SettingsConstants
{
  public static final String PRICE_LOW = "LOW";
  public static final String PRICE_MID = "MID";
  public static final String PRICE_HIGH = "HIGH";
  public static final String PRICE_FOIL = "FOIL";

  /**
   * The price bracket a card's value is taken from.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({PRICE_LOW, PRICE_MID, PRICE_HIGH, PRICE_FOIL})
  public @interface PriceBracket {}

  private SettingsConstants()
  {
  }
}
