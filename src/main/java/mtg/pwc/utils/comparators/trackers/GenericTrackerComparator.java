/*
 * Orders board card trackers by their primary cards, using the shared ManagerCardComparison
 * instance so trackers sort the same way that card comparisons do.
 */
package mtg.pwc.utils.comparators.trackers;

import java.util.Comparator;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.comparators.cards.ManagerCardComparison;

/**
 * Represents a comparator for IMTGBoardCardTracker objects
 */
public class GenericTrackerComparator implements Comparator<IMTGBoardCardTracker> {

    @Override
    public int compare(IMTGBoardCardTracker lhs, IMTGBoardCardTracker rhs) {
        // The cast fails for any primary card that is not an MTGCard.
        return ManagerCardComparison.getInstance().compareCards((MTGCard) lhs.getPrimaryCard(), (MTGCard) rhs.getPrimaryCard());
    }
}
