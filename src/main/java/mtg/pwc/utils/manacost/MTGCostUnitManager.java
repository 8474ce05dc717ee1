package mtg.pwc.utils.manacost;

import java.util.ArrayList;
import java.util.HashMap;

import mtg.pwc.utils.MTGCard;

/**
 * <code>MTGCostUnitManager</code> - checks card costs against mana producers
 * 
 * 
 */

public class MTGCostUnitManager
{
  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static MTGCostUnitManager m_Instance = null;

  private MTGCostUnitManager()
  {
    ;
  }

  public static MTGCostUnitManager getInstance()
  {
    if ( m_Instance == null )
    {
      m_Instance = new MTGCostUnitManager();
    }

    return m_Instance;
  }

  /**
   * Greedy check. Each colored unit takes the first unused producer that can pay it, and that
   * producer is removed. Only the last generic unit is kept and checked afterwards, so generic
   * mana never takes a producer a colored unit needed. Returns true when every unit is counted as
   * paid.
   */
  public boolean canCardBeCast( MTGCard cardInQuestion , ArrayList<MTGCard> manaProducers )
  {
    boolean result = true;
    // clone so producers can be marked as used without touching the caller's list
    ArrayList<MTGCard> finalManaProducers = manaProducers;
    // Cloned so producers can be removed here without changing the caller's list.
    ArrayList<MTGCard> unusedManaProducers = (ArrayList<MTGCard>) finalManaProducers.clone();
    ArrayList<MTGCostUnit> cardCostUnits = cardInQuestion.getCardCostUnits();
    // the generic part of the cost is checked after all colored units
    MTGCostUnitGeneric colorlessUnit = null;

    int costToSatisfy = cardCostUnits.size();
    int manaProducersLeft = manaProducers.size();

    for ( MTGCostUnit cost : cardCostUnits )
    {
      if ( cost instanceof MTGCostUnitGeneric )
      {
        colorlessUnit = (MTGCostUnitGeneric) cost;
      }
      else
      {
        for ( int i = 0 ; i < unusedManaProducers.size() ; i++ )
        {
          if ( cost.canCardSatisfyCost( unusedManaProducers.get( i ) ) )
          {
            costToSatisfy--;
            manaProducersLeft--;
            unusedManaProducers.remove( unusedManaProducers.get( i ) );
            break;
          }
        }
      }
    }

    // currently the Generic cost is 1 per unit. If we redefine that, make
    // change here
    if ( colorlessUnit != null )
    {
      // Generic needs one producer per mana, e.g. 3.0 needs three producers left after colored
      // units. A zero amount still needs one remaining producer that can pay it.
      if ( manaProducersLeft > 0 && ( colorlessUnit.getManaAmount() ) <= manaProducersLeft )
      {
        double colorlessAmountToSatisfy = colorlessUnit.getManaAmount();
        // Producers are counted here but not removed.
        for ( int i = 0 ; i < unusedManaProducers.size() ; i++ )
        {
          if ( colorlessUnit.canCardSatisfyCost( unusedManaProducers.get( i ) ) )
          {
            colorlessAmountToSatisfy -= 1.0;
            if ( colorlessAmountToSatisfy <= 0 )
            {
              costToSatisfy--;
              break;
            }
          }
        }
      }
    }

    if ( costToSatisfy > 0 )
    {
      result = false;
    }
    else
    {
      result = true;
    }
    return result;
  }

  public HashMap<String, ArrayList<MTGCostUnit>> getCardManaProducation( MTGCard card )
  {
    // we need to divide text into strings to parse correctly
    String[] cardTextLines = card.getCardText( ).split( "\n" );
    for(int i =0; i < cardTextLines.length; i ++)
    {
      System.out.println("Line : "+ i +": "+ cardTextLines[i]);
    }
    HashMap<String, ArrayList<MTGCostUnit>> manaProduced = new HashMap<String, ArrayList<MTGCostUnit>>( );

    if ( card.isBasicLand() )
    {

    }

    return manaProduced;
  }
}
