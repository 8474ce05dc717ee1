package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Simple container class used to pass along the player that had the active tracker updated in addition to the tracker itself.
 *
 */
public class EventPlayerTrackerUpdated implements IEventNexusBattlerHelper {

    // Initialized variables
    private IMtgBattleHelperPlayer mPlayer;
    private IMtgTracker mTrackerUpdated;

    /**
     * The player and the updated tracker are stored as given; nothing here checks that the tracker
     * belongs to the player.
     */
    public EventPlayerTrackerUpdated(IMtgBattleHelperPlayer player, IMtgTracker trackerUpdated) {
        mPlayer = player;
        mTrackerUpdated = trackerUpdated;
    }

    // Getters
    public IMtgTracker getTrackerUpdated() {
        return mTrackerUpdated;
    }

    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayer;
    }

}
