package mtg.pwc.utils.manacost;

import mtg.pwc.utils.MTGCard;

public class MTGCostUnitLifeBasic extends MTGCostUnit
{
  // life needed to pay this unit; not checked when deciding if the cost can be paid
  float m_lifeNeeded;
  
  public MTGCostUnitLifeBasic( float lifeNeeded )
  {
    m_lifeNeeded = lifeNeeded;
  }

  /**
   * Always true: a life payment does not depend on the producer, even a null one.
   */
  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    return true;
  }

}
