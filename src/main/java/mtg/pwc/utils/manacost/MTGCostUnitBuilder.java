/*
 * Turns mana cost symbols into cost units: callers add symbols with addColor, then buildCostUnit
 * picks the type by count, which is zero generic for none, basic or zero generic ("X") for one,
 * and a multi unit for several. getCostUnityFromSymbol maps a digit to generic, "!" to any-color,
 * one letter through the helper, and longer strings to a multi of per-character units.
 */
package mtg.pwc.utils.manacost;

import java.util.ArrayList;

/**
 * <code>MTGCostUnitBuilder</code> - collects color symbols and builds a
 * cost unit from them<br>
 * 
 * @see MTGCard#getCardCostUnits() <br>
 * 
 */

public class MTGCostUnitBuilder
{
  /**
   * Symbols added so far; nothing clears this list, so a second build still includes earlier
   * symbols.
   */
  private ArrayList<String> m_colorsInUnity = new ArrayList<String>( );

  public void addColor( String colorSymbol )
  {
    m_colorsInUnity.add( colorSymbol );
  }

  public MTGCostUnit buildCostUnit()
  {
    MTGCostUnit unit = null;
    if ( m_colorsInUnity.size() == 0 )
    {
      unit = new MTGCostUnitGeneric( 0 );
    }
    else if ( m_colorsInUnity.size() == 1 )
    {
      // X costs are treated as zero generic mana
      if(m_colorsInUnity.get(0).equals( "X" ))
      {
        unit = new MTGCostUnitGeneric(0);
      }
      else
      {
        unit = new MTGCostUnitBasic(m_colorsInUnity.get(0));
      }
    }
    else
    {
      // several symbols: any one of them can pay the unit
      ArrayList<MTGCostUnit> costUnits = new ArrayList<MTGCostUnit>( );

      for ( String colorSymbol : m_colorsInUnity )
      {
        MTGCostUnit costUnit = getCostUnityFromSymbol( colorSymbol );
        // Null or empty symbols come back null and are left out of the multi unit.
        if ( costUnit != null )
        {
          costUnits.add( costUnit );
        }
      }

      unit = new MTGCostUnitMulti(costUnits);
    }

    return unit;
  }

  public static MTGCostUnit getCostUnityFromSymbol( String manaSymbol )
  {
    MTGCostUnit unit = null;

    if ( manaSymbol == null || manaSymbol.length() == 0 )
    {
      return null;
    }
    else if ( manaSymbol.length() == 1 )
    {
      if ( isStringNumber( manaSymbol ) )
      {
        // special color means generic
        unit = getBasicCostUnityFromColorHelper( ' ', Double.parseDouble(manaSymbol) );
      }
      else if ( MTGCostUnit.SYMBOL_SPECIAL_ANY_COLOR.equals( manaSymbol ) )
      {
        unit = new MTGCostUnitAnyColor();
      }
      else
      {
        // A value of 0.0 is below 1.0, so a lone letter takes the helper's half branch; "W" gives
        // a half unit worth 0.5 mana.
        unit = getBasicCostUnityFromColorHelper( manaSymbol.charAt(0), 0.0 );
      }
    }
    else
    {
      // each character becomes its own unit; any one of them can pay the cost
      ArrayList<MTGCostUnit> costs = new ArrayList<MTGCostUnit>( );
      for ( int i = 0 ; i < manaSymbol.length() ; i++ )
      {
        // value 1.0 = basic
        MTGCostUnit tempUnit = getBasicCostUnityFromColorHelper(manaSymbol.charAt(i), 1.0);
        costs.add(tempUnit);
      }
      unit = new MTGCostUnitMulti(costs);
    }

    return unit;
  }

  private static MTGCostUnit getBasicCostUnityFromColorHelper( char colorSymbol , double value )
  {
    // A space marks generic mana of the given amount; any value under 1.0 gives a half unit before
    // the life check, so only calls with 1.0 or more reach the life or basic units.
    if(colorSymbol == ' ')
    {
      return new MTGCostUnitGeneric(value);
    }
    else if(value < 1.0)
    {
      return new MTGCostUnitHalf(""+colorSymbol);
    }
   
   if(MTGCostUnit.SYMBOL_SPECIAL_LIFE == colorSymbol)
   {
     return new MTGCostUnitLifeBasic( colorSymbol);
   }
      return new MTGCostUnitBasic( "" + colorSymbol );
    

  }

  private static boolean isStringNumber( String text )
  {
    boolean result = false;

    if ( text == null || text.length() <= 0 )
    {
      return result;
    }
    else
    {
      result = true;
      for ( int i = 0 ; i < text.length() ; i++ )
      {
        // Any character outside 0–9 fails the check, so "5" passes but "-1" or "1.5" do not.
        if ( ( text.charAt( i ) > '9' ) || ( text.charAt( i ) < '0' ) )
        {
          result = false;
          break;
        }
      }
    }
    return result;
  }
}
