package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Simple container class used to pass along the player that was selected.
 *
 */
public class EventPlayerSelected implements IEventNexusBattlerHelper {

    // Initialized variable
    private IMtgBattleHelperPlayer mPlayer;

    /**
     * MultiplayerUnitListener sends this on every click, whether or not the player was already
     * selected.
     */
    public EventPlayerSelected(IMtgBattleHelperPlayer player) {
        mPlayer = player;
    }

    // Getters
    public IMtgBattleHelperPlayer getPlayer() {
        return mPlayer;
    }

}
