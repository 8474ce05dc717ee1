package mtg.pwc.utils.manacost;

import java.io.Serializable;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnit</code> - represents a single mana unit of a card cost<br>
 * A unit knows the card whose cost it belongs to, which colors it can be
 * paid with and how much mana it represents.
 * 
 * 
 * @see MTGCard#getCardCostUnits() <br>
 * 
 */

public abstract class MTGCostUnit implements Serializable
{
  // m_manaAmount usually specifies 1.0 but there are "half" costs
  protected double         m_manaAmount;

  protected String[]       m_colors;

  protected MTGCard m_costOwner;

  public static final String COLOR_BLACK      = "Black";

  public static final String COLOR_BLUE       = "Blue";

  public static final String COLOR_GREEN      = "Green";

  public static final String COLOR_RED        = "Red";

  public static final String COLOR_WHITE      = "White";

  public static final String COLOR_COLORLESS  = "Colorless";

  public static final String COLOR_ANY_COLOR  = "Any Color";

  public static final String SYMBOL_COLOR_BLACK      = "B";

  public static final String SYMBOL_COLOR_BLUE       = "U";

  public static final String SYMBOL_COLOR_GREEN      = "G";

  public static final String SYMBOL_COLOR_RED        = "R";

  public static final String SYMBOL_COLOR_WHITE      = "W";

  public static final String SYMBOL_SPECIAL_ANY_COLOR  = "!";

  public static final char SYMBOL_SPECIAL_LIFE  = 'P';
  
  /**
   * Matches a full color name such as COLOR_RED against the one-letter symbols in m_colors, e.g.
   * "Red" matches "R". COLOR_COLORLESS matches only a null entry. m_colors and manaColor must not
   * be null.
   */
  public boolean hasManaOfColor( String manaColor )
  {
    for ( int i = 0 ; i < m_colors.length ; i++ )
    {
      String c = m_colors[i];
      if ( ( ( manaColor.equals( COLOR_WHITE ) && SYMBOL_COLOR_WHITE.equals( c ) )
          || ( ( manaColor.equals( COLOR_BLACK ) && SYMBOL_COLOR_BLACK.equals( c ) )
              || ( ( manaColor.equals( COLOR_BLUE ) && SYMBOL_COLOR_BLUE.equals( c ) )
                  || ( ( manaColor.equals( COLOR_GREEN ) && SYMBOL_COLOR_GREEN.equals( c ) )
                      || ( ( manaColor.equals( COLOR_RED ) && SYMBOL_COLOR_RED.equals( c ) )
                          || ( ( manaColor.equals( COLOR_COLORLESS ) && c == null ) ) ) ) ) ) ) )
      {
        return true;
      }
    }

    return false;
  }

  public double getManaAmount()
  {
    return m_manaAmount;
  }

  public String[] getColors()
  {
    return m_colors;
  }

  /**
   * A unit with no color array, such as a generic unit, counts as colorless.
   */
  public boolean isColorless()
  {
    return m_colors == null || m_colors.length <= 0;
  }

  public void setCostOwner( MTGCard owner )
  {
    m_costOwner = owner;
  }

  public MTGCard                          getCostOwner()
  {
    return m_costOwner;
  }

  /**
   * A producer counts if it makes the color in general, or makes it (or any color) only for
   * creatures while the owner is a creature, or likewise for artifacts, or can fetch a land of
   * that color. m_costOwner must be set before this is called.
   */
  protected boolean canSatisfyCostHelper( String color , MTGCard manaProducer)
  {
    // general check
    boolean canProduceColor = manaProducer.canProduceManaColor( color );
    // if the cost owner is a creature, producers that make this color (or
    // any color) only for creatures count too
    boolean canProduceColorForThisCreature = false;
    if ( m_costOwner.isCardCreature()   && ( manaProducer.canProduceColorOnlyCreatures( color )
        || manaProducer.canProduceMultiColorOnlyCreatures() ) )
    {
      canProduceColorForThisCreature = true;
    }
    
    boolean canProduceColorForThisArtifact = m_costOwner.isCardArtifact() && ( manaProducer.canProduceColorOnlyArtifiacts( color )
                                                                                        || manaProducer.canProduceMultiColorOnlyArtifacts() );
    
    // if producer can fetch the specific color needed make it true
    boolean canFetchProducer = manaProducer.canLandFetchColor(color);
    
    return canProduceColor || canProduceColorForThisCreature || canProduceColorForThisArtifact || canFetchProducer;
  }

  public boolean canCardSatisfyCost( MTGCard manaProducer )
  {
    if ( manaProducer == null )
    {
      return false;
    }
    else
    {
      // Only the first color is checked. Units with several ways to pay override this method.
      return canSatisfyCostHelper( m_colors[0] , manaProducer);
    }
  }

}
