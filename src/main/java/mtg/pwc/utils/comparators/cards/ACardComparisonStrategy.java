/*
 * Lets a card comparison strategy sort IMTGCard values by passing each pair to compareCards.
 */
package mtg.pwc.utils.comparators.cards;

import java.util.Comparator;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;

public abstract class ACardComparisonStrategy implements ICardComparisonStrategy, Comparator<IMTGCard> {

    @Override
    public int compare(IMTGCard lhs, IMTGCard rhs) {
        // Both casts throw ClassCastException for any card that is not an MTGCard.
        return compareCards((MTGCard) lhs, (MTGCard) rhs);
    }
}
