package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Simple container class used to pass along the registered player loss revert in addition to the tracker that caused it.
 *
 */
public class EventPlayerLossRevert implements IEventNexusBattlerHelper {

    // Initialized variables
    private IMtgBattleHelperPlayer mPlayerLost;
    private IMtgTracker mTracker;

    /**
     * Pairs the player whose loss is undone with the tracker behind the revert, as EventPlayerLoss
     * does. Neither value is checked for null.
     */
    public EventPlayerLossRevert(IMtgBattleHelperPlayer playerLost, IMtgTracker trackerCause) {
        mPlayerLost = playerLost;
        mTracker = trackerCause;
    }

    // Getters
    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayerLost;
    }

    public IMtgTracker getTracker() {
        return mTracker;
    }

}
