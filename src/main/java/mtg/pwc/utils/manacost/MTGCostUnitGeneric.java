package mtg.pwc.utils.manacost;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitGeneric</code> - represents the generic (colorless) part
 * of a card cost<br>
 * 
 * @see MTGCard#getCardCostUnits() <br>
 * 
 */

public class MTGCostUnitGeneric extends MTGCostUnit
{
  /**
   * Amount is the number of generic mana, e.g. 3.0 for a cost of 3, or 0 for X.
   */
  public MTGCostUnitGeneric( double amount )
  {
    m_manaAmount = amount;
  }

  /**
   * A producer restricted to artifacts pays only when the owner is an artifact, and one restricted
   * to creatures only when the owner is a creature. m_costOwner must be set.
   */
  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    // all cards can satisfy generic card cost except artifact-only producers if cost owner is not an artifact  
    // --------------------OR--------------------------
    // all production cards can satisfy generic cost except creature-only producers if cost owner is not a creature
    boolean canProduce = manaProducer != null
        && !( !m_costOwner.isCardArtifact() && manaProducer.canProduceManaOnlyArtifact() )
        && !( !m_costOwner.isCardCreature() && manaProducer.canProduceManaOnlyCreatures() );
    return canProduce;
  }

}
