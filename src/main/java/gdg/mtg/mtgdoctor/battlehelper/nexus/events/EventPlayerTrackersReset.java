package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Simple container class used to pass along the player that had the trackers reset.
 *
 */
public class EventPlayerTrackersReset implements IEventNexusBattlerHelper {

    // Initialized variable for the player that had trackers reset
    private IMtgBattleHelperPlayer mPlayer;

    /**
     * Carries only the player; observers read the reset tracker values from the player itself.
     */
    public EventPlayerTrackersReset(IMtgBattleHelperPlayer player) {
        mPlayer = player;
    }

    // Getter
    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayer;
    }

}
