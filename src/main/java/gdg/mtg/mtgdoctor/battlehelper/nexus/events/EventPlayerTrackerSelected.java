package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Simple event dispatcher event used to pass along the player and the tracker that was selected.
 *
 */

// Declare classes and interfaces - Event used to interact with the event dispatcher
public class EventPlayerTrackerSelected implements IEventNexusBattlerHelper {

    // Initialized variables
    private IMtgBattleHelperPlayer mPlayer;
    /**
     * Stored as given; building this event does not make the tracker active on the player.
     */
    private IMtgTracker mTrackerSelected;

    // Constructor
    public EventPlayerTrackerSelected(IMtgBattleHelperPlayer player, IMtgTracker trackerSelected) {

        // BEGIN: Implement constructor for player-tracker-selected event

        mPlayer = player;
        mTrackerSelected = trackerSelected;

        // END: Implement constructor for player-tracker-selected event

    }

    // Getters
    public IMtgTracker getTrackerSelected() {

        // BEGIN: Implement getter method for tracker-selected

        return mTrackerSelected;

        // END: Implement getter method for tracker-selected

    }

    /**
     * Returns the player the tracker was selected for, which is null when the event was built with
     * null.
     */
    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayer;
    }

}
