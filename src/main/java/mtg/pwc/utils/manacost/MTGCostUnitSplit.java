package mtg.pwc.utils.manacost;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitSplit</code> - represents a wrapper unit that has two
 * possible paths to fill its cost.<br>
 * A producer that can pay either of the two units can pay this unit.
 *
 */

public class MTGCostUnitSplit  extends MTGCostUnit
{
  MTGCostUnit m_costUnit1;
  MTGCostUnit m_costUnit2;
  
  public MTGCostUnitSplit( MTGCostUnit cost1, MTGCostUnit cost2 )
  {
    m_costUnit1 = cost1;
    m_costUnit2 = cost2;
    m_manaAmount = 1.0;
  }
  
  public MTGCostUnitSplit( String color1 , String color2)
  {
    m_costUnit1 = new MTGCostUnitBasic(color1);
    m_costUnit2 = new MTGCostUnitBasic(color2);
    m_manaAmount = 1.0;
  }
  
  /**
   * Uses the first two characters as the two colors, e.g. "WU" gives white or blue. The piece
   * needs at least two characters.
   */
  public MTGCostUnitSplit( String manaStringPiece )
  {
    m_costUnit1 = new MTGCostUnitBasic(""+ manaStringPiece.charAt(0));
    m_costUnit2 = new MTGCostUnitBasic(""+ manaStringPiece.charAt(1));
    m_manaAmount = 1.0;
  }
  
  /**
   * Passes the owner to both halves, since their checks read m_costOwner.
   */
  @Override
  public void setCostOwner( MTGCard owner )
  {
    super.setCostOwner( owner );
    m_costUnit1.setCostOwner( owner );
    m_costUnit2.setCostOwner( owner );
  }
  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    // A null producer is rejected before either half is asked.
    return manaProducer != null && ( m_costUnit1.canCardSatisfyCost( manaProducer ) || m_costUnit2.canCardSatisfyCost( manaProducer ));
  }

}
