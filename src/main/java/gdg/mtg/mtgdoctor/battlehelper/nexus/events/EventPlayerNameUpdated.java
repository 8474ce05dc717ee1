package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Simple container class used to pass along the player that had the name updated.
 *
 */
public class EventPlayerNameUpdated implements IEventNexusBattlerHelper {

    // Initialized variable for the player that was updated
    private IMtgBattleHelperPlayer mUpdatedPlayer;

    /**
     * Carries the player, not the new name; observers read the current name from the player
     * itself.
     */
    public EventPlayerNameUpdated(IMtgBattleHelperPlayer player) {
        mUpdatedPlayer = player;
    }

    public IMtgBattleHelperPlayer getPlayer() {
        return mUpdatedPlayer;
    }

}
