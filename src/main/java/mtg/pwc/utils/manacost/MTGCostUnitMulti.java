package mtg.pwc.utils.manacost;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitMulti</code> - represents a multi mana unit of a card cost.
 * It is made of several units and a producer that can pay any one of them
 * can pay the whole unit.<br>
 * 
 * @see MTGCard#getCardCostUnits() <br>
 * 
 */

public class MTGCostUnitMulti extends MTGCostUnit
{
  private ArrayList<MTGCostUnit> m_costUnits;
  
  public MTGCostUnitMulti(ArrayList<MTGCostUnit> costs)
  {
    // Copies the list, so later changes to the caller's list do not affect this unit; the
    // sub-units themselves are shared.
    m_costUnits = (ArrayList<MTGCostUnit>) costs.clone();
  }
  
  /**
   * One producer that can pay any single sub-unit pays the whole unit. An empty list never pays.
   */
  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    // use 1 unit to fill the whole multi. For now only one card can Satisfy a whole cost.  
   boolean satisfied = false;
   for(MTGCostUnit cost : m_costUnits)
   {
     if ( cost.canCardSatisfyCost(manaProducer) )
     {
       satisfied = true;
       break;
     }
   }
   
    return satisfied;
  }
}
