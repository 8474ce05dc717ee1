package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import java.util.List;

import mtg.pwc.utils.MTGPair;

/**
 * Holds the players of one game type, each paired with whether it takes part in the game.
 */
public interface IPlayerManager {

    /**
     * @return true if the player's active state changed
     */
    boolean setPlayerActive(IMtgBattleHelperPlayer player, boolean active);

    void addPlayer(IMtgBattleHelperPlayer player, boolean active);

    void removePlayer(IMtgBattleHelperPlayer player);

    List<MTGPair<IMtgBattleHelperPlayer, Boolean>> getAllPlayers();

    void removeAllPlayers();

    void addPlayers(List<IMtgBattleHelperPlayer> playersToAdd, boolean active);

    List<IMtgBattleHelperPlayer> getActivePlayers();

    void resetAllPlayers(boolean resetSelectedState);

    void resetAllPlayersTrackers();
}
