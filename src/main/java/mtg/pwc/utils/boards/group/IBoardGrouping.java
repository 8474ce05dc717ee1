package mtg.pwc.utils.boards.group;

import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * Sorts a board's trackers into numbered groups (see MTGCardGroupsInfoManager.getGroupTypeForCard).
 */
public interface IBoardGrouping {
	void trackInGroup(IMTGBoardCardTracker tracker);
	void untrackFromGroup(IMTGBoardCardTracker tracker);
	IMTGBoardCardTracker getTrackerInPosition(int group, int position);
	int getTrackerGroupSize(int group);
	/** Copies in the group rather than trackers. */
	int getTotalTrackerGroupSize(int group);
	void moveTrackerToGroup(IMTGBoardCardTracker tracker, int group, int groupToMoveTo);
	void sortAllGroupElements();
	void sortGroupElements(int group);
}
