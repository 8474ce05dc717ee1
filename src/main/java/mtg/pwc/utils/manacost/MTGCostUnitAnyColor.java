/*
 * A single mana cost unit payable by any one of the five colors: a card satisfies it when
 * canSatisfyCostHelper accepts it for at least one color, and a null producer never does.
 */
package mtg.pwc.utils.manacost;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitAnyColor</code> - one unit of mana that any single color can pay
 */
public class MTGCostUnitAnyColor extends MTGCostUnit
{
  public MTGCostUnitAnyColor()
  {
    m_colors = new String[] { SYMBOL_COLOR_WHITE, SYMBOL_COLOR_BLUE, SYMBOL_COLOR_BLACK, SYMBOL_COLOR_RED, SYMBOL_COLOR_GREEN };
    m_manaAmount = 1.0;
  }

  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    for ( String color : m_colors )
    {
      if ( manaProducer != null && canSatisfyCostHelper( color, manaProducer ) )
      {
        return true;
      }
    }
    return false;
  }
}
