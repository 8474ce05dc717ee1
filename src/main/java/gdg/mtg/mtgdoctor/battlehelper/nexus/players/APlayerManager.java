package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGPair;

/**
 * Keeps registered players in order, each paired with an active flag. Activation looks players up
 * by ID, removal matches them with equals.
 */
public abstract class APlayerManager implements IPlayerManager {

    /**
     * When resetAllPlayers also resets selection, it marks this many players from the front of the
     * list as active.
     */
    public static final int PLAYER_SELECTION_COUNT_MIN = 2;

    // Initialized variables - List of the players, associated with the active state of the players
    protected List<MTGPair<IMtgBattleHelperPlayer, Boolean>> mPlayers;

    // Constructor
    public APlayerManager() {

        // BEGIN: Implement empty constructor, used primarily to initialize the players list

        mPlayers = new ArrayList<>();

        // END: Implement empty constructor, used primarily to initialize the players list

    }

    // Setter interface
    @Override
    public boolean setPlayerActive(IMtgBattleHelperPlayer player, boolean active) {

        // BEGIN: Implement set-player-as-active interface

        boolean changed = false;

        // Verify that the player is not null - No need to go further if they are
        if (player != null) {

            // Find the player in the list of players
            MTGPair<IMtgBattleHelperPlayer, Boolean> playerPairFound = findPlayer(player.getPlayerID());

            // Verify that a player was found
            if (playerPairFound != null) {

                // Verify that the player state was changed
                changed = playerPairFound.second != active;

                // Change the state of the player
                playerPairFound.second = active;

            }

        }

        // Return the status of the changes to the player state
        return changed;

        // END: Implement set-player-as-active interface

    }

    // Utility methods - Used to interact with the list of players
    private MTGPair<IMtgBattleHelperPlayer, Boolean> findPlayer(int playerId) {

        // BEGIN: Implement find-player utility method, used to simplify searching through the list of registered players

        // Initialized result variable
        MTGPair<IMtgBattleHelperPlayer, Boolean> playerPairFound = null;

        // Returns the first pair with a matching ID. IDs are not checked for uniqueness on add, so
        // a later duplicate is never found here.
        for (MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair : mPlayers) {

            // Check if the current player pair has the player id
            if (playerId == playerPair.first.getPlayerID()) {
                playerPairFound = playerPair;
                break;
            }

        }

        // Return the result
        return playerPairFound;

        // END: Implement find-player utility method, used to simplify searching through the list of registered players

    }

    // Method overrides
    @Override
    public void addPlayer(IMtgBattleHelperPlayer player, boolean active) {

        // BEGIN: Implement add-player convenience method

        if (player != null && mPlayers != null) {

            // No duplicate check; adding the same player twice gives two entries.
            MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = new MTGPair<>(player, active);

            mPlayers.add(playerPair);

        }

        // END: Implement add-player convenience method

    }

    /**
     * Matches with equals rather than by ID. Scans from the end, so only the last matching entry
     * is removed.
     */
    @Override
    public void removePlayer(IMtgBattleHelperPlayer player) {

        // BEGIN: Implement remove-player convenience method - Utility method for removing a specific player from the list of players

        // Verify both the player and list are not null
        if (player == null || mPlayers == null) {
            return;
        }

        // Iterate through the players and search for the one provided
        for (int i = mPlayers.size() - 1; i >= 0; i--) {

            MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = mPlayers.get(i);

            // Verify that the player matches the one requested
            if (player.equals(playerPair.first)) {
                mPlayers.remove(i);
                break;
            }

        }

        // END: Implement remove-player convenience method - Utility method for removing a specific player from the list of players

    }

    /**
     * Returns the backing list; editing a pair's flag changes the manager's state directly.
     */
    @Override
    public List<MTGPair<IMtgBattleHelperPlayer, Boolean>> getAllPlayers() {

        // BEGIN: Implement get-all-players interface - Utility method to retrieve all of the registered players and their active states

        return mPlayers;

        // END: Implement get-all-players interface - Utility method to retrieve all of the registered players and their active states

    }

    @Override
    public void removeAllPlayers() {

        // BEGIN: Implement remove-all-players convenience method - Utility method to remove all of the registered players

        mPlayers.clear();

        // END: Implement remove-all-players convenience method - Utility method to remove all of the registered players

    }

    /**
     * Every player gets the same active flag and is appended in order; entries are not checked for
     * null.
     */
    @Override
    public void addPlayers(List<IMtgBattleHelperPlayer> playersToAdd, boolean active) {

        // BEGIN: Implement add-players convenience method - Utility method to add a list of players to the list of registered players

        if (playersToAdd == null || mPlayers == null) {
            return;
        }

        MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair;

        for (IMtgBattleHelperPlayer player : playersToAdd) {

            playerPair = new MTGPair<>(player, active);

            mPlayers.add(playerPair);

        }

        // END: Implement add-players convenience method - Utility method to add a list of players to the list of registered players

    }

    /**
     * Builds a fresh list on each call, in registration order; changes to it do not affect the
     * manager.
     */
    @Override
    public List<IMtgBattleHelperPlayer> getActivePlayers() {

        // BEGIN: Implement get-active-players interface - Utility method to retrieve the list of players that are marked as active

        // Initialized list of active players to be returned
        List<IMtgBattleHelperPlayer> activePlayers = new ArrayList<>();

        for (MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair : mPlayers) {

            // If the player is tagged as active, add to the list
            if (playerPair.second) {
                activePlayers.add(playerPair.first);
            }

        }

        return activePlayers;

        // END: Implement get-active-players interface - Utility method to retrieve the list of players that are marked as active

    }

    @Override
    public void resetAllPlayers(boolean resetSelectedState) {

        // BEGIN: Implement reset-all-players convenience method - Utility method for resetting the player values back to default

        for (int i = mPlayers.size() - 1; i >= 0; i--) {

            // Every player is reset whether or not the selection is reset too.
            MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = mPlayers.get(i);

            // Reset the player
            playerPair.first.resetPlayer();

            // Auto select the first two players
            if (resetSelectedState) {
                // i is the list position even though the loop runs backwards. With 4 players,
                // positions 0 and 1 become active and 2 and 3 inactive; with fewer than 2, all
                // become active.
                playerPair.second = i < PLAYER_SELECTION_COUNT_MIN;
            }

        }

        // END: Implement reset-all-players convenience method - Utility method for resetting the player values back to default

    }

    /**
     * Only trackers and the defeat and winner marks are reset; names, decks and active flags stay.
     */
    @Override
    public void resetAllPlayersTrackers() {

        // BEGIN: Implement reset-all-players-trackers convenience methods - Utility method for resetting the player's tracker values back to default

        for (int i = mPlayers.size() - 1; i >= 0; i--) {

            MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = mPlayers.get(i);

            playerPair.first.resetTrackers();

        }

        // END: Implement reset-all-players-trackers convenience methods - Utility method for resetting the player's tracker values back to default

    }

}
