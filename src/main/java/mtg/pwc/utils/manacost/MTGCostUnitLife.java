package mtg.pwc.utils.manacost;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitLife</code> - represents a single mana unit of a card cost
 * that can be paid either with mana of one color or with life.<br>
 * 
 * @see MTGCard#getCardCostUnits() <br>
 * 
 */

public class MTGCostUnitLife extends MTGCostUnit
{
  private MTGCostUnit m_manaCost;
  private MTGCostUnit m_lifeCost;

  /**
   * manaPiece needs at least two characters, and the second is used as the color.
   */
  public MTGCostUnitLife( String manaPiece )
  {
    // the color is the second character of the piece
    m_manaCost = new MTGCostUnitBasic( "" + manaPiece.charAt( 1 ) );
    // Paying with life instead of mana takes 2 life.
    m_lifeCost = new MTGCostUnitLifeBasic( 2.0f );
    m_manaAmount = 1.0;
  }

  @Override
  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    // The life path always reports true, so this returns true for any producer, including null.
    if ( m_lifeCost.canCardSatisfyCost( manaProducer )
        || m_manaCost.canCardSatisfyCost( manaProducer ) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
