package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Simple container class used to pass along the player that had had updates provided by external means.
 *
 */
public class EventRemotePlayerUpdate implements IEventNexusBattlerHelper {

    // Initialized variable
    private IMtgBattleHelperPlayer mPlayer;

    /**
     * Carries no details of what changed; observers re-read the player's state.
     */
    public EventRemotePlayerUpdate(IMtgBattleHelperPlayer player) {
        mPlayer = player;
    }

    // Getter
    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayer;
    }

}
