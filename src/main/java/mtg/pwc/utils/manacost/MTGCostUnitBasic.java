package mtg.pwc.utils.manacost;

/**
 * <code>MTGCostUnitBasic</code> - represents one unit of mana of a single
 * color
 */
public class MTGCostUnitBasic extends MTGCostUnit
{

  /**
   * Holds the symbol as given, e.g. "R", worth exactly one mana.
   */
  public MTGCostUnitBasic( String manaStringPiece )
  {
    m_colors = new String[1];
    m_colors[0] = manaStringPiece;
    m_manaAmount = 1.0;
  }

}
