package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Simple container class used to pass along the registered player loss in addition to the tracker that caused it.
 *
 */
public class EventPlayerLoss implements IEventNexusBattlerHelper {

    // Initialized variables
    private IMtgBattleHelperPlayer mPlayerLost;
    private IMtgTracker mTracker;

    /**
     * Pairs the losing player with the tracker that triggered the loss, so observers can tell
     * which tracker was responsible. Neither value is checked for null.
     */
    public EventPlayerLoss(IMtgBattleHelperPlayer playerLost, IMtgTracker trackerCause) {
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
