/*
 * A one-color unit worth 0.5 mana; getManaColor returns that color.
 */
package mtg.pwc.utils.manacost;

public class MTGCostUnitHalf extends MTGCostUnit
{
  public MTGCostUnitHalf( String color )
  {
    super();
    m_colors = new String[1];
    m_colors[0] = color;
    m_manaAmount = 0.5;
  }

  public String getManaColor()
  {
    return m_colors[0];
  }

}
