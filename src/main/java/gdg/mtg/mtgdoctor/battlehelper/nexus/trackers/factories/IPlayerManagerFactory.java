package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IPlayerManager;

/**
 * Gives the player manager of the game in progress.
 */
public interface IPlayerManagerFactory {

    IPlayerManager getDefault();

    void setDefault(IPlayerManager playerManager);
}
