/*
 * Contract for a per-player counter: read and write its count, set its reset value and defeat
 * threshold, and ask whether that threshold is hit.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Interface defining tracker behavior for use by Battle Helper functions.
 *
 */
public interface IMtgTracker {
    /**
     * Threshold passed by the trackers here that never report defeat.
     */
    int NO_LOSS_TRACKER_COUNT = -1;

    int getCount();

    void setCount(int count);

    void setOriginalCount(int count);

    void setOnwer(IMtgBattleHelperPlayer player);

    void setDefeatTarget(int defeatTarget);

    IMtgBattleHelperPlayer getOwner();

    boolean isDefeatReached();

    void resetTracker();

}
