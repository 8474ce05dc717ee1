package mtg.pwc.utils.boards.group;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * Sideboard variant that stores every tracker under group 10, whatever the card's type or any
 * group argument passed in.
 */
public class ASideBoardGrouping extends ABoardGrouping {

    @Override
    public void trackInGroup(final IMTGBoardCardTracker tracker) {

        int groupType;

        if (tracker != null) {

            final IMTGCard card = tracker.getPrimaryCard();
            // As on the main board, a tracker without a primary card is never stored.
            if (card != null) {
                // The sideboard is always put in group 10, this is
                // hardcoded and independent of the groups used by the
                // main board in ABoardGrouping
                groupType = 10;

                trackInGroupHelper(groupType, tracker);
            }
        }
    }

    @Override
    public void untrackFromGroup(final IMTGBoardCardTracker tracker) {

        int groupType;

        if (tracker != null) {

            final IMTGCard card = tracker.getPrimaryCard();
            if (card != null) {
                // The sideboard is always put in group 10, this is
                // hardcoded and independent of the groups used by the
                // main board in ABoardGrouping
                groupType = 10;

                untrackFromGroupHelper(groupType, tracker);
            }
        }
    }

    /**
     * It will try to get the card that index that position was trying to
     * access.
     *
     * @param group
     *            The group type where the tracker should be in (not used in
     *            this case)
     * @param position
     *            The position to try to access in the inner boards
     */
    @Override
    public IMTGBoardCardTracker getTrackerInPosition(final int group, final int position) {
        // The group argument is ignored. Lookups always go to group 10.
        return super.getTrackerInPosition(10, position);
    }

    @Override
    public int getTrackerGroupSize(final int group) {
        // The group argument is ignored. The size is always that of group 10.
        return super.getTrackerGroupSize(10);
    }

    @Override
    public void moveTrackerToGroup(final IMTGBoardCardTracker tracker, final int group, final int groupToMoveTo) {
        // Cannot move to a different group of cards, always stays on the
        // sideboard
    }
}
