package mtg.pwc.utils.boards.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.comparators.trackers.GenericTrackerComparator;

/**
 * Groups board trackers under an integer group type. The TreeMap keeps group keys in ascending
 * order, so walking the groups always visits them in numeric order.
 */
public class ABoardGrouping implements IBoardGrouping {

    /**
     * Map that stores, for each group type, the list of card trackers that
     * have been categorized into that group.
     */
    private Map<Integer, List<IMTGBoardCardTracker>> mGroupsTracked;

    /**
     * Constructor
     */
    public ABoardGrouping() {
        mGroupsTracked = new TreeMap<Integer, List<IMTGBoardCardTracker>>();
    }

    /**
     * A null tracker or a tracker without a primary card is silently ignored. The group comes from
     * the shared group manager, never from the caller.
     */
    @Override
    public void trackInGroup(final IMTGBoardCardTracker tracker) {

        int groupType;

        if (tracker != null) {

            final IMTGCard card = tracker.getPrimaryCard();
            if (card != null) {
                // Get the group this kind of card belongs to
                groupType = MTGCardGroupsInfoManager.getInstance().getGroupTypeForCard(card);

                // Add the tracker to that group if it is not there yet
                trackInGroupHelper(groupType, tracker);
            }
        }
    }

    /**
     * Creates the group list on first use and adds the tracker only once, so repeated calls leave
     * a single entry. The duplicate check relies on the tracker's equals.
     */
    protected void trackInGroupHelper(final int groupType, final IMTGBoardCardTracker tracker) {

        List<IMTGBoardCardTracker> group;

        group = mGroupsTracked.get(groupType);
        if (group == null) {
            group = new ArrayList<IMTGBoardCardTracker>();
        }
        if (!group.contains(tracker)) {
            group.add(tracker);
        }
        mGroupsTracked.put(groupType, group);
    }

    @Override
    public void untrackFromGroup(final IMTGBoardCardTracker tracker) {

        int groupType;

        if (tracker != null) {

            final IMTGCard card = tracker.getPrimaryCard();
            if (card != null) {
                // Get the group this kind of card belongs to
                groupType = MTGCardGroupsInfoManager.getInstance().getGroupTypeForCard(card);

                // Remove the tracker from that group
                untrackFromGroupHelper(groupType, tracker);
            }
        }
    }

    /**
     * An unknown group is a no-op. A list emptied here stays in the map, so its key is still
     * visited by sortAllGroupElements.
     */
    protected void untrackFromGroupHelper(final int groupType, final IMTGBoardCardTracker tracker) {

        List<IMTGBoardCardTracker> group;

        group = mGroupsTracked.get(groupType);
        if (group != null) {
            group.remove(tracker);
        }

    }

    /**
     * It will try to get the card that index that position was trying to
     * access.
     *
     * @param group
     *            The group type where the tracker should be in
     * @param position
     *            The position to try to access in the inner boards
     */
    @Override
    public IMTGBoardCardTracker getTrackerInPosition(final int group, final int position) {
        IMTGBoardCardTracker cardTrackersOut = null;

        List<IMTGBoardCardTracker> currTrackers = mGroupsTracked.get(group);
        if (currTrackers != null) {
            // Only the upper bound is checked, so callers must pass a non-negative position. A
            // position past the end returns null instead of throwing.
            if (position < currTrackers.size()) {
                cardTrackersOut = currTrackers.get(position);
            }
        }

        return cardTrackersOut;
    }

    @Override
    public int getTrackerGroupSize(final int group) {
        int groupSizeOut = 0;

        List<IMTGBoardCardTracker> currTrackers = mGroupsTracked.get(group);
        if (currTrackers == null) {
            groupSizeOut = 0;
        } else {
            groupSizeOut = currTrackers.size();
        }

        return groupSizeOut;
    }

    /**
     * Sums copies rather than counting trackers. For example, two trackers holding 4 and 2 copies
     * give 6 here, while getTrackerGroupSize gives 2.
     */
    @Override
    public int getTotalTrackerGroupSize(final int group) {
        int totalGroupSizeOut = 0;

        List<IMTGBoardCardTracker> currTrackers = mGroupsTracked.get(group);
        if (currTrackers == null) {
            totalGroupSizeOut = 0;
        } else {
            for (IMTGBoardCardTracker tracker : currTrackers) {
                totalGroupSizeOut += tracker.getTotalCardAmount(tracker.getPrimaryCard());
            }
        }

        return totalGroupSizeOut;
    }

    @Override
    public void moveTrackerToGroup(final IMTGBoardCardTracker tracker, final int group, final int groupToMoveTo) {
        IMTGCard trackerPrimaryCard;
        List<IMTGBoardCardTracker> trackersInGroup;

        if (tracker != null) {
            trackerPrimaryCard = tracker.getPrimaryCard();
            trackersInGroup = mGroupsTracked.get(group);

            // A tracker missing from the source group is still added to the target group. The
            // target list is created if it does not exist yet.
            if (trackersInGroup != null) {
                // Remove the tracker from the previous assigned group and add
                // it to the new one
                trackersInGroup.remove(tracker);
            }

            trackInGroupHelper(groupToMoveTo, tracker);
        }

    }

    @Override
    public void sortAllGroupElements() {
        int groupToSort;

        // Sorting changes list contents in place and never the key set, so iterating the keys
        // while sorting is allowed.
        for (final Integer integer : mGroupsTracked.keySet()) {
            groupToSort = integer;
            sortGroupElements(groupToSort);
        }
    }

    @Override
    public void sortGroupElements(final int groupToSort) {
        List<IMTGBoardCardTracker> elementsInGroup;

        elementsInGroup = mGroupsTracked.get(groupToSort);

        // Sorts in place, so positions returned by getTrackerInPosition change after this call.
        if (elementsInGroup != null) {

            // The group is present in the map, then sort those elements
            Collections.sort(elementsInGroup, new GenericTrackerComparator());

        }
    }

}
