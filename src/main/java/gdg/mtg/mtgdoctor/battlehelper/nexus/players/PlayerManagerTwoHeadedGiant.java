package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

/**
 * Players of a Two-Headed Giant game: PLAYER_COUNT players of type PlayerTwoHeadedGiant, with
 * ids from 0 and names "Player 1", "Player 2"...; the first PLAYER_SELECTION_COUNT_MIN of them are active.
 */
public class PlayerManagerTwoHeadedGiant extends APlayerManager {

    /**
     * As many players as the player selection accepts at most.
     */
    public static final int PLAYER_COUNT = 6;

    public PlayerManagerTwoHeadedGiant() {
        super();

        for (int i = 0; i < PLAYER_COUNT; i++) {
            addPlayer(new PlayerTwoHeadedGiant(i, "Player " + (i + 1)), i < PLAYER_SELECTION_COUNT_MIN);
        }
    }

}
